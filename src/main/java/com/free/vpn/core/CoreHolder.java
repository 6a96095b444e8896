/*
 * Lazily creates the one shared CoreModule, using double-checked locking on a volatile field so
 * all threads get the same instance.
 */
package com.free.vpn.core;

public class CoreHolder {

    private static volatile SystemCoreServices instance;

    public static final SystemCoreServices getInstance() {
        if (instance == null) {
            synchronized (CoreHolder.class) {
                if (instance == null) {
                    instance = new CoreModule();
                }
            }
        }
        return instance;
    }
}
