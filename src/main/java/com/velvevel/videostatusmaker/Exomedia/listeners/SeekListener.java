/*
 * Declares trySeek, which takes a long time, and isSeekable; both return booleans.
 */
package com.velvevel.videostatusmaker.Exomedia.listeners;

public interface SeekListener {
    public boolean trySeek(long time);

    public boolean isSeekable();
}
