/*
 * Declares a single no-argument void callback named onPrepared.
 */
package com.velvevel.videostatusmaker.Exomedia.listeners;

public interface PreparedListener {
    public void onPrepared();
}
