// Stand-in for PRDownloader (not served here): told when a download is paused.
package com.downloader;

/** Called on the main looper when a download is paused. */
public interface OnPauseListener {
    void onPause();
}
