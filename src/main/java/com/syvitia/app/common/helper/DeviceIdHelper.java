/*
 * Finds the crash log in the app's private files directory, reads it whole as UTF-8 text and turns
 * text into one line of Base64. readInfo goes through getCrashLogPath, so both always use the same
 * file. encode takes any text, such as readInfo's result.
 */
package com.syvitia.app.common.helper;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The saved crash log: where it lives, its text, and its form inside a report line.
 */
public final class DeviceIdHelper {
    /**
     * Fixed charset, so reading and encoding use the same bytes whatever the device's default
     * charset is.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private DeviceIdHelper() {
    }

    /**
     * Path of the crash log written when the app crashes; CrashReport deletes it once sent.
     */
    public static String getCrashLogPath(Context context) {
        return new File(context.getFilesDir(), "crash.log").getPath();
    }

    /**
     * Text of the saved crash log, "" if there is none.
     */
    public static String readInfo(Context context) {
        File file = new File(getCrashLogPath(context));
        // A missing file, or a directory of that name, gives "" without opening anything.
        if (!file.isFile()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads until read returns -1 at end of file, copying only the bytes filled in each
            // pass.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), UTF8);
        } catch (IOException e) {
            // A read failure also gives "", so a caller cannot tell an unreadable log from a
            // missing one.
            return "";
        } finally {
            // Closes the stream on every path; an error from close is ignored, so the result
            // already computed stands.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * One-line form of the text for the "stack=" field (Base64 of its UTF-8 bytes, no line
     * breaks); "" stays "".
     */
    public static String encode(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        // For example "hi" is the bytes 0x68 0x69, which encode to "aGk=".
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }
}
