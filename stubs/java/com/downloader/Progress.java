// Stand-in for PRDownloader (not served here): bytes downloaded so far and in all.
package com.downloader;

/** Bytes so far and in all (totalBytes is -1 when the server gives no length). */
public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
