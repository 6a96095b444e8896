/*
 * Extends CoreServices with access to the database module.
 */
package com.free.vpn.core;

import com.free.vpn.core.module.system.DbModule;

public interface SystemCoreServices extends CoreServices {

    DbModule getSystemModule();

}
