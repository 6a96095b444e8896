/*
 * File helpers for recursive deletion, emptying a directory and stream copies. Failures are
 * returned as false instead of thrown.
 */
package com.syvitia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. Copies return false instead of throwing, also when the source is missing.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Empties the directory, creating it when missing.
     */
    public static void cleanDir(String dirPath) {
        File dir = new File(dirPath);
        // When the directory is missing this returns false, and mkdirs below then creates it.
        deleteFile(dir, true);
        dir.mkdirs();
    }

    /**
     * Deletes a file, or a directory with everything in it. With onlyContents a directory's
     * contents go and the directory itself stays.
     */
    public static boolean deleteFile(File file, boolean onlyContents) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are always deleted whole (onlyContents false), so nested directories go
        // completely. A directory deletes itself only after its contents.
        if (file.isDirectory()) {
            // listFiles gives null on an I/O error, and then only the directory's own delete is
            // tried.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child, false);
                }
            }
            if (onlyContents) {
                return true;
            }
        }
        // For a directory this fails if any child could not be deleted.
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path), false);
    }


    public static boolean copyFilePath(String srcPath, String dstPath) {
        if (srcPath == null || dstPath == null) {
            return false;
        }
        return copyFile(new File(srcPath), new File(dstPath));
    }

    /**
     * Copies src to dst, creating dst's parent directories. Returns false when src is not a
     * readable file or the copy fails.
     */
    public static boolean copyFile(File src, File dst) {
        if (src == null || dst == null || !src.isFile()) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            // A failed mkdirs is not checked here; the FileOutputStream below then fails and the
            // copy returns false.
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // An existing dst is overwritten from the start.
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks and writes only the bytes actually read in each pass.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed whatever happened. Close errors are swallowed and do not
            // change the result.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignore) {
            }
        }
    }
}
