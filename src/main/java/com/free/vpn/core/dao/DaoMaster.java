/*
 * Sets up the greenDAO schema for eight entity tables and opens sessions over it. DevOpenHelper,
 * through OpenHelper, opens the SQLite file at schemaVersion. On a fresh file, onCreate calls
 * createAllTables. On an older file, onUpgrade hands the version range to SqlMigrator. A DaoMaster
 * built on the opened database registers the same eight DAO classes, and each newSession call
 * passes their configs to a new DaoSession.
 */
package com.free.vpn.core.dao;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.free.vpn.core.dao.helper.CorruptionHandler;
import com.free.vpn.core.dao.helper.DatabaseTables;
import com.free.vpn.core.dao.helper.SqlMigrator;
import com.syvitia.util.Logger;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
*/
public final class DaoMaster extends AbstractDaoMaster {
    /**
     * Set to 3 by the static block below. The helper stores this number in the file, and the
     * master passes it to greenDAO, so both agree on the schema version.
     */
    public static final int schemaVersion;

    static {
        // reading the table definitions initializes DatabaseTables first
        String[][] tableDefinitions = DatabaseTables.tableStatements;
        schemaVersion = 3;
    }

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO builds its statement with IF NOT EXISTS, so on a database that already holds
        // some of these tables only the missing ones are added.
        AccountInfoDao.createTable(db, true);
        AccountHelpInfoDao.createTable(db, true);
        UserInfoDao.createTable(db, true);
        WebSiteInfoDao.createTable(db, true);
        WebSiteTypeDao.createTable(db, true);
        VideoInfoDao.createTable(db, true);
        PayOrderInfoDao.createTable(db, true);
        ReportEventInfoDao.createTable(db, true);
    }
    
    /**
     * Both constructors ignore the factory and version arguments and open at schemaVersion;
     * onUpgrade is left to the subclass.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, null, schemaVersion);
        }

        /**
         * Uses the API 11 SQLiteOpenHelper constructor so that CorruptionHandler receives reports
         * of a corrupt database file.
         */
        @TargetApi(11)
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, null, schemaVersion, new CorruptionHandler());
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate runs only when the file has no version yet, so every table is created in
            // one pass; the raw SQLiteDatabase is wrapped for greenDAO's Database interface.
            Logger.ef("DaoMasterSys: version = " + schemaVersion);
            createAllTables(new StandardDatabase(db), true);
        }
    }
    
    public static final class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, null);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // Goes through the four-argument OpenHelper constructor, so this helper also installs
            // CorruptionHandler; the version passed is not used there.
            super(context, name, null, 11);
        }
        
        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.e("DaoMasterSys: Upgrading from version " + oldVersion + " to " + newVersion);
            // Runs the statements for the steps from oldVersion to newVersion, e.g. 1 to 3,
            // against the table definitions. Any exception is logged and swallowed, so onUpgrade
            // returns normally and SQLiteOpenHelper still records newVersion.
            try {
                String[][] TABLE_DEF = DatabaseTables.tableStatements;
                SqlMigrator.executeSqlRange(db, oldVersion, newVersion, TABLE_DEF);
            } catch (Exception e) {
                Logger.e("jdoe : onUpgradeSystem , " + e.getMessage());
            }
        }
        
        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper's default onDowngrade throws SQLiteException, so opening a file
            // whose version is above schemaVersion fails here.
            super.onDowngrade(db, oldVersion, newVersion);
            Logger.e("DaoMasterSys: onDowngrade oldVersion = " + oldVersion + " to newVersion = " + newVersion);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    /**
     * Each registerDaoClass builds that DAO's DaoConfig into daoConfigMap. DaoSession looks up all
     * eight, so dropping one here makes its lookup return null and the session constructor fail.
     */
    private DaoMaster(Database db) {
        super(db, schemaVersion);
        super.registerDaoClass(AccountInfoDao.class);
        super.registerDaoClass(AccountHelpInfoDao.class);
        super.registerDaoClass(UserInfoDao.class);
        super.registerDaoClass(WebSiteInfoDao.class);
        super.registerDaoClass(WebSiteTypeDao.class);
        super.registerDaoClass(VideoInfoDao.class);
        super.registerDaoClass(PayOrderInfoDao.class);
        super.registerDaoClass(ReportEventInfoDao.class);
    }
    
    /**
     * Session scope caches loaded entities by key, so two loads of the same row in one session
     * return the same object.
     */
    public final DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public final DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    @Override
    public final void registerDaoClass(Class<? extends AbstractDao<?, ?>> daoClass) {
        super.registerDaoClass(daoClass);
    }
}
