// Stand-in for PRDownloader (not served here): the state of a download.
package com.downloader;

/** The state of a download; UNKNOWN for an id never started. */
public enum Status {
    QUEUED, RUNNING, PAUSED, COMPLETED, CANCELLED, FAILED, UNKNOWN
}
