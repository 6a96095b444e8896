/*
 * Drives the server side of connecting. It fetches server lists and picks a server either by
 * racing UDP probes or by matching the current selection. It then requests connect endpoints for
 * that server and judges endpoint probes and the websocket handshake before telling the view.
 * Requests go through VpnConnectApi or VipApi with callbacks bound to this presenter. Those
 * callbacks write returned wealth, trial and config data to ConfigPrefs, usually under keys
 * prefixed with the account user id. Fields such as currentServer, connectInfo, waitingForServer
 * and the handshake flags are shared with this package's tasks and with the listener built in the
 * constructor. requestConnectInfo needs currentServer to be set, and ValidityTestTask reads the
 * connectInfo that onConnectResult stores.
 */
package com.free.android.vpnova.ui.main.connect;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.free.android.vpnova.AppController;
import com.free.android.vpnova.feedback.UdpClient;
import com.free.android.vpnova.ui.main.MainFragment;
import com.free.android.vpnova.ui.main.contract.ServerContract;
import com.free.android.vpnova.ui.vpnconnect.model.VpnServerItemInfo;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.event.ExceptionReport;
import com.free.vpn.core.event.PingReport;
import com.free.vpn.core.event.VpnServerConnectEvent;
import com.free.vpn.core.httprequest.ObjectCallback;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.VpnConnectApi;
import com.free.vpn.core.module.vpnconnect.model.BannerSwitch;
import com.free.vpn.core.module.vpnconnect.model.IsVipTrialInfo;
import com.free.vpn.core.module.vpnconnect.model.NewBannerConfig;
import com.free.vpn.core.module.vpnconnect.model.NewPayConfig;
import com.free.vpn.core.module.vpnconnect.model.PushInfo;
import com.free.vpn.core.module.vpnconnect.model.ServerListInfo;
import com.free.vpn.core.module.vpnconnect.model.UidInfo;
import com.free.vpn.core.module.vpnconnect.model.UseInfo;
import com.free.vpn.core.module.vpnconnect.model.VipInvite;
import com.free.vpn.core.module.vpnconnect.model.VpnServerConnectInfo;
import com.free.vpn.core.module.vpnconnect.model.VpnServerConnectInfoRs;
import com.free.vpn.core.module.vpnconnect.model.VpnServerInfo;
import com.free.vpn.core.module.vpnconnect.model.WealthInfo;
import com.free.vpn.core.task.ReportTask;
import com.free.vpn.core.util.Base64Decoder;
import com.free.vpn.core.util.Base64Encoder;
import com.free.vpn.core.util.DeviceUtil2;
import com.free.vpn.core.util.TimeUtil2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.libstatistics.config.AgentConfig;
import com.syvitia.app.framework.util.DateUtil;
import com.syvitia.util.Logger;

import java.lang.reflect.Type;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter responsible for Vpn connect request and caching vpn server list
 */
