/*
 * Declares two no-argument void callbacks, onBufferStart and onBufferEnd.
 */
package com.velvevel.videostatusmaker.Exomedia.listeners;

public interface BufferListener {
    public void onBufferStart();

    public void onBufferEnd();
}
