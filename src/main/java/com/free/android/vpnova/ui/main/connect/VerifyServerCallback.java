/*
 * Handles the server list reply used to recheck the current server. On code 0 it stores the
 * returned wealth fields under keys prefixed with the current account's user id. It then passes
 * the server list and the vpn type given at construction to the presenter's selectVerifiedServer.
 * Any other code is reported as a statistics event chosen by the code. Codes other than 400, 500
 * and -999 also send a full exception report.
 */
package com.free.android.vpnova.ui.main.connect;

import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.event.ExceptionReport;
import com.free.vpn.core.httprequest.ObjectCallback;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.ServerListInfo;
import com.free.vpn.core.module.vpnconnect.model.VpnServerInfo;
import com.free.vpn.core.module.vpnconnect.model.WealthInfo;
import com.free.vpn.core.util.DeviceUtil2;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.framework.task.manager.impl.CallbackManager;
import com.syvitia.util.Logger;

import java.util.List;

public final class VerifyServerCallback extends ObjectCallback<ServerListInfo> {

  final VpnConnectPresenter presenter;

  /**
   * Handed to selectVerifiedServer, which assigns it to the entry that matches the current server.
   */
  final int vpnType;

  public VerifyServerCallback(VpnConnectPresenter presenter,
                              CallbackManager owner,
                              int vpnType) {
    super(owner);
    this.presenter = presenter;
    this.vpnType = vpnType;
  }

  @Override
  public void onResult(int iCode, String strMsg, Object o) {
    ServerListInfo rsp = (ServerListInfo) o;
    if (iCode == 0) {
      Logger.e("getVerifyVpnServer is ok...");
      WealthInfo wealth = rsp.getWealth();
      if (wealth != null) {
        // Stays empty when no account is present, so the keys then begin with the underscore, for
        // example _key_svip_expire.
        String userId = "";
        if (VpnConnectPresenter.getAccountInfo() != null) {
          userId = VpnConnectPresenter.getAccountInfo().getUserId();
        }
        ConfigPrefs.getInstance().putInt(userId + "_key_svip_expire", (wealth.getExpire()));
        ConfigPrefs.getInstance().putInt(userId + "_key_svip_expire_time", (wealth.getExpire_time()));
        ConfigPrefs.getInstance().putString(userId + "_key_svip_type", (wealth.getSvip_type()));
        ConfigPrefs.getInstance().putInt(userId + "_key_vip_remain_time", (wealth.getRemain_time()));
        ConfigPrefs.getInstance().putInt(userId + "_key_vip_type", (wealth.getVip()));
        ConfigPrefs.getInstance().putInt(userId + "_key_vip_expire", (wealth.getVip_expire()));
        ConfigPrefs.getInstance()
            .putInt(userId + "_key_vip_expire_time", (wealth.getVip_expire_time()));
        // A single commit after all the puts writes the whole batch of wealth fields.
        ConfigPrefs.getInstance().commit();
      }

      List<VpnServerInfo> serverInfos = rsp.getData();
      // The whole list is passed on; selectVerifiedServer flattens it and matches currentServer by
      // id.
      presenter.selectVerifiedServer(serverInfos, this.vpnType);
    } else {
      // 400, 500 and -999 each have their own event name; -999 is reported as a timeout.
      if (iCode == 400) {
        StatisticsManager.getInstance().onEvent(new ClickReport("error_server_httpcode400"));
      } else if (iCode == 500) {
        StatisticsManager.getInstance().onEvent(new ClickReport("error_server_httpcode500"));
      } else if (iCode == -999) {
        StatisticsManager.getInstance().onEvent(new ClickReport(
            "error_server_timeout"));
      } else {
        // Every other non-zero code is logged under the httpcode200 name, together with an
        // exception report that carries the server message and device info.
        StatisticsManager.getInstance().onEvent(new ClickReport(
            "error_server_httpcode200"));
        StatisticsManager.getInstance().onEvent(
            new ExceptionReport(this.presenter.mContext, "error_server_httpcode200", 0, "", "", "",
                "", "", strMsg, "1", DeviceUtil2.getDeviceInfo(), ""));
      }
      Logger.e("getVerifyVpnServer is err... icode:" + iCode);
    }
  }
}
