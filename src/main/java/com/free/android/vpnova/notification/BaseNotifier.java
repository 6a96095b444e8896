/*
 * Base class for the app's notifiers. It fetches the NotificationManager lazily and posts each
 * notification on a channel whose id, title and priority come from hooks that subclasses override.
 * Construction registers a receiver that resets lastAlertTime to 0 on time zone, time or date
 * changes. A handler on the main looper processes two messages. An alert carries a Notification in
 * obj and its id in arg1: it adds LED settings, briefly wakes the screen if it is off, and shows
 * the notification. A cancel message removes notification 220.
 */
package com.free.android.vpnova.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;

import com.syvitia.app.framework.compat.ChannelCompat;
import com.syvitia.util.Logger;
import com.syvitia.util.NetworkUtil;

public class BaseNotifier {

    protected Context mContext;
	private NotificationManager notificationManager;
	private BroadcastReceiver timeChangeReceiver;
	long lastAlertTime;
	public final int msgDelay = 100;

	public BaseNotifier(Context context) {
		mContext = context;

		timeChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				lastAlertTime = 0;
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.TIMEZONE_CHANGED");
		filter.addAction("android.intent.action.TIME_SET");
		filter.addAction("android.intent.action.DATE_CHANGED");
		mContext.registerReceiver(timeChangeReceiver, filter);
	}

	/**
	 * The manager is looked up on first use and cached; later calls return the cached instance.
	 */
	protected final NotificationManager getNotificationManager() {
		if (notificationManager == null) {
			synchronized (this) {
				if (notificationManager == null) {
					notificationManager = (NotificationManager) mContext.getSystemService("notification");
				}
			}
		}
		return notificationManager;
	}

	final public int msgAlert = 1;
	final private int msgCancel = 3;
	/**
	 * Bound to the main looper, so messages run on the UI thread whatever thread sends them.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case msgAlert:
					// A message whose obj is not a Notification is ignored.
					if (null != msg.obj && msg.obj instanceof Notification) {
						int newMsgId = msg.arg1;
						Notification notification = (Notification) msg.obj;
						if (null != notification) {
							notification.ledARGB = 0xff76ee00;
							// The LED is on for 800 ms and off for 1600 ms; FLAG_SHOW_LIGHTS makes
							// these LED fields take effect.
							notification.ledOnMS = 800;
							notification.ledOffMS = 1600;
							notification.flags |= Notification.FLAG_SHOW_LIGHTS;
						}
						// An id of 0 works as a reset: queued alert messages are dropped,
						// lastAlertTime goes to 0, and nothing is shown.
						if (newMsgId == 0) {
                            Logger.ef("checkAtChatActivity removeMessages1");
							handler.removeMessages(msgAlert);
							lastAlertTime = 0;
                            Logger.ef("checkAtChatActivity removeMessages2");
							return;
						}
						if (NetworkUtil.isScreenOff(mContext)) {
							try{
								PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
								// Acquiring and at once releasing a wake lock with
								// ACQUIRE_CAUSES_WAKEUP turns the screen on. Failures are only
								// logged.
								PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,"bright");
								mWakelock.acquire();
								mWakelock.release();
							}catch (Exception e){
								Logger.d("wakeScreen",e.getMessage());
							}
						}
						if (getNotificationManager() != null) {
							try {
								// Throwable is caught so that a failed post doesn't stop the
								// main-thread handler.
								showNotification(newMsgId, notification);
							} catch (Throwable e) {
								Logger.e(e.getMessage());
							}
						}
					}
					break;
				case msgCancel:
					cancelNotification(220);
					break;
			}
		}
	};

	protected final void showNotification(int notifyId, Notification notification) {
		NotificationManager manager = getNotificationManager();
		String channelId = getChannelId(notifyId);
		// The channel is created before every notify and the notification is bound to it. The base
		// hooks return a null channel id and title, so the values come from the subclass.
		ChannelCompat.createChannel(mContext, channelId, getTitle(notifyId), getPriority(notifyId));
		ChannelCompat.setChannelId(notification, channelId);
		manager.notify(notifyId, notification);
	}

	/**
	 * Vibrates once, with no repeat (-1): a 300 ms wait, then 400 ms of vibration. The loop runs
	 * only for i = 0 and fills both slots.
	 */
	public static void vibrate(Context mContext, int c) {

		if (mContext == null)
			return;
		Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = new long[2];
		for (int i = 0; i <= 0; i++) {
			pattern[2 * i] = 300;
			pattern[2 * i + 1] = 400;
		}
		v.vibrate(pattern, -1);
	}

	/**
	 * Does nothing when no manager is available.
	 */
	public final void cancelNotification(int notifyId) {
		NotificationManager manager = getNotificationManager();
		if (manager != null) {
			manager.cancel(notifyId);
		}
	}

	protected String getChannelId(int msgId) { return null; };
	protected String getTitle(int msgId) { return null; };
    /**
     * Default priority handed to channel creation; ConnectionNotifier overrides it with 2.
     */
    protected int getPriority(int notifyId) {
        return 3;
    }
}
