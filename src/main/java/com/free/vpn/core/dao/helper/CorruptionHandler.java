package com.free.vpn.core.dao.helper;

import android.annotation.TargetApi;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import com.syvitia.util.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Runs when SQLite reports corruption and removes the database files so the next open starts
 * empty.
 */
@TargetApi(11)
public final class CorruptionHandler implements DatabaseErrorHandler {

    @Override
    public final void onCorruption(SQLiteDatabase dbObj) {
        Logger.e("DefaultDatabaseErrorHandler", "janedoe Corruption reported by sqlite on database: " + dbObj.getPath());

        // A closed handle cannot list its attached databases, so only the main path is deleted.
        if (!dbObj.isOpen()) {
            deleteDatabaseFiles(dbObj.getPath());
            return;
        }

        List<Pair<String, String>> attachedDbs = null;
        try {
            // Close the database; before that, get the attached database list first.
            try {
                attachedDbs = dbObj.getAttachedDbs();
            } catch (SQLiteException e) {
                // ignore
            }
            try {
                dbObj.close();
            } catch (SQLiteException e) {
                // ignore
            }
        } finally {
            // Delete all files of this corrupt database and/or attached databases
            if (attachedDbs != null) {
                // The attached list from getAttachedDbs includes the main database, so its files
                // are removed in this loop too.
                for (Pair<String, String> p : attachedDbs) {
                    deleteDatabaseFiles(p.second);
                }
            } else {
                // no attached database list, delete the main database file
                deleteDatabaseFiles(dbObj.getPath());
            }
        }
    }

    // Deletes all the files related to the database, including the corrupted files.
    // @param dbFilePath the path to the corrupted database files
    private static void deleteDatabaseFiles(String dbFilePath) {
        // In-memory and blank paths have no files on disk to delete.
        if (dbFilePath.equalsIgnoreCase(":memory:") || dbFilePath.trim().length() == 0) {
            return;
        }
        Logger.e("DefaultDatabaseErrorHandler", "janedoe deleting the database file: " + dbFilePath);
        try {
            deleteDatabase(new File(dbFilePath));
        } catch (Exception e) {
            /* print warning and ignore exception */
            Logger.e("DefaultDatabaseErrorHandler", "janedoe delete failed: " + e.getMessage());
        }
    }

    // returns true if any deletes were successful
    // if a sidecar/lockfile is missing, ignore and proceed with deleting other files
    private static boolean deleteDatabase(File file) {
        boolean deleted = false;
        // Each delete is attempted even if an earlier one failed; the result is true if any one
        // succeeded.
        deleted |= file.delete();
        deleted |= new File(file.getPath() + "-journal").delete();
        deleted |= new File(file.getPath() + "-shm").delete();
        deleted |= new File(file.getPath() + "-wal").delete();

        File dir = file.getParentFile();
        if (dir != null) {
            // Master-journal files are named after the database plus "-mj", so for "app.db" any
            // "app.db-mj…" is removed.
            final String prefix = file.getName() + "-mj";
            File[] files = dir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File candidate) {
                    return candidate.getName().startsWith(prefix);
                }
            });
            // listFiles returns null when the directory cannot be read, which is treated as
            // nothing to delete.
            if (files != null) {
                for (File masterJournal : files) {
                    deleted |= masterJournal.delete();
                }
            }
        }
        return deleted;
    }
}
