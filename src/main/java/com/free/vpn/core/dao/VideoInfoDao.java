/*
 * Maps VideoInfo entities to the VIDEO_INFO table for greenDAO: one integer key and six text
 * columns. createTable executes the CREATE statement from createTableSql. Writes go through
 * bindValues, which puts the fields into placeholders 1 to 7 in column order. Reads go through
 * readEntity, which takes cursor columns 0 to 6 in the same order into a new or an existing
 * entity. SQLite assigns the key, VIDEO_ID, when it is left null, and updateKeyAfterInsert copies
 * it back.
 */
package com.free.vpn.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.free.vpn.core.dao.model.VideoInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VIDEO_INFO".
*/
public class VideoInfoDao extends AbstractDao<VideoInfo, Long> {

    /**
     * Non-final, so whatever value it holds when createTable runs becomes the table name.
     */
    public static String TABLENAME = "VIDEO_INFO";

     public VideoInfoDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}
    
    /**
	 * 若需要，请使用此方法创建表
	 */
    public static void createTable(Database db, boolean ifNotExists){
        String ntable = TABLENAME;
        if(!TextUtils.isEmpty(ntable)) TABLENAME = ntable;
        String sql = createTableSql(true,ntable);
        // The SQL string is never empty, so this always executes; an existing VIDEO_INFO table is
        // left as it is.
        if(!TextUtils.isEmpty(sql))db.execSQL(sql);
    }
    
    /**
     * 创建表的sql语句
     */
    public static String createTableSql(boolean ifNotExists,String tableName) {
        // the table is always created with IF NOT EXISTS, whatever ifNotExists says
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE IF NOT EXISTS \"").append(tableName).append("\" (");
        // VIDEO_ID is an INTEGER PRIMARY KEY and so an alias for SQLite's rowid.
        stringBuilder.append("\"VIDEO_ID\" INTEGER PRIMARY KEY ,");
        stringBuilder.append("\"VIDEO_IMG\" TEXT,");
        stringBuilder.append("\"VIDEO_HEAD\" TEXT,");
        stringBuilder.append("\"VIDEO_TYPE\" TEXT,");
        stringBuilder.append("\"VIDEO_TITLE\" TEXT,");
        stringBuilder.append("\"VIDEO_VID\" TEXT,");
        // VIDEO_DURATION is TEXT, so durations are stored and read back as strings, and ordering
        // by this column compares text: "10:00" sorts before "9:00".
        stringBuilder.append("\"VIDEO_DURATION\" TEXT);");
        return stringBuilder.toString();
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, VideoInfo entity) {
        if (stmt == null || entity == null) return;
        // Clears all seven placeholders first, so null fields end up NULL instead of carrying an
        // earlier entity's value.
        stmt.clearBindings();
 
        // Index 1 is VIDEO_ID; a null videoId leaves it NULL, so SQLite assigns a new id on
        // insert.
        Long videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindLong(1, videoId);
        }
 
        String videoImg = entity.getVideoImg();
        if (videoImg != null) {
            stmt.bindString(2, videoImg);
        }
 
        String videoHead = entity.getVideoHead();
        if (videoHead != null) {
            stmt.bindString(3, videoHead);
        }
 
        String videoType = entity.getVideoType();
        if (videoType != null) {
            stmt.bindString(4, videoType);
        }
 
        String videoTitle = entity.getVideoTitle();
        if (videoTitle != null) {
            stmt.bindString(5, videoTitle);
        }
 
        String videoVid = entity.getVideoVid();
        if (videoVid != null) {
            stmt.bindString(6, videoVid);
        }
 
        String videoDuration = entity.getVideoDuration();
        if (videoDuration != null) {
            // Index 7 is the last column, VIDEO_DURATION, bound as a string like the five before
            // it.
            stmt.bindString(7, videoDuration);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, VideoInfo entity) {
        if (stmt == null || entity == null) return;
        // Same bindings through greenDAO's DatabaseStatement; a change to one overload must be
        // made in the other as well.
        stmt.clearBindings();
 
            Long videoId = entity.getVideoId();
            if(videoId != null){
                stmt.bindLong(1, videoId);
            }
 
            String videoImg = entity.getVideoImg();
            if(videoImg != null){
                stmt.bindString(2, videoImg);
            }
 
            String videoHead = entity.getVideoHead();
            if(videoHead != null){
                stmt.bindString(3, videoHead);
            }
 
            String videoType = entity.getVideoType();
            if(videoType != null){
                stmt.bindString(4, videoType);
            }
 
            String videoTitle = entity.getVideoTitle();
            if(videoTitle != null){
                stmt.bindString(5, videoTitle);
            }
 
            String videoVid = entity.getVideoVid();
            if(videoVid != null){
                stmt.bindString(6, videoVid);
            }
 
            String videoDuration = entity.getVideoDuration();
            if(videoDuration != null){
                stmt.bindString(7, videoDuration);
            }
    }

    @Override
    public final Long getKey(VideoInfo entity) {
    	// Returns null for a null entity, and otherwise the videoId, which may itself be null.
    	if(entity != null) {
    		return entity.getVideoId();
		} else {
			return null;
		}
    }

    @Override
    public final Long readKey(Cursor cursor, int offset){
        // Column 0 is VIDEO_ID, and SQL NULL maps to a null key.
        return cursor.isNull(0) ? null : cursor.getLong(0); 
    }

    @Override
    public final Long updateKeyAfterInsert(VideoInfo entity, long rowId){
    	// Example: an insert that SQLite gives row id 7 sets videoId to 7 and returns it as the
    	// key.
    	entity.setVideoId(rowId);
    	return rowId;
    }
    
    @Override
    public final VideoInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order; six of them are Strings, so a swapped pair would
        // still compile and mix up fields without any error.
        VideoInfo entity = new VideoInfo( //
            cursor.isNull(0) ? null : cursor.getLong(0), // videoId
            cursor.isNull(1) ? null : cursor.getString(1), // videoImg
            cursor.isNull(2) ? null : cursor.getString(2), // videoHead
            cursor.isNull(3) ? null : cursor.getString(3), // videoType
            cursor.isNull(4) ? null : cursor.getString(4), // videoTitle
            cursor.isNull(5) ? null : cursor.getString(5), // videoVid
            cursor.isNull(6) ? null : cursor.getString(6) // videoDuration
        );
        return entity;
    }
     
    @Override
    public final void readEntity(Cursor cursor, VideoInfo entity, int offset) {
        // Overwrites every field of the given entity, videoId included, with the row's values.
        entity.setVideoId(cursor.isNull(0) ? null : cursor.getLong(0));
        entity.setVideoImg(cursor.isNull(1) ? null : cursor.getString(1));
        entity.setVideoHead(cursor.isNull(2) ? null : cursor.getString(2));
        entity.setVideoType(cursor.isNull(3) ? null : cursor.getString(3));
        entity.setVideoTitle(cursor.isNull(4) ? null : cursor.getString(4));
        entity.setVideoVid(cursor.isNull(5) ? null : cursor.getString(5));
        entity.setVideoDuration(cursor.isNull(6) ? null : cursor.getString(6));
     }
    
    /** Properties of entity VideoInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties{
         
        /**
         * Ordinal 0, the only property flagged as primary key.
         */
        public final static Property videoId = new Property(0, Long.class, "videoId", true, "VIDEO_ID");
         
        public final static Property videoImg = new Property(1, String.class, "videoImg", false, "VIDEO_IMG");
         
        public final static Property videoHead = new Property(2, String.class, "videoHead", false, "VIDEO_HEAD");
         
        public final static Property videoType = new Property(3, String.class, "videoType", false, "VIDEO_TYPE");
         
        public final static Property videoTitle = new Property(4, String.class, "videoTitle", false, "VIDEO_TITLE");
         
        public final static Property videoVid = new Property(5, String.class, "videoVid", false, "VIDEO_VID");
         
        /**
         * Ordinal 6 is the highest, matching cursor column 6 and bind index 7.
         */
        public final static Property videoDuration = new Property(6, String.class, "videoDuration", false, "VIDEO_DURATION");
    }       
 

    @Override
    protected final boolean hasKey(VideoInfo entity) {
        // True when videoId is non-null, for example after updateKeyAfterInsert has stored the new
        // row id.
        return entity.getVideoId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // VideoInfo objects can be changed through setters, which readEntity(Cursor, VideoInfo,
        // int) and updateKeyAfterInsert both rely on.
        return true;
    }

}
