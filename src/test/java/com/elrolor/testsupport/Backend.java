package com.elrolor.testsupport;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.yunshllibrary.storage.ShareDataManager;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import rx.subscriptions.Subscriptions;
import stubserver.StubServer;

/**
 * For tests and the start command: starts the backend stand-in (fresh seed data), points the app at it
 * (the stored "ysdh_base_url" that UrlConstants reads, and UrlConstants' fields), and makes the Rx
 * schedulers (io, computation, Android main thread) run work at once on the calling thread, so a service
 * call has answered when it returns. Delayed work (timers) waits for advance(ms).
 */
public final class Backend {

    private static final TestScheduler timers = new TestScheduler();

    private static final Scheduler NOW = new Scheduler() {
        @Override
        public Worker createWorker() {
            final Worker later = timers.createWorker();
            return new Worker() {
                @Override
                public Subscription schedule(Action0 action) {
                    if (!isUnsubscribed()) {
                        action.call();
                    }
                    return Subscriptions.unsubscribed();
                }

                @Override
                public Subscription schedule(Action0 action, long delay, TimeUnit unit) {
                    return delay <= 0 ? schedule(action) : later.schedule(action, delay, unit);
                }

                @Override
                public void unsubscribe() {
                    later.unsubscribe();
                }

                @Override
                public boolean isUnsubscribed() {
                    return later.isUnsubscribed();
                }
            };
        }
    };

    private Backend() {
    }

    public static StubServer start() {
        String url = StubServer.start();
        StubServer.get().reset();
        ShareDataManager.getInstance().save(RuntimeEnvironment.getApplication(), "ysdh_base_url", url);
        UrlConstants.URL = url;
        UrlConstants.AIO_URL = StubServer.aioUrl();
        UrlConstants.AIO_APP_CHECK_URL = StubServer.aioCheckUrl();

        RxJavaHooks.reset();
        RxJavaHooks.setOnIOScheduler(s -> NOW);
        RxJavaHooks.setOnComputationScheduler(s -> NOW);
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Scheduler getMainThreadScheduler() {
                return NOW;
            }
        });
        AndroidSchedulers.reset();
        return StubServer.get();
    }

    /** Runs the delayed work that falls due within the next millis. */
    public static void advance(long millis) {
        timers.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
    }
}
