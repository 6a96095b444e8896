/*
 * Tests whether a server's connect endpoint accepts a TCP connection and reports the result to the
 * presenter. run() opens a plain socket to the endpoint's IP and port and times how long the
 * connect takes. It then passes the ok flag, vpn type and time to the presenter's onConnectResult
 * and logs success or failure analytics, with names chosen by vpn type. On failure it also
 * increments the presenter's failedPingCount. onConnectResult compares that count with serverCount
 * to decide when every endpoint has failed.
 */
package com.free.android.vpnova.ui.main.connect;

import com.free.android.vpnova.AppController;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.module.vpnconnect.model.VpnServerConnectInfo;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.util.Logger;
import com.syvitia.util.NetworkUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Simple connectivity test against a vpn server connect endpoint.
 */
public final class ConnectCheckRunnable implements Runnable {

  final VpnConnectPresenter presenter;

  final VpnServerConnectInfo connectInfo;

  /**
   * Passed through to onConnectResult unchanged. The value 4 selects the svip analytics names and
   * any other value selects the free ones.
   */
  final int vpnType;

  public ConnectCheckRunnable(VpnConnectPresenter presenter, VpnServerConnectInfo connectInfo,
      int vpnType) {
    this.presenter = presenter;
    this.connectInfo = connectInfo;
    this.vpnType = vpnType;
  }

  @Override public void run() {
    boolean ok = false;
    // Holds the start timestamp until the connect succeeds, then becomes the elapsed milliseconds.
    // For example, a start of 1000 and a connect at 1180 give 180. When the network check fails,
    // neither branch below runs and the raw timestamp is what gets reported.
    long responseTime = System.currentTimeMillis();

    // Without a network the socket step is skipped and the run reports a failure.
    if (NetworkUtil.isNetworkAvailable(this.presenter.getContext())) {
      try {
        InetAddress address = InetAddress.getByName(connectInfo.getIP());
        // connect() returns only once the endpoint accepted it, and gives up after 20 s.
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(address, connectInfo.getPort()), 20000);
        socket.setSoTimeout(20000);
        responseTime = System.currentTimeMillis() - responseTime;
        socket.close();
        ok = true;
      } catch (Exception ignore) {
        // -1 marks a failed address lookup or connect. Any measured time is zero or positive, so
        // -1 stays distinct from it.
        responseTime = -1;
      }
    }

    if (ok) {
      Logger.e("test vpn server connect is ok... evId:" + connectInfo.getEventid());
      this.presenter.onConnectResult(this.connectInfo, true, this.vpnType, responseTime);

      AppController.logEvent("connection_vpnconnection_success", "");

      AppController.logEvent("connection_svipconnection_success", "");

      StatisticsManager.getInstance().onEvent(new ClickReport("B00000079"));
      StatisticsManager.getInstance().onEvent(new ClickReport("G00000014"));
      AppController.logEvent("nconnection_svipconnection_success", "");
      // Type 4 picks the svip event names, and every other type is logged as free.
      if (this.vpnType == 4) {
        StatisticsManager.getInstance().onEvent(
            new ClickReport("svip_connection_successs"));

        AppController.logEvent("svip_connection_successs", "");
      } else {
        StatisticsManager.getInstance().onEvent(
            new ClickReport("free_connection_successs"));
        AppController.logEvent("free_connection_successs", "");
      }
    } else {
      // Incremented before onConnectResult, so the presenter's all-failed check, which runs later
      // in a scheduled task, already counts this attempt.
      this.presenter.failedPingCount++;
      Logger.e("test vpn server connect is err...evId:" + connectInfo.getEventid());
      this.presenter.onConnectResult(this.connectInfo, false, this.vpnType, responseTime);

      AppController.logEvent("connection_vpnconnection_fail", "");

      AppController.logEvent("connection_svipconnection_fail", "");

      StatisticsManager.getInstance().onEvent(new ClickReport("G00000015"));
      AppController.logEvent("nconnection_svipconnection_fail", "");
      if (this.vpnType == 4) {
        StatisticsManager.getInstance().onEvent(
            new ClickReport("svip_connection_faild"));

        AppController.logEvent("svip_connection_faild", "");
      } else {
        StatisticsManager.getInstance().onEvent(
            new ClickReport("free_connection_faild"));
        AppController.logEvent("free_connection_faild", "");
      }
    }
  }
}
