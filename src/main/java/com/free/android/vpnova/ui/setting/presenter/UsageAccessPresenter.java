/*
 * Holds the listener and Context that AppListLoadTask uses to build and deliver the app list, and
 * provides a static check of whether this app has been granted usage access.
 */
package com.free.android.vpnova.ui.setting.presenter;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.free.android.vpnova.ui.setting.contract.AppListView;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher;

/**
 * 查找并展示应用列表presenter
 */
public final class UsageAccessPresenter extends ActivityLifecycleDispatcher implements AppListView {
    // 接口回调
    public AppListViewListener listener;
    // activity上下文
    public Context mContext;

    public UsageAccessPresenter(AppListViewListener listener, Context context) {
        this.listener = listener;
        this.mContext = context;
    }

    /**
     * 判断是否获取到了使用情况访问权限
     *
     * @param aty
     * @return true已授权, false 没有授权
     */
    public static boolean hasUsageStatsPermission(Context aty) {
        // Below KITKAT no check is made, and the method reports no access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                PackageManager packageManager = aty.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(aty.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) aty.getSystemService(Context.APP_OPS_SERVICE);
                // The mode is checked for this app's own uid and package name, both looked up
                // through the PackageManager.
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
                // Only MODE_ALLOWED counts; any other mode, such as MODE_DEFAULT or MODE_IGNORED,
                // returns false.
                return (mode == AppOpsManager.MODE_ALLOWED);

            } catch (Exception e) {
                // Any failure, such as the package lookup throwing, is treated as no access.
                return false;
            }
        } else {
            return false;
        }
    }
}
