/*
 * Mutable holder for one local folder: path, id, name, file count, number of selected files and a
 * cover bitmap, set through setters. Of these fields, only folderName has a getter here.
 */
package com.lenovo.ledriver.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件夹类
 */
public class LocalFolder {
    private String folderPath;
    private int selectedCount;
    private Bitmap coverBitmap;
    private int fileCount;
    private String folderId;
    private String folderName;


    public LocalFolder() {
    }

    public String getFolderName() {
        return folderName;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Each instance starts with its own empty ArrayList rather than null.
     */
    private List<LocalFile> files = new ArrayList<LocalFile>();

}
