/*
 * Opens the app's writable SQLite database "link_sys.db" on attach and builds the DAO master and
 * session from it, which other modules reach through the public daoSession field. Opening failures
 * are retried through a shared counter.
 */
package com.free.vpn.core.module.system;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.free.vpn.core.SystemCoreServices;
import com.free.vpn.core.dao.DaoMaster;
import com.free.vpn.core.dao.DaoSession;
import com.free.vpn.core.module.BaseModule;
import com.syvitia.util.AdConfig;
import com.syvitia.util.Logger;
import com.syvitia.util.NetworkUtil;

import org.greenrobot.greendao.query.QueryBuilder;

public class DbModule extends BaseModule {

    /**
     * Counts the remaining retries over the module's whole life; it is never reset.
     */
    public int openRetries = 10;

    public SQLiteDatabase database;
    public DaoMaster      daoMaster;
    public DaoSession daoSession;

    public static String getDatabaseDir(Context context) {
        // The app's own data directory, e.g. "/data/user/0/com.example.app/databases/" (for the
        // first user the same directory as "/data/data/com.example.app/databases/").
        return context.getApplicationInfo().dataDir + "/databases/";
    }

    @Override
    public final void attach(SystemCoreServices app) {
        super.attach(app);
        String dbPath = getDatabaseDir(mContext) + "link_sys.db";
        if (NetworkUtil.isTestServer()) {
            openDatabase(new DaoMaster.DevOpenHelper(mContext, dbPath, null, 11));
        } else {
            openDatabase(new DaoMaster.DevOpenHelper(mContext, dbPath, null));
        }
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
        // SQL text and bound values are logged by greenDAO only in non-release builds.
        QueryBuilder.LOG_SQL = !AdConfig.isRelease;
        QueryBuilder.LOG_VALUES = !AdConfig.isRelease;
        Logger.log("GameTalk, DbModule init");
    }

    // retries recursively until openRetries is used up
    private void openDatabase(DaoMaster.DevOpenHelper helper){
        try {
            database = helper.getWritableDatabase();
        } catch (Throwable e) {
            // Post-decrement: starting from 10, the values 10 down to 1 pass, so at most 10
            // retries follow the first failure, 11 attempts in all.
            if (openRetries-- > 0) {
                openDatabase(helper);
            }
            // Runs for each failed attempt after any nested retry returns, so a failure that a
            // later retry recovers is still logged.
            Logger.e("DbModule", "openSysDatabase DaoMasterSys Throwable : " + e.getMessage());
        }
    }

}
