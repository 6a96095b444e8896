/*
 * Runs each submitted task on one shared thread pool with an unbounded work queue. As a
 * TaskExecutor, it can back the scheduler that RequestDispatcher subscribes requests on. A null
 * task is rejected with IllegalArgumentException.
 */
package com.free.vpn.core.httprequest.client;

import com.free.vpn.core.httprequest.executor.contract.TaskExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * TaskExecutor 实现类
 */
public final class QueuedExecutor implements TaskExecutor {
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    private final ThreadPoolExecutor threadPool;
    private final BlockingQueue<Runnable> workQueue;

    @Inject
    public QueuedExecutor() {
        workQueue = new LinkedBlockingQueue<Runnable>();
        // The pool keeps ten core threads, and threads above that stop after ten idle seconds.
        // Because the LinkedBlockingQueue has no bound, tasks beyond the ten busy threads wait in
        // the queue rather than raising the thread count toward thirty.
        threadPool = new ThreadPoolExecutor(10,
                30,
                10L,
                KEEP_ALIVE_UNIT,
                workQueue
        );
    }

    @Override
    public final void execute(Runnable runnable) {
        if (runnable == null)
            throw new IllegalArgumentException("Runnable to execute cannot be null");

        if (runnable != null)
            threadPool.execute(runnable);
    }
}
