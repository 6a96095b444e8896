/*
 * Maps ReportEventInfo entities to the three-column REPORT_EVENT_INFO table for greenDAO.
 * createTable runs the statement built by createTableSql. bindValues writes REPORT_ID,
 * EVENT_CONTENT and REPORT_STATE to placeholders 1 to 3, and the two readEntity methods read
 * cursor columns 0 to 2 back, either creating a new entity or refilling a given one. After an
 * insert, the SQLite row id becomes reportId.
 */
package com.free.vpn.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.free.vpn.core.dao.model.ReportEventInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "REPORT_EVENT_INFO".
*/
public class ReportEventInfoDao extends AbstractDao<ReportEventInfo, Long> {

    /**
     * Non-final and public, so the value it holds when createTable runs names the table.
     */
    public static String TABLENAME = "REPORT_EVENT_INFO";

     public ReportEventInfoDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}
    
    /**
	 * 若需要，请使用此方法创建表
	 */
    public static void createTable(Database db, boolean ifNotExists){
        String ntable = TABLENAME;
        if(!TextUtils.isEmpty(ntable)) TABLENAME = ntable;
        String sql = createTableSql(true,ntable);
        // Because of IF NOT EXISTS, repeated calls leave an existing table untouched; ifNotExists
        // itself is ignored and true is passed instead.
        if(!TextUtils.isEmpty(sql))db.execSQL(sql);
    }
    
    /**
     * 创建表的sql语句
     */
    public static String createTableSql(boolean ifNotExists,String tableName) {
        // the table is always created with IF NOT EXISTS, whatever ifNotExists says
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE IF NOT EXISTS \"").append(tableName).append("\" (");
        // As an INTEGER PRIMARY KEY, REPORT_ID is the rowid alias, so an entity inserted with
        // reportId null gets the id SQLite picks.
        stringBuilder.append("\"REPORT_ID\" INTEGER PRIMARY KEY ,");
        stringBuilder.append("\"EVENT_CONTENT\" TEXT,");
        stringBuilder.append("\"REPORT_STATE\" INTEGER);");
        return stringBuilder.toString();
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, ReportEventInfo entity) {
        if (stmt == null || entity == null) return;
        // Resets all three placeholders to NULL, so fields skipped below for being null stay NULL
        // on a reused statement.
        stmt.clearBindings();
 
        Long reportId = entity.getReportId();
        if (reportId != null) {
            stmt.bindLong(1, reportId);
        }
 
        String eventContent = entity.getEventContent();
        if (eventContent != null) {
            stmt.bindString(2, eventContent);
        }
 
        Integer reportState = entity.getReportState();
        if (reportState != null) {
            // The Integer state is widened to long for bindLong and read back with getInt, which
            // returns any int value unchanged.
            stmt.bindLong(3, reportState);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, ReportEventInfo entity) {
        if (stmt == null || entity == null) return;
        // Mirrors the SQLiteStatement overload for greenDAO's DatabaseStatement; the indices in
        // the two must stay in step.
        stmt.clearBindings();
 
            Long reportId = entity.getReportId();
            if(reportId != null){
                stmt.bindLong(1, reportId);
            }
 
            String eventContent = entity.getEventContent();
            if(eventContent != null){
                stmt.bindString(2, eventContent);
            }
 
            Integer reportState = entity.getReportState();
            if(reportState != null){
                stmt.bindLong(3, reportState);
            }
    }

    @Override
    public final Long getKey(ReportEventInfo entity) {
    	if(entity != null) {
    		return entity.getReportId();
		} else {
			return null;
		}
    }

    @Override
    public final Long readKey(Cursor cursor, int offset){
        // Reads REPORT_ID from column 0, giving null for SQL NULL.
        return cursor.isNull(0) ? null : cursor.getLong(0); 
    }

    @Override
    public final Long updateKeyAfterInsert(ReportEventInfo entity, long rowId){
    	// Stores SQLite's new row id as reportId; for example, a row id of 42 makes getReportId()
    	// return 42 and hasKey return true.
    	entity.setReportId(rowId);
    	return rowId;
    }
    
    @Override
    public final ReportEventInfo readEntity(Cursor cursor, int offset) {
        ReportEventInfo entity = new ReportEventInfo( //
            cursor.isNull(0) ? null : cursor.getLong(0), // reportId
            cursor.isNull(1) ? null : cursor.getString(1), // eventContent
            cursor.isNull(2) ? null : cursor.getInt(2) // reportState
        );
        return entity;
    }
     
    @Override
    public final void readEntity(Cursor cursor, ReportEventInfo entity, int offset) {
        entity.setReportId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setEventContent(cursor.isNull(1) ? null : cursor.getString(1));
        // Same null handling as the constructor path: NULL in REPORT_STATE sets reportState to
        // null, not 0.
        entity.setReportState(cursor.isNull(2) ? null : cursor.getInt(2));
     }
    
    /** Properties of entity ReportEventInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties{
         
        /**
         * Ordinals 0 to 2 match the cursor indices; only reportId is flagged as the primary key.
         */
        public final static Property reportId = new Property(0, Long.class, "reportId", true, "REPORT_ID");
         
        public final static Property eventContent = new Property(1, String.class, "eventContent", false, "EVENT_CONTENT");
         
        public final static Property reportState = new Property(2, Integer.class, "reportState", false, "REPORT_STATE");
    }       
 

    @Override
    protected final boolean hasKey(ReportEventInfo entity) {
        // False for an entity whose reportId is still null, such as one built without an id.
        return entity.getReportId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
