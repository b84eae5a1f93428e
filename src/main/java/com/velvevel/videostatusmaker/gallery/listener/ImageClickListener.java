/*
 * Callback that hands back the tapped image as an Album, whose path names the file.
 */
package com.velvevel.videostatusmaker.gallery.listener;

import com.velvevel.videostatusmaker.gallery.model.Album;

/**
 * A tap on an image of a folder.
 */
public interface ImageClickListener {
    void onImageClick(Album album);
}
