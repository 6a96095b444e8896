/*
 * Runs per-version SQL upgrade statements against a SQLite database for a range of schema
 * versions, logging each failure and going on.
 */
package com.free.vpn.core.dao.helper;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syvitia.util.Logger;

public final class SqlMigrator {

    public static final void executeSqlRange(SQLiteDatabase db, int fromVersion, int toVersion, String[][] sqlUpgradesPerVision) {
        // Row i holds the statements for the step from version i+1 to i+2, so going from 1 to 3
        // runs rows 0 and 1 and equal versions run nothing; fromVersion must be at least 1 and the
        // array needs toVersion-1 rows or indexing fails.
        for (int i = fromVersion - 1; i < toVersion - 1; i++) {
            for (String str : sqlUpgradesPerVision[i]) {
                // Null or empty entries are skipped.
                if (!TextUtils.isEmpty(str)) {
                    try {
                        db.execSQL(str);
                    } catch (Exception e) {
                        Logger.e("janedoe : update sql = " + str + " , e:" + e.getMessage());
                    }
                }
            }
        }
    }
}
