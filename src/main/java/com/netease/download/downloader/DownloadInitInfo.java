package com.netease.download.downloader;

import java.util.concurrent.ConcurrentHashMap;

/**
 * What a download was started with: the size in bytes of each file, by file name, filled by
 * whoever starts the download.
 */
public class DownloadInitInfo {
    private static DownloadInitInfo sDownloadInitInfo = null;

    public volatile ConcurrentHashMap<String, Long> mFileSize = new ConcurrentHashMap<String, Long>();

    /**
     * Created lazily on the first call, with no locking.
     */
    public static DownloadInitInfo getInstances() {
        if (sDownloadInitInfo == null) {
            sDownloadInitInfo = new DownloadInitInfo();
        }
        return sDownloadInitInfo;
    }

    private DownloadInitInfo() {}

    public long getAllSize() {
        long size = 0;
        for (Long fileSize : mFileSize.values()) {
            size += fileSize;
        }
        return size;
    }
}
