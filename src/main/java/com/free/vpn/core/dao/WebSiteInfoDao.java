/*
 * Maps WebSiteInfo objects to rows of the WEB_SITE_INFO table for greenDAO. createTable runs the
 * CREATE statement, and the two bindValues methods write an entity's seven fields into statement
 * slots 1 to 7. The readEntity methods, readKey and getKey read values back by column index 0 to
 * 6. WEB_ID is the INTEGER PRIMARY KEY, so SQLite assigns it on insert when it is unset, and
 * updateKeyAfterInsert copies the new row id into the entity.
 */
package com.free.vpn.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.free.vpn.core.dao.model.WebSiteInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WEB_SITE_INFO".
 */
public class WebSiteInfoDao extends AbstractDao<WebSiteInfo, Long> {
    /**
     * Not final; createTable reads its value at call time to name the table.
     */
    public static String TABLENAME = "WEB_SITE_INFO";

    /**
     * Properties of entity WebSiteInfo.
     */
    public static class Properties {
        /**
         * Ordinals follow column order, so ordinal n is cursor column n and statement slot n+1.
         * webId is the only property marked as the key.
         */
        public final static Property webId = new Property(0, Long.class, "webId", true, "WEB_ID");
        public final static Property keyId = new Property(1, Long.class, "keyId", false, "KEY_ID");
        public final static Property webName = new Property(2, String.class, "webName", false, "WEB_NAME");
        public final static Property webUrl = new Property(3, String.class, "webUrl", false, "WEB_URL");
        public final static Property webMemo = new Property(4, String.class, "webMemo", false, "WEB_MEMO");
        public final static Property webCreateTime = new Property(5, String.class, "webCreateTime", false, "WEB_CREATE_TIME");
        public final static Property isRead = new Property(6, Boolean.class, "isRead", false, "IS_READ");
    }


    public WebSiteInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        if(!TextUtils.isEmpty(TABLENAME)) {
            WebSiteInfoDao.TABLENAME = TABLENAME;
        }
        // The name is quoted and the statement uses IF NOT EXISTS, so running it on an existing
        // table changes nothing.
        String sql = WebSiteInfoDao.getCreateTableSql(true, TABLENAME);
        if(!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    public static String getCreateTableSql(boolean ifNotExists, String tableName) {
        // IF NOT EXISTS is always added, whatever ifNotExists says
        final StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        builder.append("\"").append(tableName).append("\" (");
        // INTEGER PRIMARY KEY makes WEB_ID an alias of SQLite's rowid, which is why an insert
        // without webId gets a generated key.
        builder.append("\"WEB_ID\" INTEGER PRIMARY KEY ");
        builder.append(",\"KEY_ID\" INTEGER");
        builder.append(",\"WEB_NAME\" TEXT");
        builder.append(",\"WEB_URL\" TEXT");
        builder.append(",\"WEB_MEMO\" TEXT");
        builder.append(",\"WEB_CREATE_TIME\" TEXT");
        builder.append(",\"IS_READ\" INTEGER");
        builder.append(");");
        return builder.toString();
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, WebSiteInfo object) {
        WebSiteInfo entity = (WebSiteInfo) object;
        if (stmt == null || entity == null) {
            return;
        }
        // The statement is reused between entities; clearing first means a field left unbound
        // below binds as NULL, not as the previous entity's value.
        stmt.clearBindings();

        Long webId = entity.getWebId();
        if(webId != null) {
            stmt.bindLong(1, webId);
        }

        Long keyId = entity.getKeyId();
        if(keyId != null) {
            stmt.bindLong(2, keyId);
        }

        String webName = entity.getWebName();
        if(webName != null) {
            stmt.bindString(3, webName);
        }

        String webUrl = entity.getWebUrl();
        if(webUrl != null) {
            stmt.bindString(4, webUrl);
        }

        String webMemo = entity.getWebMemo();
        if(webMemo != null) {
            stmt.bindString(5, webMemo);
        }

        String webCreateTime = entity.getWebCreateTime();
        if(webCreateTime != null) {
            stmt.bindString(6, webCreateTime);
        }

        Boolean isRead = entity.getIsRead();
        if(isRead != null) {
            // Booleans are stored as integers: true as 1, false as 0. readEntity turns any
            // non-zero value back into true.
            stmt.bindLong(7, isRead ? 1l : 0l);
        }
    }

    // Columns are read from index 0; the offset is not used.
    @Override
    public final WebSiteInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. A NULL column becomes a null field rather than 0 or
        // false.
        WebSiteInfo webSiteInfo = new WebSiteInfo(cursor.isNull(0) ? null : cursor.getLong(0),
                cursor.isNull(1) ? null : cursor.getLong(1),
                cursor.isNull(2) ? null : cursor.getString(2),
                cursor.isNull(3) ? null : cursor.getString(3),
                cursor.isNull(4) ? null : cursor.getString(4),
                cursor.isNull(5) ? null : cursor.getString(5),
                cursor.isNull(6) ? null : (cursor.getShort(6) != 0));
        return webSiteInfo;
    }

