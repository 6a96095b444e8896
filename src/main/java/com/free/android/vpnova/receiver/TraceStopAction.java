/*
 * Dispose callback for the trace ticker; it ends the work through TraceServiceImpl.stopService.
 */
package com.free.android.vpnova.receiver;

import io.reactivex.functions.Action;

final class TraceStopAction implements Action {

    public static final TraceStopAction INSTANCE = new TraceStopAction();

    @Override
    public final void run() {
        TraceServiceImpl.stopService();
    }
}
