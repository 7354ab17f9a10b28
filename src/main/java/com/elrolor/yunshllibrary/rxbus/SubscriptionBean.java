/*
 * Immutable event carried on RxBus: an int code that receivers match on and an untyped content
 * they cast themselves; instances are created only through createSendBean.
 */
package com.elrolor.yunshllibrary.rxbus;

/**
 * RxBus 上的一条事件：事件码和内容
 */
public class SubscriptionBean {

    private final int code;

    private final Object content;

    private SubscriptionBean(int code, Object content) {
        this.code = code;
        this.content = content;
    }

    public static SubscriptionBean createSendBean(int code, Object content) {
        return new SubscriptionBean(code, content);
    }

    public int getCode() {
        return code;
    }

    public Object getContent() {
        return content;
    }
}
