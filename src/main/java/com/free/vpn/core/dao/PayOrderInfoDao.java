/*
 * Maps PayOrderInfo entities to and from the PAY_ORDER_INFO SQLite table for greenDAO's
 * AbstractDao. createTable builds the CREATE statement through createTableSql and runs it. On
 * writes the framework hands one of the two bindValues overloads a prepared statement whose 12
 * placeholders follow the column order, and after an insert updateKeyAfterInsert copies the new
 * row id into payId. Reads go the other way: readEntity builds a new entity or refills an existing
 * one from cursor columns 0 to 11, and readKey reads just the key. The column order in the SQL,
 * the bind indices, the cursor indices and the Properties ordinals must all agree, so a column
 * that is added or moved must be changed in each of them.
 */
package com.free.vpn.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.free.vpn.core.dao.model.PayOrderInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PAY_ORDER_INFO".
*/
public class PayOrderInfoDao extends AbstractDao<PayOrderInfo, Long> {

    /**
     * Public and not final, so createTable reads whatever value it holds when called and names the
     * table after it.
     */
    public static String TABLENAME = "PAY_ORDER_INFO";

     public PayOrderInfoDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}
    
    /**
	 * 若需要，请使用此方法创建表
	 */
    public static void createTable(Database db, boolean ifNotExists){
        // Takes the table name from TABLENAME at call time and passes it to createTableSql; the
        // ifNotExists argument is not consulted here, and true is passed on instead.
        String ntable = TABLENAME;
        if(!TextUtils.isEmpty(ntable)) TABLENAME = ntable;
        String sql = createTableSql(true,ntable);
        // createTableSql always returns a non-empty statement, so execSQL runs on every call;
        // because the SQL says IF NOT EXISTS, a second call on the same database leaves the
        // existing table and its rows as they are.
        if(!TextUtils.isEmpty(sql))db.execSQL(sql);
    }
    
    /**
     * 创建表的sql语句
     */
    public static String createTableSql(boolean ifNotExists,String tableName) {
        // the table is always created with IF NOT EXISTS, whatever ifNotExists says
        StringBuilder stringBuilder = new StringBuilder();
        // Wrapping the name in double quotes makes SQLite read it as an identifier, with its case
        // kept as given.
        stringBuilder.append("CREATE TABLE IF NOT EXISTS \"").append(tableName).append("\" (");
        // INTEGER PRIMARY KEY makes PAY_ID an alias of SQLite's rowid, so an insert with no PAY_ID
        // bound lets SQLite choose the id, which updateKeyAfterInsert then writes back into the
        // entity.
        stringBuilder.append("\"PAY_ID\" INTEGER PRIMARY KEY ,");
        stringBuilder.append("\"M_ORDER_ID\" TEXT,");
        stringBuilder.append("\"M_ITEM_TYPE\" TEXT,");
        stringBuilder.append("\"M_PACKAGE_NAME\" TEXT,");
        stringBuilder.append("\"M_SKU\" TEXT,");
        stringBuilder.append("\"M_PURCHASE_TIME\" INTEGER,");
        stringBuilder.append("\"M_PURCHASE_STATE\" INTEGER,");
        stringBuilder.append("\"M_DEVELOPER_PAYLOAD\" TEXT,");
        stringBuilder.append("\"M_TOKEN\" TEXT,");
        stringBuilder.append("\"M_ORIGINAL_JSON\" TEXT,");
        stringBuilder.append("\"M_SIGNATURE\" TEXT,");
        // SQLite has no boolean type, so this flag is stored as 1 or 0 by bindValues and turned
        // back into a Boolean by readEntity.
        stringBuilder.append("\"M_IS_AUTO_RENEWING\" INTEGER);");
        return stringBuilder.toString();
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, PayOrderInfo entity) {
        // A null statement or entity makes the method return with nothing bound instead of
        // throwing.
        if (stmt == null || entity == null) return;
        // Clearing first sets every placeholder to NULL, so a field skipped below because it is
        // null is written as SQL NULL instead of keeping a value bound for an earlier entity on a
        // reused statement.
        stmt.clearBindings();
 
        // Bind indices are 1-based and follow the column order of createTableSql: 1 is PAY_ID, 2
        // is M_ORDER_ID, and so on up to 12 for M_IS_AUTO_RENEWING.
        Long payId = entity.getPayId();
        if (payId != null) {
            stmt.bindLong(1, payId);
        }
 
        String mOrderId = entity.getMOrderId();
        if (mOrderId != null) {
            stmt.bindString(2, mOrderId);
        }
 
        String mItemType = entity.getMItemType();
        if (mItemType != null) {
            stmt.bindString(3, mItemType);
        }
 
        String mPackageName = entity.getMPackageName();
        if (mPackageName != null) {
            stmt.bindString(4, mPackageName);
        }
 
        String mSku = entity.getMSku();
        if (mSku != null) {
            stmt.bindString(5, mSku);
        }
 
        Long mPurchaseTime = entity.getMPurchaseTime();
        if (mPurchaseTime != null) {
            stmt.bindLong(6, mPurchaseTime);
        }
 
        Long mPurchaseState = entity.getMPurchaseState();
        if (mPurchaseState != null) {
            stmt.bindLong(7, mPurchaseState);
        }
 
        String mDeveloperPayload = entity.getMDeveloperPayload();
        if (mDeveloperPayload != null) {
            stmt.bindString(8, mDeveloperPayload);
        }
 
        String mToken = entity.getMToken();
        if (mToken != null) {
            stmt.bindString(9, mToken);
        }
 
        String mOriginalJson = entity.getMOriginalJson();
        if (mOriginalJson != null) {
            stmt.bindString(10, mOriginalJson);
        }
 
        String mSignature = entity.getMSignature();
        if (mSignature != null) {
            stmt.bindString(11, mSignature);
        }
 
        Boolean mIsAutoRenewing = entity.getMIsAutoRenewing();
        if (mIsAutoRenewing != null) {
            // Example: TRUE binds 1L and FALSE binds 0L; a null flag stays NULL because of the
            // clearBindings call above.
            stmt.bindLong(12, mIsAutoRenewing ? 1L: 0L);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, PayOrderInfo entity) {
        // Same steps as the SQLiteStatement overload, for greenDAO's DatabaseStatement; both must
        // bind each field at the same index, or the two write paths would fill different columns.
        if (stmt == null || entity == null) return;
        stmt.clearBindings();
 
            Long payId = entity.getPayId();
            if(payId != null){
                stmt.bindLong(1, payId);
            }
 
            String mOrderId = entity.getMOrderId();
            if(mOrderId != null){
                stmt.bindString(2, mOrderId);
            }
 
            String mItemType = entity.getMItemType();
            if(mItemType != null){
                stmt.bindString(3, mItemType);
            }
 
            String mPackageName = entity.getMPackageName();
            if(mPackageName != null){
                stmt.bindString(4, mPackageName);
            }
 
            String mSku = entity.getMSku();
            if(mSku != null){
                stmt.bindString(5, mSku);
            }
 
            Long mPurchaseTime = entity.getMPurchaseTime();
            if(mPurchaseTime != null){
                stmt.bindLong(6, mPurchaseTime);
            }
 
            Long mPurchaseState = entity.getMPurchaseState();
            if(mPurchaseState != null){
                stmt.bindLong(7, mPurchaseState);
            }
 
            String mDeveloperPayload = entity.getMDeveloperPayload();
            if(mDeveloperPayload != null){
                stmt.bindString(8, mDeveloperPayload);
            }
 
            String mToken = entity.getMToken();
            if(mToken != null){
                stmt.bindString(9, mToken);
            }
 
            String mOriginalJson = entity.getMOriginalJson();
            if(mOriginalJson != null){
                stmt.bindString(10, mOriginalJson);
            }
 
            String mSignature = entity.getMSignature();
            if(mSignature != null){
                stmt.bindString(11, mSignature);
            }
 
            Boolean mIsAutoRenewing = entity.getMIsAutoRenewing();
            if(mIsAutoRenewing != null){
                stmt.bindLong(12, mIsAutoRenewing ? 1L: 0L);
            }
    }

    @Override
    public final Long getKey(PayOrderInfo entity) {
    	// A null entity gives a null key instead of an exception.
    	if(entity != null) {
    		return entity.getPayId();
		} else {
			return null;
		}
    }

    @Override
    public final Long readKey(Cursor cursor, int offset){
        // Column 0 holds PAY_ID; a SQL NULL there gives a null key rather than whatever getLong
        // would return for NULL.
        return cursor.isNull(0) ? null : cursor.getLong(0); 
    }

    @Override
    public final Long updateKeyAfterInsert(PayOrderInfo entity, long rowId){
    	// rowId is the id SQLite assigned on insert, and since PAY_ID is an INTEGER PRIMARY KEY it
    	// is the same value. Example: the first row inserted into an empty table with payId null
    	// gets rowId 1, which becomes payId.
    	entity.setPayId(rowId);
    	return rowId;
    }
    
    @Override
    public final PayOrderInfo readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first so SQL NULL becomes a Java null instead of 0 or
        // an empty value; the arguments follow the constructor's parameter order, and because many
        // are Strings, swapping two of them would still compile.
        PayOrderInfo entity = new PayOrderInfo( //
            cursor.isNull(0) ? null : cursor.getLong(0), // payId
            cursor.isNull(1) ? null : cursor.getString(1), // mOrderId
            cursor.isNull(2) ? null : cursor.getString(2), // mItemType
            cursor.isNull(3) ? null : cursor.getString(3), // mPackageName
            cursor.isNull(4) ? null : cursor.getString(4), // mSku
            cursor.isNull(5) ? null : cursor.getLong(5), // mPurchaseTime
            cursor.isNull(6) ? null : cursor.getLong(6), // mPurchaseState
            cursor.isNull(7) ? null : cursor.getString(7), // mDeveloperPayload
            cursor.isNull(8) ? null : cursor.getString(8), // mToken
            cursor.isNull(9) ? null : cursor.getString(9), // mOriginalJson
            cursor.isNull(10) ? null : cursor.getString(10), // mSignature
            cursor.isNull(11) ? null : cursor.getShort(11) != 0 // mIsAutoRenewing
        );
        return entity;
    }
     
    @Override
    public final void readEntity(Cursor cursor, PayOrderInfo entity, int offset) {
        // Refills an existing entity in place through its setters, using the same column order as
        // the constructor call above.
        entity.setPayId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setMOrderId(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setMItemType(cursor.isNull(2) ? null : cursor.getString(2));
        entity.setMPackageName(cursor.isNull(3) ? null : cursor.getString(3));
        entity.setMSku(cursor.isNull(4) ? null : cursor.getString(4));
        entity.setMPurchaseTime(cursor.isNull(5) ? null : cursor.getLong(5));
        entity.setMPurchaseState(cursor.isNull(6) ? null : cursor.getLong(6));
        entity.setMDeveloperPayload(cursor.isNull(7) ? null : cursor.getString(7));
        entity.setMToken(cursor.isNull(8) ? null : cursor.getString(8));
        entity.setMOriginalJson(cursor.isNull(9) ? null : cursor.getString(9));
        entity.setMSignature(cursor.isNull(10) ? null : cursor.getString(10));
        // Any non-zero stored value reads as true, so 1 gives true, 0 gives false and NULL gives
        // null.
        entity.setMIsAutoRenewing(cursor.isNull(11) ? null : cursor.getShort(11) != 0);
     }
    
    /** Properties of entity PayOrderInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties{
         
        /**
         * The first argument is the column ordinal, equal to the cursor index and to the bind
         * index minus one; the boolean marks the primary key, and payId is the only property where
         * it is set.
         */
        public final static Property payId = new Property(0, Long.class, "payId", true, "PAY_ID");
         
        public final static Property mOrderId = new Property(1, String.class, "mOrderId", false, "M_ORDER_ID");
         
        public final static Property mItemType = new Property(2, String.class, "mItemType", false, "M_ITEM_TYPE");
         
        public final static Property mPackageName = new Property(3, String.class, "mPackageName", false, "M_PACKAGE_NAME");
         
        public final static Property mSku = new Property(4, String.class, "mSku", false, "M_SKU");
         
        public final static Property mPurchaseTime = new Property(5, Long.class, "mPurchaseTime", false, "M_PURCHASE_TIME");
         
        public final static Property mPurchaseState = new Property(6, Long.class, "mPurchaseState", false, "M_PURCHASE_STATE");
         
        public final static Property mDeveloperPayload = new Property(7, String.class, "mDeveloperPayload", false, "M_DEVELOPER_PAYLOAD");
         
        public final static Property mToken = new Property(8, String.class, "mToken", false, "M_TOKEN");
         
        public final static Property mOriginalJson = new Property(9, String.class, "mOriginalJson", false, "M_ORIGINAL_JSON");
         
        public final static Property mSignature = new Property(10, String.class, "mSignature", false, "M_SIGNATURE");
         
        /**
         * Typed Boolean while the column is INTEGER; bindValues and readEntity convert to and from
         * 1 or 0.
         */
        public final static Property mIsAutoRenewing = new Property(11, Boolean.class, "mIsAutoRenewing", false, "M_IS_AUTO_RENEWING");
    }       
 

    @Override
    protected final boolean hasKey(PayOrderInfo entity) {
        // True once payId is set, for instance after updateKeyAfterInsert; an entity built with a
        // null payId returns false.
        return entity.getPayId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that PayOrderInfo objects may change after they are created, as they
        // do in the setter-based readEntity and in updateKeyAfterInsert.
        return true;
    }

}
