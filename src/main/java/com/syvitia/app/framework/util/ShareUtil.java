/*
 * Static helpers that put plain text on the clipboard and open a mail composer through a chooser.
 * Both do nothing when the system service or a matching app is missing.
 */
package com.syvitia.app.framework.util;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Clipboard and support contact.
 */
public final class ShareUtil {

    private ShareUtil() {
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // A null label is passed, so the clip carries only the text; without a clipboard
            // service nothing happens.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * Opens a mail composer to contact support, with the subject when one is given.
     */
    public static void openSupport(Context context, String subject) {
        // ACTION_SENDTO with a bare "mailto:" limits the choice to mail apps and fills in no
        // recipient; only the subject is preset.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        // A null title leaves the chooser's default heading.
        Intent chooser = Intent.createChooser(intent, null);
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // With no app to handle the chooser, the exception is swallowed and the call does
            // nothing.
            context.startActivity(chooser);
        } catch (ActivityNotFoundException ignore) {
        }
    }
}
