/*
 * Declares a single no-argument void callback named onStart.
 */
package com.velvevel.videostatusmaker.Exomedia.listeners;

public interface StartListener {
    public void onStart();
}
