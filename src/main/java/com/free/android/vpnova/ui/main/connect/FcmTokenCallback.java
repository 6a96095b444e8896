/*
 * Handles the reply to a token update request. When the presenter still has a view and the code is
 * 0, it writes key_fcm_token_update as true to ConfigPrefs and commits it.
 */
package com.free.android.vpnova.ui.main.connect;

import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.syvitia.framework.task.manager.impl.CallbackManager;

public final class FcmTokenCallback extends TypedCallback {

  final VpnConnectPresenter presenter;

  public FcmTokenCallback(VpnConnectPresenter presenter,
                          CallbackManager owner) {
    super(owner);
    this.presenter = presenter;
  }

  @Override
  public void onResult(int iCode, String strMsg, Object o) {
    // A non-zero code or a cleared view leaves the stored flag untouched.
    if (this.presenter.view != null && iCode == 0) {
      ConfigPrefs.getInstance().putBoolean("key_fcm_token_update", true);
      ConfigPrefs.getInstance().commit();
    }
  }
}
