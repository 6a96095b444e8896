/*
 * Thin wrapper that routes the agent's file writes to AgentUtils.writeFile.
 */
package com.syvitia.libstatistics.file;

import android.content.Context;

import com.syvitia.libstatistics.util.AgentUtils;

/**
 * The agent's internal files.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Appends the text to the app-internal file fileName.
     */
    public static boolean writeText(Context context, String text, String fileName) {
        // The boolean result comes straight from AgentUtils.
        return AgentUtils.writeFile(context, text, fileName);
    }
}
