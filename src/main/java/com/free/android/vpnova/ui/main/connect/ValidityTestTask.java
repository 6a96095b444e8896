/*
 * Opens the websocket that checks a server's control channel from a background task.
 * doInBackground resets the handshake flags and builds a socket.io URL from the presenter's
 * connectInfo IP and control port. It creates an OkHttpClient with a 15 s connect timeout and
 * stores both the client and the request on the presenter. It then opens the socket with the
 * presenter's listener, whose callbacks post the handshake result. Last, it logs a handshake event
 * named by the current server's vpn type.
 */
package com.free.android.vpnova.ui.main.connect;

import com.free.android.vpnova.AppController;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.task.ReportTask;
import com.syvitia.util.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class ValidityTestTask extends ReportTask {

  final VpnConnectPresenter presenter;

  public ValidityTestTask(VpnConnectPresenter presenter) {
    this.presenter = presenter;
  }

  @Override public Object doInBackground(Object o) {
    Long result = 0L;
    Logger.e("test vpn validityVpnTest is starting...");
    presenter.socketOpened = false;
    presenter.handshakeOk = false;
    try {
      String url =
          "ws://"
              + presenter.connectInfo.getIP()
              + ":"
              + presenter.connectInfo.getControl_port()
              + "/socket.io/?EIO=3&transport=websocket";
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      builder.retryOnConnectionFailure(true);
      presenter.okHttpClient = builder
              .connectTimeout(15L, TimeUnit.SECONDS)
              .build();

      // Stored on the presenter so ReconnectSocketTask can reopen the same socket. The headers
      // carry the endpoint's event id, the stored app uid (default "0") and the endpoint's data
      // port.
      presenter.socketRequest =
              new Request.Builder().url(url)
              .addHeader("EventId", String.valueOf(presenter.connectInfo.getEventid()))
              .addHeader("SnId", ConfigPrefs.getInstance().getString("app_useruid", "0"))
              .addHeader("Port", String.valueOf(presenter.connectInfo.getPort()))
              .build();
      presenter.webSocket = presenter.okHttpClient.newWebSocket(presenter.socketRequest, presenter.socketListener);

      AppController.logEvent("connection_handshake", "");
      // Type 4 logs the svip name, 2 the vip name, and anything else the free name. A null
      // currentServer throws here, and the empty catch absorbs it.
      if (presenter.currentServer.getVpnType() == 4) {
        AppController.logEvent("connection_sviphand", "");
      } else if (presenter.currentServer.getVpnType() == 2) {
        AppController.logEvent("connection_viphand", "");
      } else {
        AppController.logEvent("connection_freehand", "");
      }
    } catch (Exception ignore) {
    }
    return result;
  }

  @Override public void onPostExecute(Object o) {

  }
}
