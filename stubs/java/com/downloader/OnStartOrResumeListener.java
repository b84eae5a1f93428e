// Stand-in for PRDownloader (not served here): told when a download starts or resumes.
package com.downloader;

/** Called on the main looper when a download starts or resumes. */
public interface OnStartOrResumeListener {
    void onStartOrResume();
}
