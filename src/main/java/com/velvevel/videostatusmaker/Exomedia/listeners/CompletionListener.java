/*
 * Declares a single no-argument void callback named onCompletion.
 */
package com.velvevel.videostatusmaker.Exomedia.listeners;

public interface CompletionListener {
    public void onCompletion();
}
