/*
 * Event bus with one process-wide subject: send pushes SubscriptionBean events in, and
 * toObservable hands the same subject to subscribers. A PublishSubject replays nothing, so
 * subscribers get only events sent after they subscribe.
 */
package com.elrolor.yunshllibrary.rxbus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 应用内事件总线（RxJava 1）
 */
public class RxBus {

    private static final RxBus instance = new RxBus();

    /**
     * Wrapping in SerializedSubject lets send be called from several threads at once.
     */
    private final Subject<SubscriptionBean, SubscriptionBean> bus =
            new SerializedSubject<>(PublishSubject.<SubscriptionBean>create());

    public static RxBus getInstance() {
        return instance;
    }

    public void send(SubscriptionBean bean) {
        bus.onNext(bean);
    }

    public Observable<SubscriptionBean> toObservable() {
        return bus;
    }
}
