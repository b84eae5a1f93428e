package com.velvevel.videostatusmaker.Exomedia.listeners;

// Marker interface without members.
public interface BaseListener {
}
