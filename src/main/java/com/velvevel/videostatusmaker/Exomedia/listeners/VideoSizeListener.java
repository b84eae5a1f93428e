package com.velvevel.videostatusmaker.Exomedia.listeners;

/**
 * Declares one callback that receives int width, int height and a float aspect ratio.
 */
public interface VideoSizeListener {
    public void onVideoSizeChanged(int videoWidth, int videoHeight, float videoAspectRatio);
}
