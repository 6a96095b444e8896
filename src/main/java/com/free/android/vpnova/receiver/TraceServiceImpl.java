/*
 * Runs the app's background trace work as an AbsWorkService. startWork may show the status
 * notification, then starts a one-second RxJava ticker whose ticks go to TraceCountConsumer and
 * whose disposal runs TraceStopAction. The static stopRequested flag and timerDisposable handle
 * are shared by the instance methods and the static stopService. They tell the base class whether
 * to stop and whether work is running.
 */
package com.free.android.vpnova.receiver;

import android.content.Intent;

import com.free.android.vpnova.notification.NotificationHelper;
import com.free.android.vpnova.receiver.wakeservice.AbsWorkService;
import com.free.android.vpnova.ui.main.MainFragment;
import com.free.vpn.core.module.system.ConfigPrefs;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.ObservableDoOnLifecycle;

import java.util.concurrent.TimeUnit;

public class TraceServiceImpl extends AbsWorkService {

    //是否任务完成, 不再需要服务运行
    public static boolean stopRequested = false;

    @Override
    public final Boolean shouldStopService(Intent intent, int flags, int startId) {
        return stopRequested;
    }

    /**
     * Handle of the running ticker; static so that stopService can reach it without an instance.
     */
    public static Disposable timerDisposable = null;

    @Override
    public final void startWork(Intent intent, int flags, int startId) {
        try {
            // Both settings default to on and type 1 when unset. State 2 (not connected) is used
            // when no VPN is running and state 0 (connected) otherwise.
            if (ConfigPrefs.getInstance().getBoolean("app_notification_flag", true) && ConfigPrefs.getInstance().getInt("app_notification_type", 1) == 1) {
                boolean isMultiOpenVPNRun = ConfigPrefs.getInstance().getBoolean("key_new_open_isrun", false);
                boolean isMultiSSVPNRun = ConfigPrefs.getInstance().getBoolean("key_new_ss_isrun", false);
                if (!MainFragment.isVpnRunning() && !isMultiOpenVPNRun && !isMultiSSVPNRun) {
                    NotificationHelper.getNotifier(getApplicationContext()).showConnectedNotification(0, 2, "");
                } else {
                    NotificationHelper.getNotifier(getApplicationContext()).showConnectedNotification(0, 0, "");
                }
            }
        } catch (Exception e) {
        }
        // Observable.interval emits 0 one second after subscription, then one higher value each
        // second.
        Observable<Long> io = Observable.interval(1L, TimeUnit.SECONDS);

        TraceCountConsumer consumer = new TraceCountConsumer(this);
        TraceStopAction stopAction = TraceStopAction.INSTANCE;
        Consumer<Disposable> onSubscribe = Functions.emptyConsumer();
        ObjectHelper.requireNonNull(onSubscribe, "onSubscribe is null");
        ObjectHelper.requireNonNull(stopAction, "onDispose is null");
        // The lifecycle wrapper runs TraceStopAction when this subscription is disposed. Errors go
        // to Functions.ON_ERROR_MISSING, which passes them to RxJava's global error handler.
        timerDisposable = new ObservableDoOnLifecycle<>(io, onSubscribe, stopAction)
                .subscribe(consumer, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    @Override
    public final void stopWork(Intent intent, int flags, int startId) {
        stopRequested = true;
        if (timerDisposable != null) {
            // Disposing runs TraceStopAction, which calls stopService; the call below then finds
            // the ticker disposed and skips a second dispose.
            timerDisposable.dispose();
        }
        stopService();
    }

    /**
     * Ends the work: later starts are told to stop, the ticker is disposed, and the wake-up alarm
     * and the service are stopped.
     */
    public static void stopService() {
        stopRequested = true;
        // The isDisposed check lets this run more than once, as it does when stopWork and
        // TraceStopAction both call it.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        cancelJobAlarmSub();
    }


    /**
     * 任务是否正在运行
     */
    @Override
    public final Boolean isWorkRunning(Intent intent, int flags, int startId) {
        return timerDisposable != null && !timerDisposable.isDisposed();
    }

}
