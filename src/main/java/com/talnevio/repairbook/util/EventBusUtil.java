package com.talnevio.repairbook.util;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus 工具类
 * Thin static helpers around the default EventBus.
 */
public class EventBusUtil {

    /**
     * 注册订阅者; registering the same subscriber twice is skipped, since EventBus would throw.
     */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * 取消注册
     */
    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * 发送普通事件
     */
    public static void sendEvent(Event event) {
        EventBus.getDefault().post(event);
    }
}
