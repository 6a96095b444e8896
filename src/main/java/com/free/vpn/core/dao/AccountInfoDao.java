/*
 * Maps AccountInfo entities to a SQLite table keyed by the USER_NAME text column, through
 * greenDAO's AbstractDao, and creates an index on USER_ID with the table. The bindValues overloads
 * write seven fields into parameters 1–7; the readEntity overloads read columns 0–6 in the same
 * order as Properties and the DDL. The _ID column is an ordinary nullable integer, not the row
 * key. The session passed to the constructor is stored and handed to each entity greenDAO
 * attaches.
 */
package com.free.vpn.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.free.vpn.core.dao.model.AccountInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AccountInfoDao extends AbstractDao<AccountInfo, String> {

    /**
     * Static and not final; both the table name and the index name built in createTable take the
     * value current at the time of the call.
     */
    public static String TABLENAME = "ACCOUNT_INFO";

    /**
     * Properties of entity AccountInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property userName = new Property(0, String.class, "userName", true, "USER_NAME");
        /**
         * Maps to the _ID column but is not the key; the primary key is USER_NAME.
         */
        public final static Property rowId = new Property(1, Long.class, "_id", false, "_ID");
        public final static Property userId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property nickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property userEmail = new Property(4, String.class, "userEmail", false, "USER_EMAIL");
        public final static Property lastModifyTime = new Property(5, Long.class, "lastModifyTime", false, "LAST_MODIFY_TIME");
        public final static Property iIdentityFlag = new Property(6, Long.class, "iIdentityFlag", false, "I_IDENTITY_FLAG");
    }

    /**
     * Kept only so attachEntity can pass it to each attached entity.
     */
    private DaoSession daoSession;


    public AccountInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table and its USER_ID index.
     * Always uses IF NOT EXISTS; ifNotExists is not consulted.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        if (!TextUtils.isEmpty(TABLENAME)) {
            AccountInfoDao.TABLENAME = TABLENAME;
        }
        // USER_NAME is TEXT PRIMARY KEY NOT NULL, so an entity whose user name is null, and is
        // therefore bound as NULL, fails on insert.
        String tableDdl = "CREATE TABLE IF NOT EXISTS \"" + TABLENAME + "\" ("
                + "\"USER_NAME\" TEXT PRIMARY KEY NOT NULL ,"
                + "\"_ID\" INTEGER,"
                + "\"USER_ID\" TEXT,"
                + "\"NICK_NAME\" TEXT,"
                + "\"USER_EMAIL\" TEXT,"
                + "\"LAST_MODIFY_TIME\" INTEGER,"
                + "\"I_IDENTITY_FLAG\" INTEGER"
                + ");";
        if (!TextUtils.isEmpty(tableDdl)) {
            db.execSQL(tableDdl);
        }
        // The index name ends with the table name; with ACCOUNT_INFO it is
        // IDX_ACCOUNT_INFO_USER_ID_ACCOUNT_INFO, so tables with different names get different
        // index names. Brackets are SQLite identifier quoting.
        String createJob = "CREATE INDEX IF NOT EXISTS [" + "IDX_ACCOUNT_INFO_USER_ID_" + TABLENAME + "] ON [" + TABLENAME + "] (\"USER_ID\");";
        if (!TextUtils.isEmpty(createJob)) {
            db.execSQL(createJob);
        }
    }

    /**
     * Binds seven parameters in column order; a null statement or entity leaves the statement as
     * it was.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, AccountInfo o) {
        AccountInfo entity = (AccountInfo) o;
        if (stmt != null && entity != null) {
            // Clears values from an earlier use of the statement, so a null field ends up as SQL
            // NULL instead of an old value.
            stmt.clearBindings();

            String userName = entity.getUserName();
            if (userName != null) {
                stmt.bindString(1, userName);
            }
 
            // _id is bound like any other column; leaving it null stores NULL rather than a
            // generated id.
            Long rowId = entity.get_id();
            if (rowId != null) {
                stmt.bindLong(2, rowId);
            }
 
            String userId = entity.getUserId();
            if (userId != null) {
                stmt.bindString(3, userId);
            }
 
            String nickName = entity.getNickName();
            if (nickName != null) {
                stmt.bindString(4, nickName);
            }
 
            String userEmail = entity.getUserEmail();
            if (userEmail != null) {
                stmt.bindString(5, userEmail);
            }
 
            Long lastModifyTime = entity.getLastModifyTime();
            if (lastModifyTime != null) {
                stmt.bindLong(6, lastModifyTime);
            }
 
            Long iIdentityFlag = entity.getIIdentityFlag();
            if (iIdentityFlag != null) {
                stmt.bindLong(7, iIdentityFlag);
            }
        }
    }

    /**
     * Same mapping as the SQLiteStatement overload; both must keep the same indexes.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, AccountInfo o) {
        AccountInfo entity = (AccountInfo) o;
        if (stmt != null && entity != null) {
            stmt.clearBindings();

            String userName = entity.getUserName();
            if (userName != null) {
                stmt.bindString(1, userName);
            }
 
            Long rowId = entity.get_id();
            if (rowId != null) {
                stmt.bindLong(2, rowId);
            }
 
            String userId = entity.getUserId();
            if (userId != null) {
                stmt.bindString(3, userId);
            }
 
            String nickName = entity.getNickName();
            if (nickName != null) {
                stmt.bindString(4, nickName);
            }
 
            String userEmail = entity.getUserEmail();
            if (userEmail != null) {
                stmt.bindString(5, userEmail);
            }
 
            Long lastModifyTime = entity.getLastModifyTime();
            if (lastModifyTime != null) {
                stmt.bindLong(6, lastModifyTime);
            }
 
            Long iIdentityFlag = entity.getIIdentityFlag();
            if (iIdentityFlag != null) {
                stmt.bindLong(7, iIdentityFlag);
            }
        }
    }

    /** Columns are read from index 0; offset is not applied. */
    @Override
    public final String readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null: cursor.getString(0);
    }

    /** @inheritdoc */
    @Override
    public final String updateKeyAfterInsert(AccountInfo o, long rowId) {
        // The SQLite row id is not copied into _id; the key returned is the user name.
        return ((AccountInfo) o).getUserName();
    }

    /** @inheritdoc */
    @Override
    public final String getKey(AccountInfo o) {
        // Returns null for a null entity.
        AccountInfo entity = (AccountInfo) o;
        if (entity != null) {
            return entity.getUserName();
        } else {
            return null;
        }
    }

    /**
     * Runs for entities greenDAO attaches after a load or insert: super registers the entity with
     * this DAO, and the entity then receives the stored session.
     */
    @Override
    public final void attachEntity(AccountInfo o) {
        AccountInfo entity = (AccountInfo) o;
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override 
    public final AccountInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow AccountInfo's constructor order; isNull checks keep NULL columns as
        // null instead of 0.
        AccountInfo entity = new AccountInfo( //
            cursor.isNull(0) ? null: cursor.getString(0), // userName
            cursor.isNull(1) ? null: cursor.getLong(1), // _id
            cursor.isNull(2) ? null: cursor.getString(2), // userId
            cursor.isNull(3) ? null: cursor.getString(3), // nickName
            cursor.isNull(4) ? null: cursor.getString(4), // userEmail
            cursor.isNull(5) ? null: cursor.getLong(5), // lastModifyTime
            cursor.isNull(6) ? null: cursor.getLong(6) // iIdentityFlag
        );
        return entity;
    }
     
    @Override 
    public final void readEntity(Cursor cursor, AccountInfo o, int offset) {
        // Overwrites all seven fields, key included, from the current cursor row.
        AccountInfo entity = (AccountInfo) o;
        entity.setUserName(cursor.isNull(0) ? null: cursor.getString(0));
        entity.set_id(cursor.isNull(1) ? null: cursor.getLong(1));
        entity.setUserId(cursor.isNull(2) ? null: cursor.getString(2));
        entity.setNickName(cursor.isNull(3) ? null: cursor.getString(3));
        entity.setUserEmail(cursor.isNull(4) ? null: cursor.getString(4));
        entity.setLastModifyTime(cursor.isNull(5) ? null: cursor.getLong(5));
        entity.setIIdentityFlag(cursor.isNull(6) ? null: cursor.getLong(6));
     }

    @Override
    protected final boolean hasKey(AccountInfo entity) {
        // greenDAO's save() uses this to pick update for an entity with a user name and insert for
        // one without.
        return entity.getUserName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
