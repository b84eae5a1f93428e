/*
 * Declares three boolean queries: isPlaying, isPaused and isBuffering.
 */
package com.velvevel.videostatusmaker.Exomedia.listeners;

public interface StateListener {
    public boolean isPlaying();

    public boolean isPaused();

    public boolean isBuffering();
}
