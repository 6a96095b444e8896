package com.free.vpn.core.httprequest.executor.contract;

import java.util.concurrent.Executor;

/**
 * 用于请求子线程处理
 */
public interface TaskExecutor extends Executor {

}
