package com.syvitia.app.framework.service.download;

/**
 * A download job; DownloadTaskSpec names the job class to run.
 */
public abstract class DownloadTask {
}
