/*
 * Supplies the scheduler on which request results reach subscribers.
 */
package com.free.vpn.core.httprequest.executor.contract;

import rx.Scheduler;

/**
 * 用于响应事件处理线程的指定
 */
public interface SchedulerSource {
    Scheduler getScheduler();
}