public final class VpnConnectPresenter extends ActivityLifecycleDispatcher
        implements ServerContract {

  /**
   * Receives every result; most callbacks test it for null before use, so clearing it stops most
   * deliveries.
   */
  public ServerContract.Callback view;
  Context mContext;
  /**
   * Endpoints from the last requestConnectInfo reply, each stamped with that reply's event id.
   */
  public List<VpnServerConnectInfo> connectInfoList;
  /**
   * The endpoint taken from the first successful probe while waitingForServer was set.
   * ValidityTestTask builds the websocket URL and headers from it.
   */
  public VpnServerConnectInfo connectInfo;
  /**
   * requestConnectInfo reads its center flag, code, area and name. selectVerifiedServer may
   * replace it with a matching entry from a fresh list.
   */
  public VpnServerItemInfo currentServer;
  /**
   * When true, handshake failures and successes are only logged, and their analytics events and
   * the 406 post are skipped.
   */
  public boolean reconnecting;
  /**
   * Set only when loadInitialConfig finds a notice push with non-empty content.
   */
  public PushInfo noticePush;

  // socket.io event the control server echoes back to confirm the handshake
  private final String heartbeatMessage = "42[\"delay\",{\"id\":1,\"body\":1111111}]";
  /**
   * Built in the constructor and handed to ValidityTestTask and ReconnectSocketTask, which open
   * sockets with it.
   */
  WebSocketListener socketListener;
  public WebSocket webSocket;
  /**
   * Created together with socketRequest by ValidityTestTask; ReconnectSocketTask reuses both.
   */
  public OkHttpClient okHttpClient;
  Request socketRequest;

  private List<String> pendingKeys = new ArrayList<>();
  private List<String> pendingValues = new ArrayList<>();
  private int serverIndex = 0;

  /**
   * Candidate servers by id, filled by fetchRandomServer. Probe threads look up their server here,
   * and hosts that cannot be probed are removed.
   */
  Map<Integer, VpnServerItemInfo> serversById = new HashMap<>();
  /**
   * Set by every probe thread whose UDP receive returns, and reset to null at the start of each
   * fetch.
   */
  VpnServerItemInfo fastestServer;
  /**
   * 0 means no probe has finished in this fetch. The first finishing probe stores its time here,
   * which stops the other probes from reporting.
   */
  long bestPingMillis = 0;
  public int retryCount;
  private int failCount = 0;
  private int successCount = 0;

  /**
   * Set in onOpen. onMessage accepts the echoed heartbeat only once this is true.
   */
  boolean socketOpened = false;
  /**
   * Set when the echoed heartbeat arrives. After that, onFailure skips its handshake-failure
   * events.
   */
  boolean handshakeOk = false;
  /**
   * Time onOpen sent the heartbeat. The echo's arrival time minus this becomes the code409
   * message.
   */
  long handshakeStartTime = 0;

  public boolean connectStarted = false;
  /**
   * While true, the first successful endpoint probe is taken and this is cleared, so later
   * successes are only logged.
   */
  public boolean waitingForServer = false;
  /**
   * Expected endpoint count. onConnectResult reports overall failure only when connectInfoList has
   * this size and failedPingCount equals it.
   */
  public int serverCount = 0;
  /**
   * Incremented by ConnectCheckRunnable on each failed endpoint probe.
   */
  public int failedPingCount = 0;
  private Boolean initialized = Boolean.FALSE;

  public static boolean isValidUrl(String url) {
    try {
      if (url == null || url.isEmpty()) return false;
      if (url.startsWith("ss://")) return true;
      Uri uri = Uri.parse(url);
      if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) return false;
      return uri.getHost() != null;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Builds the websocket listener before storing the view and context. The listener posts
   * StatusCodes events on EventBus: 408 on every failure, 406 as well when a first attempt fails
   * before its handshake, and 409 with the elapsed milliseconds on success.
   */
  public VpnConnectPresenter(ServerContract.Callback callback, Context context) {
    socketListener = new WebSocketListener() {
      @Override
      public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        Logger.e("test vpn validityVpnTest onOpen");
        socketOpened = true;
        // Start of the round trip that onMessage times.
        handshakeStartTime = System.currentTimeMillis();
        webSocket.send(heartbeatMessage);
      }

      @Override
      public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        StatusCodes statusCodes408 = new StatusCodes();
        statusCodes408.action = StatusCodes.code408;
        // 408 is posted for every failure, including during reconnects and after a completed
        // handshake.
        EventBus.getDefault().post(statusCodes408);

        if (reconnecting) {
          Logger.e("test vpn validityVpnTest is fail...");
        } else {
          Logger.e("test vpn ReValidityVpnTest is fail...");
        }

        // Failure events apply only to a first attempt that never completed the handshake. The
        // currentServer null check also guards the getVpnType calls below.
        if (!handshakeOk && !reconnecting && currentServer != null) {

          try {
            StatusCodes statusCodes406 = new StatusCodes();
            statusCodes406.action = StatusCodes.code406;
            EventBus.getDefault().post(statusCodes406);

            AppController.logEvent("connection_handshake_fail", "");
            if (currentServer.getVpnType() == 4) {
              AppController.logEvent("connection_sviphand_fail", "");
            } else if (currentServer.getVpnType() == 2) {
              AppController.logEvent("connection_viphand_fail", "");
            } else {
              AppController.logEvent("connection_freehand_fail", "");
            }

            StatisticsManager.getInstance().onEvent(new ClickReport("B00000088"));
            // The report carries server id, code and area plus endpoint IP, port and event id,
            // each empty when its source is null.
            StatisticsManager.getInstance().onEvent(
                    new ExceptionReport(mContext, "B00000088", 2,
                            currentServer != null ? String.valueOf(currentServer.getId()) : "",
                            currentServer != null ? String.valueOf(currentServer.getCode()) : "",
                            currentServer != null ? String.valueOf(currentServer.getArea()) : "",
                            connectInfo != null ? connectInfo.getIP() : "",
                            connectInfo != null ? String.valueOf(connectInfo.getPort()) : "",
                            "IPFail", "1", DeviceUtil2.getDeviceInfo(),
                            connectInfo != null ?
                                    String.valueOf(connectInfo.getEventid()) :
                                    ""));

          } catch (Exception e) {
          }
        }
      }

      @Override
      public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        // Only an exact match of the heartbeat text after open counts as the handshake; every
        // other message is ignored.
        if (socketOpened && heartbeatMessage.equals(text)) {
          try {
            Logger.e("test vpn validityVpnTest is ok...");
            StatusCodes statusCodes409 = new StatusCodes();
            statusCodes409.action = StatusCodes.code409;
            // Round trip in milliseconds: opening at 5000 and an echo at 5120 give "120".
            statusCodes409.message =
                    String.valueOf(System.currentTimeMillis() - handshakeStartTime);
            EventBus.getDefault().post(statusCodes409);
            // Set after 409 is posted. From this point onFailure skips its handshake-failure
            // events.
            handshakeOk = true;

            if (!reconnecting) {
              StatisticsManager.getInstance().onEvent(new ClickReport("B00000089"));
              AppController.logEvent("connection_handshake_success", "");
              if (currentServer.getVpnType() == 4) {
                AppController.logEvent("connection_sviphand_success", "");
              } else if (currentServer.getVpnType() == 2) {
                AppController.logEvent("connection_viphand_success", "");
              } else {
                AppController.logEvent("connection_freehand_success", "");
              }
            }
          } catch (Exception e) {
          }
        }
      }
    };
    this.view = callback;
    this.mContext = context;
  }

  /**
   * Loads a server list, keeps the entries the user may use, and picks one by racing UDP probes.
   * Each entry with a host:port gets its own thread. The first thread to finish reports
   * fastestServer through onServerSelected, or onServerError(-1) if fastestServer is still null at
   * that moment. An empty usable list, an error code or an exception while setting up the request
   * also ends in onServerError.
   */
  public void fetchRandomServer(int type, int sign) {
    try {
      Logger.e("getRandVpnServer start... type:" + type + " , priority:" + 1);
      final List<VpnServerItemInfo> itemInfos = new ArrayList<>();
      // Resetting both lets the first probe of this fetch report again.
      bestPingMillis = 0;
      fastestServer = null;

      CoreHolder.getInstance().getServiceModule();
      VpnConnectApi.getServerLists2(5, 1,
              new ObjectCallback<ServerListInfo>(getPresenter()) {
                @Override
                public void onResult(int iCode, String strMsg, Object o) {
                  ServerListInfo rsp = (ServerListInfo) o;
                  if (iCode == 0) {
                    Logger.e("getRandVpnServer is ok...");

                    // The same wealth fields as the other replies, stored under user-id-prefixed
                    // keys. wealth.getExpire() is also used below to filter servers.
                    WealthInfo wealth = rsp.getWealth();
                    if (wealth != null) {
                      String userId = "";
                      if (getAccountInfo() != null) {
                        userId = getAccountInfo().getUserId();
                      }
                      ConfigPrefs.getInstance().putInt(userId + "_key_svip_expire", wealth.getExpire());
                      ConfigPrefs.getInstance()
                              .putInt(userId + "_key_svip_expire_time", wealth.getExpire_time());
                      ConfigPrefs.getInstance().putString(userId + "_key_svip_type", wealth.getSvip_type());
                      ConfigPrefs.getInstance()
                              .putInt(userId + "_key_vip_remain_time", wealth.getRemain_time());
                      ConfigPrefs.getInstance().putInt(userId + "_key_vip_type", wealth.getVip());
                      ConfigPrefs.getInstance().putInt(userId + "_key_vip_expire", wealth.getVip_expire());
                      ConfigPrefs.getInstance()
                              .putInt(userId + "_key_vip_expire_time", wealth.getVip_expire_time());
                      ConfigPrefs.getInstance().commit();
                    }
                    for (VpnServerInfo serverInfo : rsp.getData()) {
                      if (serverInfo.getSon() != null && serverInfo.getSon().size() > 0) {
                        // A group with one child takes its name and alias from the group. Groups
                        // with several children list each child under its own name.
                        if (serverInfo.getSon().size() == 1) {
                          VpnServerItemInfo itemInfo = new VpnServerItemInfo();
                          VpnServerInfo vpnServerInfo = serverInfo.getSon().get(0);

                          itemInfo.setType(1);
                          itemInfo.setId(vpnServerInfo.getId());
                          itemInfo.setName(serverInfo.getName());
                          itemInfo.setAlias(serverInfo.getAlias());
                          itemInfo.setCode(vpnServerInfo.getCode());
                          itemInfo.setImg(vpnServerInfo.getImg());
                          itemInfo.setArea(vpnServerInfo.getArea());
                          itemInfo.setHost(vpnServerInfo.getHost());
                          itemInfo.setIs_new_center(vpnServerInfo.getIs_new_center());

                          itemInfo.setVpnType(type);
                          // Overrides the type set on the line above: child type 1 maps to 1 and
                          // any other type maps to 4.
                          itemInfo.setVpnType(vpnServerInfo.getType() == 1 ? 1 : 4);

                          // A type 1 child is dropped only when wealth exists with expire > 0. For
                          // example, expire 30 drops a type 1 child, while expire 0 or no wealth
                          // keeps it. Children of other types are always kept.
                          if (!(wealth != null && wealth.getExpire() > 0) || vpnServerInfo.getType() != 1) {
                            itemInfos.add(itemInfo);
                            serversById.put(itemInfo.getId(), itemInfo);
                          }
                        } else {
                          for (VpnServerInfo vpnServerInfo : serverInfo.getSon()) {
                            VpnServerItemInfo itemInfo = new VpnServerItemInfo();
                            itemInfo.setType(1);
                            itemInfo.setId(vpnServerInfo.getId());
                            itemInfo.setName(vpnServerInfo.getName());
                            itemInfo.setAlias(vpnServerInfo.getAlias());
                            itemInfo.setCode(vpnServerInfo.getCode());
                            itemInfo.setImg(vpnServerInfo.getImg());
                            itemInfo.setArea(vpnServerInfo.getArea());
                            itemInfo.setHost(vpnServerInfo.getHost());
                            itemInfo.setIs_new_center(vpnServerInfo.getIs_new_center());

                            itemInfo.setVpnType(type);
                            itemInfo.setVpnType(vpnServerInfo.getType() == 1 ? 1 : 4);

                            if (!(wealth != null && wealth.getExpire() > 0) || vpnServerInfo.getType() != 1) {
                              itemInfos.add(itemInfo);
                              serversById.put(itemInfo.getId(), itemInfo);
                            }
                          }
                        }
                      }
                    }

                    // When no entry is usable, onServerError(-1) is called at once and no probes
                    // start.
                    if (itemInfos.size() <= 0) {
                      VpnConnectPresenter.this.view.onServerError(-1);
                    } else {
                      for (final VpnServerItemInfo itemInfo : itemInfos) {
                        // Entries without a host are removed from serversById and not probed.
                        if (TextUtils.isEmpty(itemInfo.getHost())) {
                          serversById.remove(itemInfo.getId());
                          continue;
                        }
                        final String[] hostParts = itemInfo.getHost().split(":");
                        if (hostParts.length > 1) {
                          // Probe each server over UDP; the first finished probe reports the result
                          new Thread(new Runnable() {
                            @Override
                            public void run() {
                              UdpClient client = null;
                              // Remains the reported time when the receive or send throws.
                              long responseTime = 2100;
                              String host = hostParts[0];
                              int port = TimeUtil2.parseInt(hostParts[1]);
                              int serverId = itemInfo.getId();
                              long bindTime = System.currentTimeMillis();
                              try {
                                client = new UdpClient();
                                client.setTimeout(3000);
                                // The payload is the host:port text itself.
                                String data = host + ":" + port;
                                client.send(host, port, data.getBytes());
                                try {
                                  client.receive(host, port);
                                  responseTime = System.currentTimeMillis() - bindTime;
                                  // Every thread whose receive returns sets this field, so another
                                  // reply can overwrite it before the report runs.
                                  fastestServer = serversById.get(serverId);
                                  client.close();
                                } catch (Exception ignore) {
                                  client.close();
                                }
                              } catch (Exception ignore) {
                                if (client != null) {
                                  client.close();
                                }
                              }

                              // Only the first finishing thread passes this test. It stores its
                              // nonzero time before scheduling, so later threads see
                              // bestPingMillis set and skip.
                              if (VpnConnectPresenter.this.view != null
                                      && VpnConnectPresenter.this.bestPingMillis == 0) {
                                VpnConnectPresenter.this.bestPingMillis = responseTime;
                                // doInBackground does no work; onPostExecute delivers the view
                                // call.
                                bolts.Task.callInBackground(new ReportTask() {
                                  @Override
                                  public void onPostExecute(Object o) {
                                    if (VpnConnectPresenter.this.fastestServer != null) {
                                      VpnConnectPresenter.this.view.onServerSelected(
                                              VpnConnectPresenter.this.fastestServer);
                                    } else {
                                      VpnConnectPresenter.this.view.onServerError(-1);
                                    }
                                  }

                                  @Override
                                  public Object doInBackground(Object o) {
                                    return 0L;
                                  }
                                });
                              }
                            }
                          }).start();
                        } else {
                          serversById.remove(itemInfo.getId());
                        }
                      }
                    }
                  } else {
                    // The error code is reported by value as in the other requests, then passed
                    // unchanged to onServerError.
                    if (iCode == 400) {
                      StatisticsManager.getInstance().onEvent(new ClickReport("error_server_httpcode400"));
                    } else if (iCode == 500) {
                      StatisticsManager.getInstance().onEvent(new ClickReport("error_server_httpcode500"));
                    } else if (iCode == -999) {
                      StatisticsManager.getInstance().onEvent(new ClickReport(
                              "error_server_timeout"));
                    } else {
                      StatisticsManager.getInstance().onEvent(new ClickReport(
                              "error_server_httpcode200"));
                      StatisticsManager.getInstance().onEvent(new ExceptionReport(mContext,
                              "error_server_httpcode200", 0, "", "", "", "",
                              "", strMsg, "1", DeviceUtil2.getDeviceInfo(), ""));
                    }
                    Logger.e("getRandVpnServer is err...iCode:" + iCode);
                    if (VpnConnectPresenter.this.view != null) {
                      VpnConnectPresenter.this.view.onServerError(iCode);
                    }
                  }
                }
              });
    } catch (Exception e) {
      if (this.view != null) {
        this.view.onServerError(-1);
      }
    }
  }

  /**
   * Filters and assigns verified servers.
   */
  public void selectVerifiedServer(List<VpnServerInfo> serverInfos, int type) {
    // Flattens the list the same way as fetchRandomServer, but without the wealth filter. It then
    // looks for the entry whose id equals currentServer's id. A match takes the supplied type,
    // replaces currentServer and is saved to ConfigPrefs as an id and as JSON. Nothing reaches the
    // view when it is null, the list yields no entries or currentServer is null.
    List<VpnServerItemInfo> itemInfos = new ArrayList<>();

    for (VpnServerInfo serverInfo : serverInfos) {
      if (serverInfo.getSon() != null && serverInfo.getSon().size() > 0) {
        if (serverInfo.getSon().size() == 1) {
          VpnServerItemInfo itemInfo = new VpnServerItemInfo();
          VpnServerInfo vpnServerInfo = serverInfo.getSon().get(0);

          itemInfo.setType(1);
          itemInfo.setId(vpnServerInfo.getId());
          itemInfo.setName(serverInfo.getName());
          itemInfo.setAlias(serverInfo.getAlias());
          itemInfo.setCode(vpnServerInfo.getCode());
          itemInfo.setImg(vpnServerInfo.getImg());
          itemInfo.setArea(vpnServerInfo.getArea());
          itemInfo.setHost(vpnServerInfo.getHost());
          itemInfo.setIs_new_center(vpnServerInfo.getIs_new_center());

          // Type 1 maps to 1 and anything else to 4; a matched entry later gets the caller's type
          // instead.
          itemInfo.setVpnType(vpnServerInfo.getType() == 1 ? 1 : 4);

          itemInfos.add(itemInfo);
        } else {
          for (VpnServerInfo vpnServerInfo : serverInfo.getSon()) {
            VpnServerItemInfo itemInfo = new VpnServerItemInfo();
            itemInfo.setType(1);
            itemInfo.setId(vpnServerInfo.getId());
            itemInfo.setName(vpnServerInfo.getName());
            itemInfo.setAlias(vpnServerInfo.getAlias());
            itemInfo.setCode(vpnServerInfo.getCode());
            itemInfo.setImg(vpnServerInfo.getImg());
            itemInfo.setArea(vpnServerInfo.getArea());
            itemInfo.setHost(vpnServerInfo.getHost());
            itemInfo.setIs_new_center(vpnServerInfo.getIs_new_center());

            itemInfo.setVpnType(vpnServerInfo.getType() == 1 ? 1 : 4);

            itemInfos.add(itemInfo);
          }
        }
      }
    }

    if (this.view != null && itemInfos.size() > 0) {
      // Passed to onServerSelectedWithFlag; it stays true when no entry has currentServer's id,
      // and currentServer is then unchanged.
      boolean serverMissing = true;
      if (this.currentServer != null) {
        for (VpnServerItemInfo itemInfo : itemInfos) {
          if (itemInfo.getId() != this.currentServer.getId()) continue;
          serverMissing = false;
          final AccountInfo accountInfo = getAccountInfo();
          String userIdNew = "";
          if (accountInfo != null) {
            userIdNew = accountInfo.getUserId();
          }
          // Only the matched entry receives the caller's type.
          itemInfo.setVpnType(type);
          this.currentServer = itemInfo;

          // The keys are the user id followed by vpn_sel_server_id_new_ and
          // vpn_sel_server_json_new_.
          ConfigPrefs.getInstance()
                  .putInt(userIdNew + "vpn_sel_server_id_new_", itemInfo.getId());
          ConfigPrefs.getInstance()
                  .putString(userIdNew + "vpn_sel_server_json_new_", new Gson().toJson(itemInfo));
          ConfigPrefs.getInstance().commit();
          break;
        }
        this.view.onServerSelectedWithFlag(this.currentServer, serverMissing);
      }
    }
  }

  /**
   * Requests connect endpoints for currentServer and hands them to the view. It logs a start event
   * by type, then sends currentServer's center flag, code, area and name with the caller's token,
   * operator and server info. The reply stores wealth, binds the encrypted client IP to
   * statistics, stamps every endpoint with the event id and calls onServerLoads. An empty list or
   * an error code goes to onCodeMessage. A null currentServer throws inside the try and reaches
   * onCodeMessage(-1, message).
   */
  public void requestConnectInfo(int type, String purchase_token, String operator_room,
                                 String server_info) {
    try {
      boolean isChangeServer = MainFragment.serverChanged;

      // Starts as free_vpninfo and changes only for type 4, so type 2 also sends free_vpninfo.
      String statisticsEvent = "free_vpninfo";
      String eventCode;
      if (type == 4) {
        eventCode = "B00000066";
        AppController.logEvent("svip_vpninfo", "");
        statisticsEvent = "svip_vpninfo";
      } else if (type == 2) {
        eventCode = "B00000062";
      } else {
        eventCode = "B00000058";
        AppController.logEvent("free_vpninfo", "");
      }
      StatisticsManager.getInstance().onEvent(new ClickReport(eventCode));
      StatisticsManager.getInstance().onEvent(new ClickReport(statisticsEvent));

      Logger.e("getVpnConnectServerInfo is start...type:"
              + type
              + " ,operatorName:"
              + operator_room);

      CoreHolder.getInstance().getServiceModule();
      VpnConnectApi.getServerConnectLists2(this.currentServer.getIs_new_center() == 1,
              type, purchase_token,
              this.currentServer.getCode(), this.currentServer.getArea(),
              this.currentServer.getName(), operator_room, server_info,
              new TypedCallback(getPresenter()) {
                @Override
                public void onResult(int iCode, String strMsg, Object o) {
                  VpnServerConnectInfoRs rsp = (VpnServerConnectInfoRs) o;
                  if (VpnConnectPresenter.this.view != null) {
                    if (iCode == 0) {
                      WealthInfo wealth = rsp.getWealth();
                      if (wealth != null) {
                        String userId = "";
                        if (getAccountInfo() != null) {
                          userId = getAccountInfo().getUserId();
                        }
                        ConfigPrefs.getInstance().putInt(userId + "_key_svip_expire", wealth.getExpire());
                        ConfigPrefs.getInstance()
                                .putInt(userId + "_key_svip_expire_time", wealth.getExpire_time());
                        ConfigPrefs.getInstance().putString(userId + "_key_svip_type", wealth.getSvip_type());
                        ConfigPrefs.getInstance()
                                .putInt(userId + "_key_vip_remain_time", wealth.getRemain_time());
                        ConfigPrefs.getInstance().putInt(userId + "_key_vip_type", wealth.getVip());
                        ConfigPrefs.getInstance().putInt(userId + "_key_vip_expire", wealth.getVip_expire());
                        ConfigPrefs.getInstance()
                                .putInt(userId + "_key_vip_expire_time", wealth.getVip_expire_time());
                        ConfigPrefs.getInstance().commit();
                      }

                      Logger.e(
                              "getVpnConnectServerInfo is ok... evId:" + rsp.getEventid());

                      boolean isChangeServer = MainFragment.serverChanged;
                      String statisticsEvent = "free_vpninfo_success";
                      String eventCode;
                      if (type == 4) {
                        AppController.logEvent("svip_vpninfo_success", "");
                        eventCode = "B00000067";
                        statisticsEvent = "svip_vpninfo_success";
                      } else if (type == 2) {
                        eventCode = "B00000063";
                      } else {
                        AppController.logEvent("free_vpninfo_success", "");
                        eventCode = "B00000059";
                      }
                      StatisticsManager.getInstance().onEvent(new ClickReport(eventCode));
                      StatisticsManager.getInstance().onEvent(new ClickReport(statisticsEvent));

                      // Kept on the presenter for the endpoint probes and for the size check in
                      // onConnectResult.
                      VpnConnectPresenter.this.connectInfoList = rsp.getList();
                      if (VpnConnectPresenter.this.connectInfoList != null
                              && VpnConnectPresenter.this.connectInfoList.size() > 0) {
                        // bindIpIdentifier: the client IP is RSA-encrypted before it is bound
                        try {
                          String ip = rsp.getIp();
                          if (!TextUtils.isEmpty(ip)) {
                            StatisticsManager statistics = StatisticsManager.getInstance();
                            byte[] ipBytes = ip.getBytes("utf-8");
                            byte[] keyBytes = Base64Decoder.decode(
                                    "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJVtWaurIGYPwGWTP9j5g1tbkVwtZvVWPM/QK8Chr+IFlzdyG2rlcamfb1HAx9XUBPWyGd7T3CR73IG24XatKacCAwEAAQ==");
                            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
                            // The embedded Base64 text is an X.509-encoded RSA public key. The
                            // client IP is encrypted with PKCS1 padding and Base64-encoded before
                            // it reaches the statistics manager.
                            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
                            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                            String ips = Base64Encoder.encode(cipher.doFinal(ipBytes));
                            // Storing is skipped only when the statistics manager has no context
                            // and debug is on. In every other case the identifier is set and saved
                            // through that context.
                            if (statistics.mContext == null && AgentConfig.debugEnabled) {
                              Log.e("IGGAgent",
                                      "bindIpIdentifier Must Transfer IGGAgent.init(Context mContext, String url, String language, String channel) before this");
                            } else {
                              statistics.ipIdentifier = ips;
                              statistics.saveIpIdentifier(statistics.mContext);
                              if (AgentConfig.debugEnabled) {
                                Log.e("IGGAgent", "Bind IpIdentifier success ");
                              }
                            }
                          }
                        } catch (Exception e) {
                        }
                        // Each endpoint carries the reply's event id, which the probe logs and
                        // ValidityTestTask sends as the EventId header.
                        for (VpnServerConnectInfo serverConnectInfo : VpnConnectPresenter.this.connectInfoList) {
                          serverConnectInfo.setEventid(rsp.getEventid());
                        }

                        Logger.e("getVpnConnectServerInfo is getLoads()... :"
                                + rsp.getLoads());
                        VpnConnectPresenter.this.view.onServerLoads(rsp.getLoads());
                      } else {
                        // Both a null and an empty list log error_vpn_empty and end in
                        // onCodeMessage(-1, strMsg).
                        if (VpnConnectPresenter.this.connectInfoList == null) {
                          StatisticsManager.getInstance().onEvent(
                                  new ClickReport("error_vpn_empty"));
                        } else if (VpnConnectPresenter.this.connectInfoList != null
                                && VpnConnectPresenter.this.connectInfoList.size() <= 0) {
                          StatisticsManager.getInstance().onEvent(
                                  new ClickReport("error_vpn_empty"));
                        }

                        Logger.e(
                                "getVpnConnectServerInfo is err... iCode:"
                                        + iCode);
                        VpnConnectPresenter.this.view.onCodeMessage(-1, strMsg);
                      }
                    } else {
                      // Besides the shared 400, 500 and -999 names, codes -7 and -6 have their own
                      // event names here.
                      if (iCode == 400) {
                        StatisticsManager.getInstance().onEvent(new ClickReport("error_vpn_httpcode400"));
                      } else if (iCode == 500) {
                        StatisticsManager.getInstance().onEvent(new ClickReport("error_vpn_httpcode500"));
                      } else if (iCode == -999) {
                        StatisticsManager.getInstance().onEvent(new ClickReport(
                                "error_vpn_timeout"));
                      } else if (iCode == -7) {
                        StatisticsManager.getInstance().onEvent(
                                new ClickReport("error_vpn_code7"));
                      } else if (iCode == -6) {
                        StatisticsManager.getInstance().onEvent(
                                new ClickReport("error_vpn_code6"));
                      } else {
                        StatisticsManager.getInstance().onEvent(new ClickReport(
                                "error_vpn_httpcode200"));
                        StatisticsManager.getInstance().onEvent(
                                new ExceptionReport(mContext, "error_vpn_httpcode200", 0,
                                        "", "", "", "", "", strMsg, "1", DeviceUtil2.getDeviceInfo(), ""));
                      }

                      // Type 4 logs svip_vpninfo_faild; every other type, 2 included, logs
                      // free_vpninfo_faild.
                      String statisticsEvent = "svip_vpninfo_faild";
                      if (type == 4) {
                        AppController.logEvent("svip_vpninfo_faild", "");
                      } else {
                        AppController.logEvent("free_vpninfo_faild", "");
                        statisticsEvent = "free_vpninfo_faild";
                      }

                      StatisticsManager.getInstance().onEvent(new ClickReport(statisticsEvent));

                      Logger.e("getVpnConnectServerInfo is null... iCode:"
                              + iCode);
                      VpnConnectPresenter.this.view.onCodeMessage(iCode, strMsg);
                    }
                  }
                }
              });
    } catch (Exception e) {
      this.view.onCodeMessage(-1, e.getMessage());
    }
  }

  /**
   * Asks whether the account has an invite flag. When it is set, userId plus is_invite_friend is
   * stored as true. The view receives the flag on code 0, and false on an error code or an
   * exception while setting up the request.
   */
  public void loadVipInvite() {
    try {
      CoreHolder.getInstance().getServiceModule();
      VipApi.getIsInvite2(new TypedCallback(getPresenter()) {
        @Override
        public void onResult(int iCode, String strMsg, Object o) {
          VipInvite vipInfo = (VipInvite) o;
          if (VpnConnectPresenter.this.view != null) {
            if (iCode == 0) {
              if (vipInfo.isIs_invite()) {
                AccountInfo accountInfo = CoreHolder.getInstance().getAccountModule().getCurrentAccount();
                String userId = (accountInfo != null) ? accountInfo.getUserId() : "";
                ConfigPrefs.getInstance().putBoolean(userId + "is_invite_friend", true);
                ConfigPrefs.getInstance().commit();
              }
              VpnConnectPresenter.this.view.onFlagChanged(vipInfo.isIs_invite());
            } else {
              VpnConnectPresenter.this.view.onFlagChanged(false);
            }
          }
        }
      });
    } catch (Exception e) {
      if (this.view != null) {
        this.view.onFlagChanged(false);
      }
    }
  }

  /**
   * Schedules a bolts task whose onPostExecute applies one endpoint probe result. While
   * waitingForServer is set, the first success clears it, becomes connectInfo, is sent as a ping
   * report and goes to onServerConnectInfo with TRUE. A failure while no VPN is running logs a
   * connect event with status "1". The view gets FALSE only once every expected endpoint has
   * failed.
   */
  public synchronized void onConnectResult(final VpnServerConnectInfo connectInfo,
                                           final boolean aConnected, final int aVpnType,
                                           final long aResponseTime) {

    bolts.Task.callInBackground(new ReportTask() {
      @Override
      public void onPostExecute(Object o) {
        if (VpnConnectPresenter.this.view != null) {

          // Only the first success while waiting is applied; clearing the flag turns every later
          // success into a logged event only.
          if (waitingForServer && aConnected) {
            waitingForServer = false;
            VpnConnectPresenter.this.connectInfo = connectInfo;

            PingReport pingReport =
                    new PingReport(mContext,
                            currentServer != null ? String.valueOf(currentServer.getCode()) : "",
                            currentServer != null ? String.valueOf(currentServer.getArea()) : "",
                            VpnConnectPresenter.this.connectInfo != null ?
                                    String.valueOf(VpnConnectPresenter.this.connectInfo.getEventid()) :
                                    "",
                            String.valueOf(aResponseTime), 2);
            StatisticsManager.getInstance().onEvent(pingReport);
            VpnConnectPresenter.this.view.onServerConnectInfo(connectInfo, Boolean.TRUE);
          } else {
            // Failures are logged only while the VPN is not running.
            if (!MainFragment.isVpnRunning() && !aConnected) {
              StatisticsManager.getInstance().onEvent(new VpnServerConnectEvent(mContext,
                      currentServer != null ? String.valueOf(currentServer.getCode()) : "",
                      currentServer != null ? String.valueOf(currentServer.getArea()) : "",
                      connectInfo != null ? connectInfo.getIP() : "",
                      connectInfo != null ? String.valueOf(connectInfo.getPort()) : "",
                      "1"));
            }

            // With serverCount 3, three endpoints in the list and failedPingCount 3 while still
            // waiting, the view gets FALSE. With two failures nothing is sent yet.
            if (VpnConnectPresenter.this.connectInfoList != null
                    && VpnConnectPresenter.this.connectInfoList.size() == serverCount
                    && waitingForServer
                    && failedPingCount == serverCount) {
              VpnConnectPresenter.this.view.onServerConnectInfo(connectInfo, Boolean.FALSE);
            }
          }


          // Runs after the branch above, so the success just applied also logs status "0", as do
          // all later successes.
          if (!waitingForServer && aConnected) {
            StatisticsManager.getInstance().onEvent(new VpnServerConnectEvent(mContext,
                    currentServer != null ? String.valueOf(currentServer.getCode()) : "",
                    currentServer != null ? String.valueOf(currentServer.getArea()) : "",
                    connectInfo != null ? connectInfo.getIP() : "",
                    connectInfo != null ? String.valueOf(connectInfo.getPort()) : "",
                    "0"));
          }
        }
      }

      @Override
      public Object doInBackground(Object o) {
        return Boolean.FALSE;
      }
    });
  }

  public static String getUserId() {
    return CoreHolder.getInstance().getAccountModule().getUserId();
  }

  /**
   * Fetches the app uid and startup configuration. On code 0 with a body, it first stores the
   * notice date, user id, banner and pay configs as JSON, feature switches, protocol, uid and
   * timing values. It then stores wealth and trial data and calls onUidInfoLoaded. Last, it scans
   * the push entries for notice and login pushes. Error codes are reported and set key_notice_flag
   * to false.
   */
  public void loadInitialConfig() {
    try {
      CoreHolder.getInstance().getServiceModule();
      VpnConnectApi.getUid(new TypedCallback(getPresenter()) {
        @Override
        public void onResult(int iCode, String strMsg, Object o) {
          UidInfo uidInfo = (UidInfo) o;
          if (VpnConnectPresenter.this.view != null) {
            if (iCode == 0) {
              ConfigPrefs cp = ConfigPrefs.getInstance();
              if (uidInfo != null) {
                cp.putString("key_notice_time_flag", DateUtil.getDateString());

                int uid = uidInfo.getUid();
                String parentId = "";

                AccountInfo accountInfo = getAccountInfo();
                if (accountInfo != null) {
                  parentId = getAccountInfo().getUserId();
                }

                // The user id is saved and set on statistics only when an account with a non-empty
                // id exists.
                if (!TextUtils.isEmpty(parentId)) {
                  cp.putString("userId", String.valueOf(parentId));

                  StatisticsManager.getInstance().setUserId(String.valueOf(parentId));
                }

                // Gson failures are ignored, so the remaining settings are still written.
                try {
                  NewBannerConfig banners = uidInfo.getNew_banner_config();
                  if (banners != null) {
                    cp.putString("key_new_banner_config", new Gson().toJson(banners));
                  }
                  List<NewPayConfig> payConfigs = uidInfo.getNew_pay_config();
                  if (payConfigs != null && payConfigs.size() > 0) {
                    cp.putString("key_new_pay_config", new Gson().toJson(payConfigs));
                  }
                } catch (Exception ignored) {
                }

                cp.putInt("key_is_show_more_country", uidInfo.getMore_country_open());
                cp.putInt("key_is_new_center_open", uidInfo.getCenter_open());
                cp.putInt("key_is_connect_popup", uidInfo.getConnect_popup());
                cp.putInt("key_is_userguide_popup", uidInfo.getUserguide_popup());

                BannerSwitch bannerSwitch = uidInfo.getBanner_switch();
                if (bannerSwitch != null) {
                  // A positive count turns an ad switch on; zero or below turns it off.
                  cp.putBoolean("key_ad_screen", bannerSwitch.getScreen() > 0);
                  cp.putBoolean("key_ad_cut", bannerSwitch.getCut() > 0);
                }

                cp.putString("key_vpn_def_protocol", uidInfo.getProtocol());
                cp.putString("app_useruid", String.valueOf(uid));
                cp.putInt("key_vpn_sign_day_time", uidInfo.getGet_time());
                cp.putInt("key_vpn_loading_popup", uidInfo.getPopup());

                StatisticsManager.getInstance().setUid(String.valueOf(uid));

                // This commit covers the settings above; wealth and trial data commit separately
                // below.
                cp.commit();

                WealthInfo wealth = uidInfo.getWealth();
                if (wealth != null) {
                  String userId = "";
                  if (getAccountInfo() != null) {
                    userId = getAccountInfo().getUserId();
                  }
                  ConfigPrefs.getInstance().putInt(userId + "_key_svip_expire", wealth.getExpire());
                  ConfigPrefs.getInstance()
                          .putInt(userId + "_key_svip_expire_time", wealth.getExpire_time());
                  ConfigPrefs.getInstance().putString(userId + "_key_svip_type", wealth.getSvip_type());
                  ConfigPrefs.getInstance()
                          .putInt(userId + "_key_vip_remain_time", wealth.getRemain_time());
                  ConfigPrefs.getInstance().putInt(userId + "_key_vip_type", wealth.getVip());
                  ConfigPrefs.getInstance().putInt(userId + "_key_vip_expire", wealth.getVip_expire());
                  ConfigPrefs.getInstance()
                          .putInt(userId + "_key_vip_expire_time", wealth.getVip_expire_time());
                  ConfigPrefs.getInstance().commit();
                }

                IsVipTrialInfo buySvipInfo = uidInfo.getTrial();
                if (buySvipInfo != null) {
                  String userId = "";
                  if (getAccountInfo() != null) {
                    userId = getAccountInfo().getUserId();
                  }
                  ConfigPrefs.getInstance().putBoolean(userId + "_key_loaded_svip_expire", true);
                  ConfigPrefs.getInstance().putBoolean(userId + "_key_loaded_svip_ispay",
                          buySvipInfo.getIs_buy() > 0);
                  ConfigPrefs.getInstance().putBoolean(userId + "_key_loaded_is_svip",
                          buySvipInfo.getIs_svip() > 0);
                  ConfigPrefs.getInstance().putBoolean(userId + "_key_loaded_is_buy_trial",
                          buySvipInfo.getIs_buy_trial() > 0);
                  ConfigPrefs.getInstance().putInt(userId + "_key_loaded_trial_day", buySvipInfo.getTrial_day());

                  ConfigPrefs.getInstance().commit();
                }
                // Called before the push scan, so the view is notified before any push callback.
                VpnConnectPresenter.this.view.onUidInfoLoaded();

                List<PushInfo> pushInfos = uidInfo.getPush();
                if (pushInfos != null) {
                  boolean isLogin = false;
                  PushInfo noticePushInfo = null;
                  PushInfo loginPushInfo = null;
                  // When several entries share a type, the last one found wins.
                  for (PushInfo info : pushInfos) {
                    if (PushInfo.TYPE_NOTICE.equals(info.getType())) {
                      noticePushInfo = info;
                    }
                    if (PushInfo.TYPE_LOGIN.equals(info.getType())) {
                      isLogin = true;
                      loginPushInfo = info;
                    }
                  }
                  // A notice push counts only with non-empty content. Otherwise onPairFlags gets
                  // false plus that push's popup flag, if such a push exists.
                  if (noticePushInfo != null && !TextUtils.isEmpty(noticePushInfo.getContent())) {
                    VpnConnectPresenter.this.noticePush = noticePushInfo;
                    VpnConnectPresenter.this.view.onPairFlags(true,
                            noticePushInfo.getPopup() > 0);
                  } else {
                    VpnConnectPresenter.this.view.onPairFlags(false,
                            noticePushInfo != null && noticePushInfo.getPopup() > 0);
                  }
                  if (isLogin) {
                    int loginoutFlag =
                            ConfigPrefs.getInstance().getInt("key_loginout_flag", 0);
                    // Reads as flag == 0 || (flag != 0 && id == flag). The login push is shown
                    // when no flag is stored or when the stored flag equals this push's id. For
                    // example, a stored 0 shows any login push, and a stored 7 shows only a push
                    // with id 7.
                    if (loginoutFlag == 0
                            || loginoutFlag != 0
                            && loginPushInfo.getId()
                            == ConfigPrefs.getInstance().getInt("key_loginout_flag", 0)) {
                      VpnConnectPresenter.this.view.onLoginPush();
                    }
                  }
                }
              }
            } else {
              if (iCode == 400) {
                StatisticsManager.getInstance().onEvent(new ClickReport("error_initialize_httpcode400"));
              } else if (iCode == 500) {
                StatisticsManager.getInstance().onEvent(new ClickReport("error_initialize_httpcode500"));
              } else if (iCode == -999) {
                StatisticsManager.getInstance().onEvent(new ClickReport(
                        "error_initialize_timeout"));
              } else {
                StatisticsManager.getInstance().onEvent(new ClickReport(
                        "error_initialize_httpcode200"));
                StatisticsManager.getInstance().onEvent(new ExceptionReport(mContext,
                        "error_initialize_httpcode200", 0, "", "", "", "", "",
                        strMsg, "1", DeviceUtil2.getDeviceInfo(), ""));
              }

              // Every error code also sets the notice flag to false.
              ConfigPrefs.getInstance().putBoolean("key_notice_flag", false);
              ConfigPrefs.getInstance().commit();
            }
          }
        }
      });
    } catch (Exception ignored) {
    }
  }

  /**
   * Refreshes the wealth fields on code 0. Whenever the view is set, it gets onResultFlag with the
   * reply code and aIsClick, whatever the code.
   */
  public void loadWealthInfo(final boolean aIsClick) {
    try {
      CoreHolder.getInstance().getServiceModule();
      VipApi.getWealthInfo2(new TypedCallback(getPresenter()) {
        @Override
        public void onResult(int iCode, String strMsg, Object o) {
          WealthInfo wealth = (WealthInfo) o;
          if (VpnConnectPresenter.this.view != null) {
            if (iCode == 0) {
              String userId = "";
              if (getAccountInfo() != null) {
                userId = getAccountInfo().getUserId();
              }
              ConfigPrefs.getInstance().putInt(userId + "_key_svip_expire", wealth.getExpire());
              ConfigPrefs.getInstance()
                      .putInt(userId + "_key_svip_expire_time", wealth.getExpire_time());
              ConfigPrefs.getInstance().putString(userId + "_key_svip_type", wealth.getSvip_type());
              ConfigPrefs.getInstance()
                      .putInt(userId + "_key_vip_remain_time", wealth.getRemain_time());
              ConfigPrefs.getInstance().putInt(userId + "_key_vip_type", wealth.getVip());
              ConfigPrefs.getInstance().putInt(userId + "_key_vip_expire", wealth.getVip_expire());
              ConfigPrefs.getInstance()
                      .putInt(userId + "_key_vip_expire_time", wealth.getVip_expire_time());
              ConfigPrefs.getInstance().commit();
            }
            VpnConnectPresenter.this.view.onResultFlag(iCode, aIsClick);
          }
        }
      });
    } catch (Exception ignored) {
    }
  }

  /**
   * Stores trial state on code 0. Unlike the other loaders, it neither checks nor calls the view.
   */
  public void loadVipTrialInfo(boolean isloadwealth) {
    try {
      CoreHolder.getInstance().getServiceModule();
      VipApi.checkSvipTrial(new TypedCallback(getPresenter()) {
        @Override
        public void onResult(int iCode, String strMsg, Object o) {

          IsVipTrialInfo buySvipInfo = (IsVipTrialInfo) o;
          if (iCode == 0) {
            String userId = "";
            if (getAccountInfo() != null) {
              userId = getAccountInfo().getUserId();
            }
            // _key_loaded_svip_expire is set to true on every successful reply. The three keys
            // after it turn positive counts into true.
            ConfigPrefs.getInstance().putBoolean(userId + "_key_loaded_svip_expire", true);
            ConfigPrefs.getInstance()
                    .putBoolean(userId + "_key_loaded_svip_ispay", buySvipInfo.getIs_buy() > 0);
            ConfigPrefs.getInstance()
                    .putBoolean(userId + "_key_loaded_is_svip", buySvipInfo.getIs_svip() > 0);
            ConfigPrefs.getInstance()
                    .putBoolean(userId + "_key_loaded_is_buy_trial", buySvipInfo.getIs_buy_trial() > 0);
            ConfigPrefs.getInstance().putInt(userId + "_key_loaded_trial_day", buySvipInfo.getTrial_day());

            ConfigPrefs.getInstance().commit();
          }

        }
      });
    } catch (Exception ignored) {

    }
  }

  /**
   * Callers treat null as no account and fall back to an empty key prefix.
   */
  public static AccountInfo getAccountInfo() {
    return CoreHolder.getInstance().getAccountModule().getCurrentAccount();
  }

  /**
   * Stores the two region flags and notifies the view only on code 0 with a view set. Other codes
   * are ignored.
   */
  public void loadUseInfo() {
    try {
      CoreHolder.getInstance().getServiceModule();
      VpnConnectApi.checkIsChina(new TypedCallback(getPresenter()) {
        @Override
        public void onResult(int iCode, String strMsg, Object o) {
          UseInfo rsp = (UseInfo) o;
          if (VpnConnectPresenter.this.view != null) {
            if (iCode == 0) {
              Logger.e("getIsChina ..."
                      + rsp.isChina_reduce_white()
                      + ","
                      + rsp.isChina());
              ConfigPrefs.getInstance().putBoolean("key_is_china", rsp.isChina());
              ConfigPrefs.getInstance().putBoolean("key_is_china_p", rsp.isChina_reduce_white());
              ConfigPrefs.getInstance().commit();
              VpnConnectPresenter.this.view.onUseInfoLoaded();
            }
          }
        }
      });
    } catch (Exception ignored) {
    }
  }

  /**
   * Sends a stop notice for an event id; the reply is only logged, and only when a view is set.
   */
  public void requestVpnServerStop(boolean is_new_center,
                                   long eventid,
                                   String code,
                                   int area, String name) {
    try {
      Logger.e("getVpnServerStopInfo is start...eventid:" + eventid);
      CoreHolder.getInstance().getServiceModule();
      VpnConnectApi.getServerConnectStopInfo2(is_new_center, eventid,
              code, area, name,
              new TypedCallback(getPresenter()) {
                @Override
                public void onResult(int iCode, String strMsg, Object o) {
                  if (VpnConnectPresenter.this.view != null) {
                    if (iCode == 0) {
                      Logger.e("getVpnServerStopInfo is ok...eventid:" + eventid);
                    } else {
                      Logger.e("getVpnServerStopInfo is err...eventid:" + eventid);
                    }
                  }
                }
              });
    } catch (Exception ignored) {
    }
  }

  /**
   * Keeps a most-recent-first list of up to three servers as JSON under key. An entry with the
   * same id is moved to the front, and a new entry evicts the third when three are present. For
   * example, [A,B,C] plus D gives [D,A,B], and [A,B,C] plus B gives [B,A,C].
   */
  public void saveRecentServer(String key, VpnServerItemInfo server) {
    final String json = ConfigPrefs.getInstance().getString(key, "");
    String serverJson;
    if (!TextUtils.isEmpty(json)) {
      Type datatype = new TypeToken<List<VpnServerItemInfo>>() {
      }.getType();
      List<VpnServerItemInfo> serverItemInfos = new Gson().fromJson(json, datatype);

      boolean isHave = false;
      // Ends at the matching index after the break; it is used only when isHave is true.
      int i = -1;
      for (VpnServerItemInfo serverItemInfo : serverItemInfos) {
        i++;
        if (serverItemInfo.getId() == server.getId()) {
          isHave = true;
          break;
        }
      }
      if (isHave) {
        serverItemInfos.remove(i);
      } else {
        if (serverItemInfos.size() >= 3) {
          serverItemInfos.remove(2);
        }
      }
      serverItemInfos.add(0, server);
      serverJson = new Gson().toJson(serverItemInfos);
    } else {
      List<VpnServerItemInfo> serverItemInfos = new ArrayList<>();
      serverItemInfos.add(server);
      serverJson = new Gson().toJson(serverItemInfos);
    }
    ConfigPrefs.getInstance().putString(key, serverJson);
    ConfigPrefs.getInstance().commit();
  }
}
