/*
 * Maps UserInfo entities to USER_INFO for greenDAO, keyed by the text column USER_NAME rather than
 * by a row id. createTable creates the table and two indexes. bindValues writes the five fields to
 * placeholders 1 to 5 in column order, and the readEntity methods read cursor columns 0 to 4 back.
 * Because the key is a string that the entity supplies itself, updateKeyAfterInsert leaves the
 * entity as it is and returns its user name.
 */
package com.free.vpn.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.free.vpn.core.dao.model.UserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_INFO".
*/
public class UserInfoDao extends AbstractDao<UserInfo, String> {

    public static String TABLENAME = "USER_INFO";

     public UserInfoDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}
    
    /**
	 * 若需要，请使用此方法创建表
	 */
    public static void createTable(Database db, boolean ifNotExists){
        String ntable = TABLENAME;
        if(!TextUtils.isEmpty(ntable)) TABLENAME = ntable;
        // USER_NAME is TEXT PRIMARY KEY NOT NULL, so unlike the other tables here the key is not a
        // rowid alias and every row must have a user name; _ID is an ordinary INTEGER column.
        String sql = "CREATE TABLE IF NOT EXISTS \"" + ntable
                + "\" (\"USER_NAME\" TEXT PRIMARY KEY NOT NULL ,\"_ID\" INTEGER,\"USER_ID\" TEXT,\"NICK_NAME\" TEXT,\"USER_EMAIL\" TEXT);";
        if(!TextUtils.isEmpty(sql))db.execSQL(sql);
        // Index names end with TABLENAME, so each table name gets its own index names; with the
        // default name this gives IDX_USER_INFO_USER_ID_USER_INFO. SQLite accepts square brackets
        // as identifier quotes.
        String userIdIndexSql = "CREATE INDEX IF NOT EXISTS [IDX_USER_INFO_USER_ID_" + TABLENAME + "] ON [" + TABLENAME
                + "] (\"USER_ID\");";
        if(!TextUtils.isEmpty(userIdIndexSql))db.execSQL(userIdIndexSql);
        String userNameIndexSql = "CREATE INDEX IF NOT EXISTS [IDX_USER_INFO_USER_NAME_" + TABLENAME + "] ON [" + TABLENAME
                + "] (\"USER_NAME\");";
        if(!TextUtils.isEmpty(userNameIndexSql))db.execSQL(userNameIndexSql);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        if (stmt == null || entity == null) return;
        // Resets the five placeholders to NULL; a null userName then stays NULL, which the NOT
        // NULL constraint on USER_NAME rejects on insert.
        stmt.clearBindings();
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(1, userName);
        }
 
        // _id is bound at index 2 as a plain value; it is not the key, and no insert fills it in.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(2, _id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
 
        String mUserEmail = entity.getUserEmail();
        if (mUserEmail != null) {
            stmt.bindString(5, mUserEmail);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        if (stmt == null || entity == null) return;
        // Same index layout as the overload above: 1 userName, 2 _id, 3 userId, 4 nickName, 5
        // userEmail.
        stmt.clearBindings();
 
            String userName = entity.getUserName();
            if(userName != null){
                stmt.bindString(1, userName);
            }
 
            Long _id = entity.get_id();
            if(_id != null){
                stmt.bindLong(2, _id);
            }
 
            String userId = entity.getUserId();
            if(userId != null){
                stmt.bindString(3, userId);
            }
 
            String nickName = entity.getNickName();
            if(nickName != null){
                stmt.bindString(4, nickName);
            }
 
            String mUserEmail = entity.getUserEmail();
            if(mUserEmail != null){
                stmt.bindString(5, mUserEmail);
            }
    }

    @Override
    public final String getKey(UserInfo entity) {
    	if(entity != null) {
    		return entity.getUserName();
		} else {
			return null;
		}
    }

    @Override
    public final String readKey(Cursor cursor, int offset){
        // The key is a string, read from column 0, USER_NAME.
        return cursor.isNull(0) ? null : cursor.getString(0); 
    }

    @Override
    public final String updateKeyAfterInsert(UserInfo entity, long rowId){
    	// The rowId SQLite returns is not used: USER_NAME is the key and is already set on the
    	// entity, so it is returned unchanged.
    	return entity.getUserName();
    }
    
    @Override
    public final UserInfo readEntity(Cursor cursor, int offset) {
        // Column 1 is read with getLong into the Long _id, and each NULL column becomes null.
        UserInfo entity = new UserInfo( //
            cursor.isNull(0) ? null : cursor.getString(0), // userName
            cursor.isNull(1) ? null : cursor.getLong(1), // _id
            cursor.isNull(2) ? null : cursor.getString(2), // userId
            cursor.isNull(3) ? null : cursor.getString(3), // nickName
            cursor.isNull(4) ? null : cursor.getString(4) // userEmail
        );
        return entity;
    }
     
    @Override
    public final void readEntity(Cursor cursor, UserInfo entity, int offset) {
        entity.setUserName(cursor.isNull(0) ? null : cursor.getString(0));
        entity.set_id(cursor.isNull(1) ? null : cursor.getLong(1));
        entity.setUserId(cursor.isNull(2) ? null : cursor.getString(2));
        entity.setNickName(cursor.isNull(3) ? null : cursor.getString(3));
        entity.setUserEmail(cursor.isNull(4) ? null : cursor.getString(4));
     }
    
    /** Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties{
         
        /**
         * The only property marked as primary key, matching the TEXT PRIMARY KEY column.
         */
        public final static Property userName = new Property(0, String.class, "userName", true, "USER_NAME");
         
        /**
         * The field rowId describes the _id entity property at ordinal 1, column _ID.
         */
        public final static Property rowId = new Property(1, Long.class, "_id", false, "_ID");
         
        public final static Property userId = new Property(2, String.class, "userId", false, "USER_ID");
         
        public final static Property nickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
         
        public final static Property userEmail = new Property(4, String.class, "userEmail", false, "USER_EMAIL");
    }       
 

    @Override
    protected final boolean hasKey(UserInfo entity) {
        // An entity counts as keyed only when its userName is set; _id plays no part.
        return entity.getUserName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets UserInfo objects be refilled through their setters, as readEntity with an entity
        // argument does.
        return true;
    }

}
