package com.free.android.vpnova.ui.setting.contract;

import com.free.android.vpnova.ui.setting.model.VpnAppInfo;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;

import java.util.List;

/**
 * 应用列表
 */
public interface AppListView extends ActivityLifecycle{
    /* 回调抽象 */
    public interface AppListViewListener {

        /**
         * 获取应用列表成功的回调
         *
         * @param apps  应用列表
         * @param scrolling
         */
        void onAppsLoaded(List<VpnAppInfo> apps,boolean scrolling);
    }
}
