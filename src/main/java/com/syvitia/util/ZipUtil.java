/*
 * Writes a file or a whole directory tree into a zip stream that the caller supplies, recursing
 * through addToZip with a growing path prefix. The caller opens the stream and finishes or closes
 * it after the last call; this class never does.
 */
package com.syvitia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip helpers.
 */
public final class ZipUtil {

    private ZipUtil() {
    }

    /**
     * Adds the file, or the directory and everything below it, to the zip under basePath (""
     * for the archive root): a directory "dir" gives entries "dir/", "dir/a.txt", ...
     */
    public static void addToZip(ZipOutputStream out, File fileOrDir, String basePath) throws IOException {
        String name = basePath + fileOrDir.getName();
        if (fileOrDir.isDirectory()) {
            // The directory gets its own entry before its children, so an empty directory still
            // appears in the archive.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = fileOrDir.listFiles();
            // listFiles returns null when the directory can't be read; its contents are then
            // skipped, but its own entry stays.
            if (children != null) {
                for (File child : children) {
                    // Each level extends the prefix: under "logs/" a subdirectory "sub" passes
                    // "logs/sub/", so its file b.txt is stored as "logs/sub/b.txt".
                    addToZip(out, child, name + "/");
                }
            }
            return;
        }
        FileInputStream in = new FileInputStream(fileOrDir);
        try {
            out.putNextEntry(new ZipEntry(name));
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.closeEntry();
        } finally {
            // The input file is closed even if the copy fails; the zip entry is then left open in
            // the caller's stream.
            in.close();
        }
    }
}
