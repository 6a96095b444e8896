/*
 * Measures latency and starts the download test for the speed-test screen. measurePing picks a
 * route: with the VPN off it times a TCP connect to a fixed host, and with it on it opens a
 * WebSocket to the connected server's control port, sends one message and times its echo. Either
 * way the result is posted on EventBus as code409, and the WebSocket result is also saved in
 * ConfigPrefs. startDownloadTest runs a PingTask, whose DownloadListener reads and writes this
 * object's package-visible timing fields. The VPN branch reads connectInfo, so it needs to be set
 * first; otherwise the caught exception leaves no result.
 */
package com.free.android.vpnova.ui.speed.test;

import com.free.android.vpnova.ui.main.MainFragment;
import com.free.android.vpnova.ui.speed.view.SpeedView;
import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.VpnServerConnectInfo;
import com.free.vpn.core.task.ReportTask;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;
import com.syvitia.app.common.AppConstants;
import com.syvitia.util.Logger;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.greenrobot.eventbus.EventBus;

public final class SpeedTester extends ActivityLifecycleDispatcher implements SpeedView{
    public VpnServerItemInfo serverItemInfo;
    /**
     * Receives the download id from PingTask; it may be null, which PingTask checks.
     */
    SpeedView.ResultCallback callback;
    public VpnServerConnectInfo connectInfo;
    WebSocket webSocket;
    OkHttpClient okHttpClient;
    Request webSocketRequest;
    /**
     * Sent once on open; only a reply identical to it counts as the ping answer.
     */
    private final String pingMessage = "42[\"delay\",{\"id\":1,\"body\":1111111}]";
    /**
     * Cleared at the start of each WebSocket attempt and set on open, so the ping is sent only
     * once per attempt.
     */
    boolean connected = false;
    /**
     * Set once a matching echo arrives; cleared together with connected for each attempt.
     */
    boolean pongReceived = false;
    /**
     * Start time of the current ping, shared by both measurePing routes and the echo handler.
     */
    long pingStartTime = 0;
    private boolean pingStarted = false;
    /**
     * Set when the download connects and read by DownloadListener.completed.
     */
    long downloadStartTime = 0;
    private boolean useTestMode;
    /**
     * testStartTime and elapsedSeconds are reset by PingTask and used by DownloadListener.progress
     * to pick its event code.
     */
    long testStartTime = 0;
    int elapsedSeconds = 0;
    private int retryCount = 0;

    public SpeedTester(SpeedView.ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads the current account from the shared core module.
     */
    public static AccountInfo getAccountInfo() {
        return CoreHolder.getInstance().getAccountModule().getCurrentAccount();
    }

    /**
     * A field initializer, so the listener exists before any measurePing call passes it to
     * newWebSocket.
     */
    WebSocketListener webSocketListener = new WebSocketListener() {
        @Override
        public final void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            Logger.e("##################### onOpen");
            if (!connected) {
                pingStartTime = System.currentTimeMillis();
                webSocket.send(pingMessage);
            }
            connected = true;
        }

        @Override
        public final void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            Logger.e("##################### onMessage");
            // Text other than the exact ping message, or anything that arrives before open, is
            // ignored.
            if (connected && pingMessage.equals(text)) {
                Logger.e("##################### onMessage ok");
                StatusCodes event = new StatusCodes();
                event.action = StatusCodes.code409;
                event.message = System.currentTimeMillis() - pingStartTime + "";
                long pingTime = System.currentTimeMillis() - pingStartTime;
                // The round trip is stored under key_sns_speed_ping_vpn as well as posted.
                ConfigPrefs.getInstance().putLong("key_sns_speed_ping_vpn", pingTime);
                ConfigPrefs.getInstance().save();
                EventBus.getDefault().post(event);
                pongReceived = true;
            }
        }

        @Override
        public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            // A failure with no HTTP response posts nothing and leaves the stored value unchanged;
            // with one, 0 is posted and stored.
            if (response != null) {
                StatusCodes event = new StatusCodes();
                event.action = StatusCodes.code409;
                event.message = "0";
                EventBus.getDefault().post(event);

                ConfigPrefs.getInstance().putLong("key_sns_speed_ping_vpn", 0L);
                ConfigPrefs.getInstance().save();
            }
        }
    };

    /**
     * With the VPN off, the result arrives in the first task's onPostExecute, or -1 on any exception.
     * With it on, doInBackground returns 0 and the real result comes later through
     * webSocketListener.
     */
    public final void measurePing() {
        if (!MainFragment.isVpnRunning()) {
            bolts.Task.callInBackground(new ReportTask() {
                @Override
                public final void onPostExecute(Object result) {
                    Long pingTime = (Long) result;
                    Logger.e("getPingData result: " + pingTime);
                    StatusCodes event = new StatusCodes();
                    event.action = StatusCodes.code409;
                    event.message = String.valueOf(pingTime);
                    EventBus.getDefault().post(event);
                }

                @Override
                public final Long doInBackground(Object param) {
                    // The connect waits at most 20 s.
                    long timeOut = 20000;
                    long start = System.currentTimeMillis();
                    long pingTime=-1;
                    try {
                        pingStartTime = System.currentTimeMillis();
                        InetAddress address = InetAddress.getByName(AppConstants.PING_HOST);
                        Socket socket = new Socket();
                        // The measured time is how long the TCP connect takes; nothing is sent on
                        // the socket.
                        socket.connect(new InetSocketAddress(address, AppConstants.PING_PORT), (int) timeOut);
                        socket.setSoTimeout((int) timeOut);
                        pingTime= System.currentTimeMillis() - start;
                        socket.close();
                    } catch (Exception e) {
                        pingTime = -1;
                        Logger.e("getPingData is exception...");
                    }
                    // Only the log differs here: 0 or -1 is still returned and posted as the
                    // result.
                    if (pingTime > 0) {
                        Logger.e("getPingData is ok...");
                    } else {
                        Logger.e("getPingData is err...");
                    }
                    return pingTime;
                }
            });
        } else {
            useTestMode = true;
            bolts.Task.callInBackground(new ReportTask() {
                @Override
                public final void onPostExecute(Object result) {
                    Logger.ef("TEST : " + (Long) result);
                }

                @Override
                public final Long doInBackground(Object param) {
                    connected = false;
                    pongReceived = false;
                    try {
                        // Builds a socket.io WebSocket address (EIO=3) on the server's control
                        // port.
                        String wsUrl = "ws://" + connectInfo.getIP() + ":" + connectInfo.getControl_port() + "/socket.io/?EIO=3&transport=websocket";
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        builder.retryOnConnectionFailure(true);
                        okHttpClient = builder.connectTimeout(5L, TimeUnit.SECONDS).build();
                        // Sends the event id, the app_useruid pref ("0" if unset) and the VPN port
                        // as headers.
                        webSocketRequest = new Request.Builder().url(wsUrl).addHeader("EventId", String.valueOf(connectInfo.getEventid()))
                                .addHeader("SnId", ConfigPrefs.getInstance().getString("app_useruid", "0"))
                                .addHeader("Port", String.valueOf(connectInfo.getPort())).build();
                        // Returns at once; results arrive later on webSocketListener, and this
                        // task itself only returns 0.
                        webSocket = okHttpClient.newWebSocket(webSocketRequest, webSocketListener);
                    } catch (Exception e) {
                    }
                    return 0L;
                }
            });
        }
    }

    public final void startDownloadTest(String filePath) {
        // Runs the download test in the background; the download id reaches callback through
        // PingTask.onPostExecute.
        bolts.Task.callInBackground(new PingTask(this, filePath));
    }
}
