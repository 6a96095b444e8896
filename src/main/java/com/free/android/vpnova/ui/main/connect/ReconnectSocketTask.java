/*
 * Background task that reopens the control websocket. It reuses the client, request and listener
 * the presenter already holds, so ValidityTestTask must have built them first. Both handshake
 * flags are cleared first so that the listener's next callbacks start a fresh handshake. Any
 * exception from newWebSocket is dropped.
 */
package com.free.android.vpnova.ui.main.connect;

import com.free.vpn.core.task.ReportTask;

public final class ReconnectSocketTask extends ReportTask {

  final VpnConnectPresenter presenter;

  public ReconnectSocketTask(VpnConnectPresenter presenter) {
    this.presenter = presenter;
  }

  @Override public Object doInBackground(Object o) {
    Long result = 0L;
    presenter.socketOpened = false;
    presenter.handshakeOk = false;
    try {
      presenter.webSocket = presenter.okHttpClient.newWebSocket(presenter.socketRequest, presenter.socketListener);
    } catch (Exception ignore) {
    }
    return result;
  }

  @Override public void onPostExecute(Object o) {

  }
}
