/*
 * Declares one void callback that receives a single int time value.
 */
package com.velvevel.videostatusmaker.Exomedia.listeners;

public interface ProgressListener {
    public void onProgress(int time);
}
