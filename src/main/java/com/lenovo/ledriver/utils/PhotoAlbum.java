/*
 * Mutable description of one picture folder, filled through setters; pictures go into the list
 * getBitList returns, because no setter exists for it.
 */
package com.lenovo.ledriver.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册: one media bucket (a folder of pictures) with its cover image id, picture count and pictures.
 */
public class PhotoAlbum {
    private String name;
    /** 1 selected, 0 not selected. */
    private int type;
    /** MediaStore image id of the cover picture. */
    private int bitmap;
    /** Number of pictures, kept as text. */
    private String count;
    /** Folder of the album. */
    private String path;
    /**
     * Starts empty and is never replaced, so every call to getBitList returns the same list
     * object.
     */
    private List<LocalFile> bitList = new ArrayList<LocalFile>();

    public PhotoAlbum() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBitmap() {
        return bitmap;
    }

    public void setBitmap(int bitmap) {
        this.bitmap = bitmap;
    }

    public String getCount() {
        return count;
    }

    /**
     * Stored as given; nothing keeps it in step with the size of bitList.
     */
    public void setCount(String count) {
        this.count = count;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<LocalFile> getBitList() {
        return bitList;
    }
}
