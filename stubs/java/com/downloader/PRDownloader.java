// Stand-in for PRDownloader (not served here): HTTP downloads into files, with status and cancel.
package com.downloader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Starts downloads and looks them up by id. */
public class PRDownloader {
    private static final Map<Integer, DownloadRequest> REQUESTS = new LinkedHashMap<>();
    private static int lastId;

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    static synchronized int add(DownloadRequest request) {
        // Ids here count up from 1, one per request; PRDownloader derives the id from url, folder
        // and file name, so repeats share one.
        REQUESTS.put(++lastId, request);
        return lastId;
    }

    private static synchronized DownloadRequest get(int id) {
        return REQUESTS.get(id);
    }

    public static Status getStatus(int id) {
        DownloadRequest request = get(id);
        return request == null ? Status.UNKNOWN : request.getStatus();
    }

    /** Starts a paused download again. */
    public static void resume(int id) {
        DownloadRequest request = get(id);
        if (request != null && request.getStatus() == Status.PAUSED) {
            request.run();
        }
    }

    public static void cancel(int id) {
        DownloadRequest request = get(id);
        if (request != null) {
            request.cancel();
        }
    }

    public static void cancelAll() {
        ArrayList<DownloadRequest> all;
        synchronized (PRDownloader.class) {
            all = new ArrayList<>(REQUESTS.values());
        }
        for (DownloadRequest request : all) {
            request.cancel();
        }
    }
}
