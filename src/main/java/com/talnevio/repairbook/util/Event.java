package com.talnevio.repairbook.util;

/**
 * 事件总线上传递的事件
 * The one class carried on the EventBus: a code telling what happened and the data that goes with it
 * (an entity, or a Class used as a token).
 */
public class Event<T> {

    private int code;
    private T data;

    public Event(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
