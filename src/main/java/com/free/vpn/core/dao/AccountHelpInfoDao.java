/*
 * Maps AccountHelpInfo entities to rows of a SQLite table keyed by the USER_NAME text column,
 * through greenDAO's AbstractDao. The two bindValues overloads write entity fields into statement
 * parameters 1–6, and the two readEntity overloads read them back from cursor columns 0–5.
 * Parameters and columns follow the Properties ordinals and the column order in createTable, so
 * all four places must change together. The key is the user name itself, so getKey and
 * updateKeyAfterInsert return it rather than the SQLite row id. update2 runs an update in a
 * session transaction, then clears the identity caches so later loads read rows from the database.
 */
package com.free.vpn.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.free.vpn.core.dao.model.AccountHelpInfo;
import com.syvitia.util.Logger;

import java.util.concurrent.Callable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AccountHelpInfoDao extends AbstractDao<AccountHelpInfo, String> {

    /**
     * Static and not final, so any code can change it; createTable builds its DDL from the value
     * held at the time of the call.
     */
    public static String TABLENAME = "ACCOUNT_HELP_INFO";

    /**
     * Properties of entity AccountHelpInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0–5 equal the cursor column indexes read by readEntity and are one less than
         * the parameter indexes bound by bindValues; the true argument marks userName as the only
         * primary-key property.
         */
        public final static Property userName = new Property(0, String.class, "userName", true, "USER_NAME");
        public final static Property sessionKey = new Property(1, String.class, "sessionKey", false, "SESSION_KEY");
        public final static Property userId = new Property(2, Long.class, "userId", false, "USER_ID");
        public final static Property accountName = new Property(3, String.class, "accountName", false, "ACCOUNT_NAME");
        public final static Property userPwd = new Property(4, String.class, "userPwd", false, "USER_PWD");
        public final static Property isLastLogin = new Property(5, Integer.class, "isLastLogin", false, "IS_LAST_LOGIN");
    }


    public AccountHelpInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table. Always uses IF NOT EXISTS; ifNotExists is not consulted.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        if (!TextUtils.isEmpty(TABLENAME)) {
            AccountHelpInfoDao.TABLENAME = TABLENAME;
        }
        // Because bindValues leaves a null field unbound after clearBindings, that parameter is
        // SQL NULL; for USER_NAME this breaks NOT NULL, so an entity without a user name cannot be
        // inserted.
        String tableDdl = "CREATE TABLE IF NOT EXISTS \"" + TABLENAME + "\" ("
                + "\"USER_NAME\" TEXT PRIMARY KEY NOT NULL ,"
                + "\"SESSION_KEY\" TEXT,"
                + "\"USER_ID\" INTEGER,"
                + "\"ACCOUNT_NAME\" TEXT,"
                + "\"USER_PWD\" TEXT,"
                + "\"IS_LAST_LOGIN\" INTEGER"
                + ");";
        if (!TextUtils.isEmpty(tableDdl)) {
            db.execSQL(tableDdl);
        }
    }

    /**
     * Binds in column order; a null statement or null entity leaves the statement as it was.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, AccountHelpInfo o) {
        AccountHelpInfo entity = (AccountHelpInfo) o;
        if (stmt != null && entity != null) {
            // The statement can be reused for several entities, so without clearing, a null field
            // would keep the value bound for the previous entity.
            stmt.clearBindings();

            String userName = entity.getUserName();
            if (userName != null) {
                stmt.bindString(1, userName);
            }

            String sessionKey = entity.getSessionKey();
            if (sessionKey != null) {
                stmt.bindString(2, sessionKey);
            }

            Long userId = entity.getUserId();
            if (userId != null) {
                stmt.bindLong(3, userId);
            }

            String accountName = entity.getAccountName();
            if (accountName != null) {
                stmt.bindString(4, accountName);
            }

            String userPwd = entity.getUserPwd();
            if (userPwd != null) {
                stmt.bindString(5, userPwd);
            }

            Integer isLastLogin = entity.getIsLastLogin();
            if (isLastLogin != null) {
                // The Integer is unboxed and widened to long, the only integer type the statement
                // binds.
                stmt.bindLong(6, isLastLogin);
            }
        }
    }

    /**
     * Same mapping as the SQLiteStatement overload, for greenDAO's statement wrapper; the two must
     * bind identical indexes.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, AccountHelpInfo o) {
        AccountHelpInfo entity = (AccountHelpInfo) o;
        if (stmt != null && entity != null) {
            stmt.clearBindings();

            String userName = entity.getUserName();
            if (userName != null) {
                stmt.bindString(1, userName);
            }

            String sessionKey = entity.getSessionKey();
            if (sessionKey != null) {
                stmt.bindString(2, sessionKey);
            }

            Long userId = entity.getUserId();
            if (userId != null) {
                stmt.bindLong(3, userId);
            }

            String accountName = entity.getAccountName();
            if (accountName != null) {
                stmt.bindString(4, accountName);
            }

            String userPwd = entity.getUserPwd();
            if (userPwd != null) {
                stmt.bindString(5, userPwd);
            }

            Integer isLastLogin = entity.getIsLastLogin();
            if (isLastLogin != null) {
                stmt.bindLong(6, isLastLogin);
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
    public final String updateKeyAfterInsert(AccountHelpInfo o, long rowId) {
        // rowId is ignored: the key is the text user name, not the SQLite row id.
        return ((AccountHelpInfo) o).getUserName();
    }

    /** @inheritdoc */
    @Override
    public final String getKey(AccountHelpInfo o) {
        // Returns null for a null entity instead of throwing.
        AccountHelpInfo entity = (AccountHelpInfo) o;
        if (entity != null) {
            return entity.getUserName();
        } else {
            return null;
        }
    }

    @Override 
    public final AccountHelpInfo readEntity(Cursor cursor, int offset) {
        // Arguments must follow AccountHelpInfo's constructor order; the isNull checks keep SQL
        // NULL as null, since without them a NULL USER_ID would read as 0.
        AccountHelpInfo entity = new AccountHelpInfo( //
            cursor.isNull(0) ? null: cursor.getString(0), // userName
            cursor.isNull(1) ? null: cursor.getString(1), // sessionKey
            cursor.isNull(2) ? null: cursor.getLong(2), // userId
            cursor.isNull(3) ? null: cursor.getString(3), // accountName
            cursor.isNull(4) ? null: cursor.getString(4), // userPwd
            cursor.isNull(5) ? null: cursor.getInt(5) // isLastLogin
        );
        return entity;
    }
     
    @Override 
    public final void readEntity(Cursor cursor, AccountHelpInfo o, int offset) {
        // Overwrites every field of the given entity, key included, from the current cursor row.
        AccountHelpInfo entity = (AccountHelpInfo) o;
        entity.setUserName(cursor.isNull(0) ? null: cursor.getString(0));
        entity.setSessionKey(cursor.isNull(1) ? null: cursor.getString(1));
        entity.setUserId(cursor.isNull(2) ? null: cursor.getLong(2));
        entity.setAccountName(cursor.isNull(3) ? null: cursor.getString(3));
        entity.setUserPwd(cursor.isNull(4) ? null: cursor.getString(4));
        entity.setIsLastLogin(cursor.isNull(5) ? null: cursor.getInt(5));
     }

	/**
	 * Writes the given values to every row of the table inside a transaction;
	 * where and whereArgs are not applied. Returns 0 when the update fails.
	 */
	public final int update2(final ContentValues values, String where,
			String[] whereArgs) {

		int result = 0;
		try {
			// callInTx runs the call in a transaction; any exception thrown inside, including one
			// from the cast or the update, reaches the catch below and leaves result at 0.
			result = getSession().callInTx(new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					// A raw database that is not a SQLiteDatabase makes this cast throw, which
					// ends in the catch with result 0.
					final SQLiteDatabase db = (SQLiteDatabase)getDatabase().getRawDatabase();
					String tablename = getTablename();				
					// update returns the count of changed rows; with three rows in the table the
					// method returns 3.
					return db.update(tablename, values, null, null);
				}
			});
		} catch (Exception e) {
			// The log tag and text use the static TABLENAME, which may differ from the name getTablename()
			// returned inside the call.
			Logger.e(TABLENAME, "updateException '" + TABLENAME + "' e.getMessage = " + e.getMessage());
		}
		// identityScope and identityScopeLong are cleared both when the update succeeds and when it throws.
		if (identityScope != null) {
			identityScope.clear();
		}
		if (identityScopeLong != null) {
			identityScopeLong.clear();
		}
		// 0 means either failure or an empty table; the caller cannot tell which.
		return result;
	}

    @Override
    protected final boolean hasKey(AccountHelpInfo entity) {
        // greenDAO's save() uses this to choose update for an entity with a user name and insert
        // for one without.
        return entity.getUserName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
