// Stand-in for PRDownloader (not served here): told when a download completes or fails.
package com.downloader;

/** Called on the main looper at the end of a download. */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