    @Override
    public final Long getKey(WebSiteInfo entity) {
        if (entity != null) {
            return ((WebSiteInfo) entity).getWebId();
        } else {
            return null;
        }
    }

    /**
     * Overwrites every field of an existing entity from the current row, as greenDAO does when
     * refreshing an entity.
     */
    @Override
    public final void readEntity(Cursor cursor, WebSiteInfo entity, int offset) {
        WebSiteInfo webSiteInfo = (WebSiteInfo) entity;
        webSiteInfo.setWebId(cursor.isNull(0) ? null : cursor.getLong(0));
        webSiteInfo.setKeyId(cursor.isNull(1) ? null : cursor.getLong(1));
        webSiteInfo.setWebName(cursor.isNull(2) ? null : cursor.getString(2));
        webSiteInfo.setWebUrl(cursor.isNull(3) ? null : cursor.getString(3));
        webSiteInfo.setWebMemo(cursor.isNull(4) ? null : cursor.getString(4));
        webSiteInfo.setWebCreateTime(cursor.isNull(5) ? null : cursor.getString(5));
        webSiteInfo.setIsRead(cursor.isNull(6) ? null : cursor.getShort(6) != 0);
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Column 0 is WEB_ID, so the key can be read before the entity is built, e.g. to check the
        // identity scope first.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    /**
     * Because WEB_ID is the rowid, the insert's row id is the key. Writing it back lets later
     * updates and deletes find the row.
     */
    @Override
    public final Long updateKeyAfterInsert(WebSiteInfo entity, long rowId) {
        ((WebSiteInfo) entity).setWebId(rowId);
        return rowId;
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, WebSiteInfo object) {
        // Same binding as the SQLiteStatement version, used through greenDAO's Database wrapper;
        // both must keep the same slot order.
        WebSiteInfo entity = (WebSiteInfo) object;
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        Long webId = entity.getWebId();
        if(webId != null) {
            stmt.bindLong(1, webId);
        }

        Long keyId = entity.getKeyId();
        if(keyId != null) {
            stmt.bindLong(2, keyId);
        }

        String webName = entity.getWebName();
        if(webName != null) {
            stmt.bindString(3, webName);
        }

        String webUrl = entity.getWebUrl();
        if(webUrl != null) {
            stmt.bindString(4, webUrl);
        }

        String webMemo = entity.getWebMemo();
        if(webMemo != null) {
            stmt.bindString(5, webMemo);
        }

        String webCreateTime = entity.getWebCreateTime();
        if(webCreateTime != null) {
            stmt.bindString(6, webCreateTime);
        }

        Boolean isRead = entity.getIsRead();
        if(isRead != null) {
            stmt.bindLong(7, isRead ? 1l : 0l);
        }
    }

    /**
     * A null webId means the entity has no row yet, and greenDAO uses this to choose insert over
     * update, e.g. in save.
     */
    @Override
    protected final boolean hasKey(WebSiteInfo entity) {
        return entity.getWebId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
