/*
 * Single-method callback for album rows, which a lambda or an anonymous class can implement.
 */
package com.velvevel.videostatusmaker.gallery.listener;

/**
 * A tap on an album row; the position is the album's index in the adapter's list.
 */
public interface AlbumClickListener {
    void onAlbumClick(int position);
}
