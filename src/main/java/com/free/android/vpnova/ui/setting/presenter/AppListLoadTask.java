/*
 * Builds, off the main thread, a list of launchable apps and hands it to the UsageAccessPresenter
 * listener. doInBackground collects installed packages that have a launcher activity, leaving out
 * this app and the excluded packages. It marks each one open or closed from a JSON map saved in
 * ConfigPrefs, then orders the result as header, open apps, closed apps. onPostExecute delivers
 * the list with scrolling set to false.
 */
package com.free.android.vpnova.ui.setting.presenter;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.free.android.vpnova.ui.setting.model.VpnAppInfo;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.task.ReportTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.app.common.AppConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 展示app列表的异步任务
 */
public final class AppListLoadTask extends ReportTask {
    final UsageAccessPresenter presenter;
    final int type;
    /**
     * Items placed before all apps; this must not be null, since it is passed to addAll.
     */
    final List header;

    /**
     * @param presenter     要异步的上下文等信息
     * @param type          查询是应用列表分离隧道还是自动链接列表
     * @param adapterHeader 置于列表最前面的项
     */
    public AppListLoadTask(UsageAccessPresenter presenter, int type, List adapterHeader) {
        this.presenter = presenter;
        this.type = type;
        this.header = adapterHeader;
    }

    @Override
    public final void onPostExecute(Object o) {
        List<VpnAppInfo> appInfos = (List<VpnAppInfo>) o;
        // If the listener was cleared while loading, the result is dropped.
        if (presenter.listener != null) {
            presenter.listener.onAppsLoaded(appInfos, false);
        }
    }

    @Override
    public final Object doInBackground(Object o) {
        // The task argument is ignored; all input comes from the fields.
        return loadApps(null);
    }

    /**
     * 筛选带启动入口且不属于本应用、不在排除列表中的应用
     * 判断type是分离隧道还是自动链接列表,更改开启状态
     * 将开启与关闭的两部分数据合并
     *
     * @return 需要展示的数据
     */
    private List<VpnAppInfo> loadApps(Void v) {
        /* 获得查询类 */
        PackageManager pm = presenter.mContext.getPackageManager();
        /* 获得所有的系统安装包信息 */
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        /*创建taskinfo列表*/
        List<VpnAppInfo> tempList = new ArrayList<>();
        /*查询带启动入口的应用*/
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchers = presenter.mContext.getPackageManager().queryIntentActivities(mainIntent, 0);
        Set<String> lanuncherPkgs = new HashSet<>();
        // 排除的列表
        Map<String, String> exceptionMap = new HashMap<>();
        // Only the keys are looked up, so the map serves as a set of excluded package names.
        for (String exception : AppConstants.EXCLUDED_PACKAGES) {
            exceptionMap.put(exception, exception);
        }
        for (ResolveInfo info : launchers) {
            // Launcher activities are resolved one per activity, so a package can appear several
            // times; the set keeps a single entry for it.
            if (!info.activityInfo.packageName.equals(presenter.mContext.getPackageName())
                    && !exceptionMap.containsKey(info.activityInfo.packageName)) {
                lanuncherPkgs.add(info.activityInfo.packageName);
            }
        }

        /*循环遍历完成taskinfo的装载*/
        for (ApplicationInfo packageInfo : packages) {
            // 只保留带启动入口的应用
            if (lanuncherPkgs.contains(packageInfo.packageName)) {
                VpnAppInfo taskInfo = new VpnAppInfo();
                taskInfo.setPackageName(packageInfo.packageName);
                taskInfo.setIcon(packageInfo.loadIcon(pm));
                taskInfo.setType(3);
                taskInfo.setAppName(pm.getApplicationLabel(packageInfo).toString());
                tempList.add(taskInfo);
            }
        }
        // For type 2 the stored map lists closed apps, so an app is open unless it is found; for
        // any other type the stored map lists open apps.
        if (type == 2) {/*连网列表*/
            /*获得存储展示的列表*/
            String enable_connect_data = ConfigPrefs.getInstance().getString("key_enable_connect_data", "");
            Map<String, String> map = new HashMap<>();
            try {
                Type resultType = new TypeToken<Map<String, String>>() {
                }.getType();
                Gson gson = new Gson();
                // An empty stored string yields null, which is handled below; malformed JSON
                // throws, is swallowed, and leaves the empty map, so every app ends up open.
                map = gson.fromJson(enable_connect_data, resultType);
            } catch (Exception e) {
            }
            // Sorting before the split keeps the open group and the closed group each in
            // VpnAppInfo's natural order.
            Collections.sort(tempList);
            if (map == null) {
                map = new HashMap<>();
            }
            boolean has;
            /*循环数据,包名在未连网列表中则关闭,否则开启*/
            for (VpnAppInfo taskInfo : tempList) {
                has = false;
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    /* 未连网中是否有该包名*/
                    if (entry.getValue().equals(taskInfo.getPackageName())) {
                        has = true;
                        taskInfo.setOpen(false);
                        break;
                    }
                }
                if (!has) {
                    taskInfo.setOpen(true);
                }
            }
        } else {
            /*创建自动链接列表*/
            Map<String, String> map = new HashMap<>();
            /*赋值自动链接列表数据*/
            String auto_connect_data = ConfigPrefs.getInstance().getString("key_auto_connect_data_at", "");
            try {
                Type resultType = new TypeToken<Map<String, String>>() {
                }.getType();
                Gson gson = new Gson();
                // On an empty or malformed string no app matches, so every app ends up closed.
                map = gson.fromJson(auto_connect_data, resultType);
            } catch (Exception e) {
            }

            boolean has;
            Collections.sort(tempList);
            /*自动链接列表为空则新建列表*/
            if (map == null) {
                map = new HashMap<>();
            }
            /*循环当前展示应用,若自动链接列表中有该包名,则当前为开启状态,否则为关闭状态*/
            for (VpnAppInfo taskInfo : tempList) {
                has = false;
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (entry.getValue().equals(taskInfo.getPackageName())) {
                        has = true;
                        taskInfo.setOpen(true);
                        break;
                    }
                }
                if (!has) {
                    taskInfo.setOpen(false);
                }
            }
        }
        // 按开启状态拆分
        List<VpnAppInfo> infos_open = new ArrayList<>();
        List<VpnAppInfo> infos_close = new ArrayList<>();
        List<VpnAppInfo> tempAll = new ArrayList<>();
        /* 查询开启和关闭 */
        for (VpnAppInfo taskInfo : tempList) {
            if (taskInfo.getOpen()) {
                infos_open.add(taskInfo);
            } else {
                infos_close.add(taskInfo);
            }
        }
        /*合并展示的列表*/
        tempAll.addAll(infos_close);
        // Closed apps go in first, then the open apps and the header are each inserted at index 0;
        // for example, header [H], open [A, C] and closed [B] give [H, A, C, B].
        tempAll.addAll(0, infos_open);
        tempAll.addAll(0, header);
        return tempAll;
    }
}
