/*
 * Holds a name, an image path and a folder path fixed at construction, plus a position and a count
 * set later by whoever builds the list; count stays 0 until setCount is called.
 */
package com.velvevel.videostatusmaker.gallery.model;

/**
 * An album (a folder with its cover image) or one image of a folder.
 */
public class Album {
    /**
     * These fields are final, so an entry's identity cannot change after construction.
     */
    private final String name;
    private final String path;
    private final String folderPath;
    private int position;
    private int count;

    public Album(String name, String path, String folderPath) {
        this.name = name;
        this.path = path;
        this.folderPath = folderPath;
    }

    public String getName() {
        return name;
    }

    /** The image file (for an album, its cover). */
    public String getPath() {
        return path;
    }

    public String getFolderPath() {
        return folderPath;
    }

    /** The index of this image among the selected ones. */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
