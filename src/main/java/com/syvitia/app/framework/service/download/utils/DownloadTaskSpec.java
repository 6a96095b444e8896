/*
 * Mutable holder naming the DownloadTask subclass to create, with a type number and URL that
 * callers fill in after construction.
 */
package com.syvitia.app.framework.service.download.utils;

import com.syvitia.app.framework.service.download.DownloadTask;

public final class DownloadTaskSpec {
    public final Class<? extends DownloadTask> taskClass;
    public int type;
    public String url;

    public DownloadTaskSpec(Class<? extends DownloadTask> clz) {
        taskClass = clz;
    }
}
