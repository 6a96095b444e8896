// Stand-in for the ACL rule files of the Shadowsocks VPN engine (com.github.shadowsocks.acl),
// written here because no registry serves the engine.
package com.github.shadowsocks.acl;

import android.content.Context;

import com.github.shadowsocks.Core;

import java.io.File;

/** Where the ACL rule files are kept. */
public final class AclRules {
    private AclRules() {
    }

    /** The file of rule set id in the context's no-backup files. */
    public static File fileFor(String id, Context context) {
        return new File(context.getNoBackupFilesDir(), id + ".acl");
    }

    /** The file of rule set id in the engine's storage (Core.appContext()). */
    public static File fileFor(String id) {
        return fileFor(id, Core.appContext());
    }
}
