/*
 * Maps WebSiteType objects, a KEY_ID key and a KEY_VALUE text, to the WEB_SITE_TYPE table for
 * greenDAO. createTable runs the CREATE statement, and bindValues fills slots 1 and 2 from the
 * entity. The readEntity methods and readKey read columns 0 and 1 back. KEY_ID is an INTEGER
 * PRIMARY KEY, so an insert without a key gets SQLite's new row id, which updateKeyAfterInsert
 * stores in the entity.
 */
package com.free.vpn.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.free.vpn.core.dao.model.WebSiteType;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WEB_SITE_TYPE".
 */
public class WebSiteTypeDao extends AbstractDao<WebSiteType, Long> {
    public static String TABLENAME = "WEB_SITE_TYPE";

    /**
     * Properties of entity WebSiteType.
     */
    public static class Properties {
        /**
         * keyId is the key property. Ordinals 0 and 1 are the cursor columns, and statement slots
         * are 1 and 2.
         */
        public final static Property keyId = new Property(0, Long.class, "keyId", true, "KEY_ID");
        public final static Property keyValue = new Property(1, String.class, "keyValue", false, "KEY_VALUE");
    }


    public WebSiteTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        if(!TextUtils.isEmpty(TABLENAME)) {
            WebSiteTypeDao.TABLENAME = TABLENAME;
        }
        // The statement uses IF NOT EXISTS, so running it when the table already exists does
        // nothing.
        String sql = WebSiteTypeDao.getCreateTableSql(true, TABLENAME);
        if(!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    public static String getCreateTableSql(boolean ifNotExists, String tableName) {
        // IF NOT EXISTS is always added, whatever ifNotExists says
        final StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        builder.append("\"").append(tableName).append("\" (");
        // As an INTEGER PRIMARY KEY, KEY_ID is the rowid, so a null keyId on insert lets SQLite
        // pick the next id.
        builder.append("\"KEY_ID\" INTEGER PRIMARY KEY ");
        builder.append(",\"KEY_VALUE\" TEXT");
        builder.append(");");
        return builder.toString();
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, WebSiteType object) {
        WebSiteType entity = (WebSiteType) object;
        if (stmt == null || entity == null) {
            return;
        }
        // Resets slots left by the previous entity, so a null keyValue binds as NULL.
        stmt.clearBindings();

        Long keyId = entity.getKeyId();
        if(keyId != null) {
            stmt.bindLong(1, keyId);
        }

        String keyValue = entity.getKeyValue();
        if(keyValue != null) {
            stmt.bindString(2, keyValue);
        }
    }

    // Columns are read from index 0; the offset is not used.
    @Override
    public final WebSiteType readEntity(Cursor cursor, int offset) {
        // A NULL column yields a null field. The offset is ignored, so the row must start at
        // column 0.
        return new WebSiteType(cursor.isNull(0) ? null : cursor.getLong(0),
                cursor.isNull(1) ? null : cursor.getString(1));
    }

    @Override
    public final Long getKey(WebSiteType entity) {
        if (entity != null) {
            return ((WebSiteType) entity).getKeyId();
        } else {
            return null;
        }
    }

    @Override
    public final void readEntity(Cursor cursor, WebSiteType entity, int offset) {
        // Overwrites both fields of an existing entity from the current row.
        WebSiteType webSiteType = (WebSiteType) entity;
        webSiteType.setKeyId(cursor.isNull(0) ? null : cursor.getLong(0));
        webSiteType.setKeyValue(cursor.isNull(1) ? null : cursor.getString(1));
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Column 0 is KEY_ID, so the key is read without building the entity.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    /**
     * The row id returned by the insert equals KEY_ID, so it is written into the entity for later
     * updates and deletes.
     */
    @Override
    public final Long updateKeyAfterInsert(WebSiteType entity, long rowId) {
        ((WebSiteType) entity).setKeyId(rowId);
        return rowId;
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, WebSiteType object) {
        // Mirrors the SQLiteStatement binding for greenDAO's Database wrapper; the slot order must
        // match.
        WebSiteType entity = (WebSiteType) object;
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        Long keyId = entity.getKeyId();
        if(keyId != null) {
            stmt.bindLong(1, keyId);
        }

        String keyValue = entity.getKeyValue();
        if(keyValue != null) {
            stmt.bindString(2, keyValue);
        }
    }

    @Override
    protected final boolean hasKey(WebSiteType entity) {
        // A null keyId marks an entity with no row yet, which greenDAO inserts rather than
        // updates.
        return entity.getKeyId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
