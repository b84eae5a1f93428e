// Stand-in for PRDownloader (not served here): told of a download's progress.
package com.downloader;

/** Called on the main looper as bytes arrive. */
public interface OnProgressListener {
    void onProgress(Progress progress);
}
