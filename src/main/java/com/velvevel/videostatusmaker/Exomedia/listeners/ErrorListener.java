/*
 * Declares one callback that takes an Exception and returns a boolean.
 */
package com.velvevel.videostatusmaker.Exomedia.listeners;

public interface ErrorListener {
    public boolean onError(Exception e);
}
