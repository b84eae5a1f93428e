// Stand-in for PRDownloader (not served here): told when a download is cancelled.
package com.downloader;

/** Called on the main looper when a download is cancelled. */
public interface OnCancelListener {
    void onCancel();
}
