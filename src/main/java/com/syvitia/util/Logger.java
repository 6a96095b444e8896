/*
 * Sends each message to logcat and, once configure has turned file logging on and set a path, also
 * appends it to that file as a timestamped line. e, d and log write to the file only while
 * enabled; ef writes whenever a path is set. Every file write goes through one synchronized
 * method, so lines from different threads land whole and one after another.
 */
package com.syvitia.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log wrapper. When configured as enabled, every line also goes to the log file (the file
 * UploadTask ships as log.txt).
 */
public final class Logger {
    private static final String TAG = "Logger";

    private static Context context;
    /**
     * Volatile because configure may run on one thread while others log; the next call on any
     * thread sees the change.
     */
    private static volatile boolean enabled;
    private static volatile String logFilePath;

    private Logger() {
    }

    public static void setContext(Context ctx) {
        context = ctx == null || ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
    }

    public static void configure(boolean logEnabled, String path) {
        enabled = logEnabled;
        logFilePath = path;
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // String.valueOf makes a null message log as the text "null" instead of passing null on.
        Log.e(tag, String.valueOf(msg));
        if (enabled) {
            write("E", tag, msg);
        }
    }



    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        if (enabled) {
            write("D", tag, msg);
        }
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
        if (enabled) {
            write("I", TAG, msg);
        }
    }

    /**
     * Error that goes to the log file whenever a file is configured, enabled or not.
     */
    public static void ef(String msg) {
        Log.e(TAG, String.valueOf(msg));
        write("E", TAG, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        // Read once into a local, so a concurrent configure can't change the path between the
        // check and the open.
        String path = logFilePath;
        if (path == null || path.length() == 0) {
            return;
        }
        FileWriter writer = null;
        // Any I/O failure is swallowed, so logging never throws into the caller; that line is
        // simply lost.
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The result isn't checked: if the directory still can't be made, the FileWriter
                // below fails and the line is dropped.
                parent.mkdirs();
            }
            // Opened in append mode and closed after every line, so each call adds exactly one
            // line and no file handle stays open between calls.
            writer = new FileWriter(file, true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignore) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
