/*
 * Models one local media item for lists and for passing between components through Parcel or Java
 * serialization. The photo constructors fill photoID, path, dateTaken and optionally a thumbnail
 * URI or bitmap. The other constructors fill title, display name, path, size, duration and
 * modiFiedTime. The Parcel form carries only four values, written by writeToParcel and read back
 * in the same order by CREATOR. compareTo orders items by the dateTaken string in descending
 * order.
 */
package com.lenovo.ledriver.utils;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.ledriver.utils.helpers.ImageInfo;

import java.io.Serializable;

/**
 * 手机本地[图片]文件信息
 */

public class LocalFile implements Parcelable, Serializable, Comparable<LocalFile> {
    /**
     * Only photoID, photoPath (also restored into path), dateTaken and type survive parcelling;
     * all other fields come back as defaults.
     */
    public static final Parcelable.Creator<LocalFile> CREATOR = new Parcelable.Creator<LocalFile>() {
        @Override
        public LocalFile createFromParcel(Parcel source) {
            // Builds a fresh object from the four parcelled values; every other field keeps its
            // default.
            return readFromParcel(source);
        }

        @Override
        public LocalFile[] newArray(int size) {
            return newLocalFileArray(size);
        }

        private LocalFile readFromParcel(Parcel in) {
            LocalFile photoFile = new LocalFile();
            // The read order int, string, string, int must match writeToParcel exactly, or values
            // land in the wrong fields.
            photoFile.photoID = in.readInt();
            photoFile.photoPath = in.readString();
            // Copying into path lets getPath work after unparcelling, even though the photo
            // constructors only ever set path.
            photoFile.path = photoFile.photoPath;
            photoFile.dateTaken = in.readString();
            int t = in.readInt();
            // Any value other than 1 becomes TYPE_UNCHECKED, so type always ends up as 0 or 1.
            if (t == 1) {
                photoFile.type = TYPE_CHECKED;
            } else {
                photoFile.type = TYPE_UNCHECKED;
            }
            return photoFile;
        }

        private LocalFile[] newLocalFileArray(int size) {
            return new LocalFile[size];
        }
    };
    /**
     * Fixed so that Java-serialized instances keep matching this class when fields change.
     */
    private static final long serialVersionUID = 8682674788506891598L;
    /**
     * These two values are what type holds; writeToParcel and readFromParcel map them to 1 and 0.
     */
    public static final int TYPE_CHECKED = 1;
    public static final int TYPE_UNCHECKED = 0;

    private String filepath;
    private String displayName;
    private String mimeType;
    private String title;
    private String artist;
    private String album;
    private String createTime;

    private long size;
    private long modiFiedTime;
    private long duration;
    /**
     * A separate field from modiFiedTime; the constructors set only modiFiedTime, and modifyTime
     * changes only through setModifyTime.
     */
    private long modifyTime;

    private int id;
    private int orientation;

    private String folderName;
    private String folderSize;

    private ImageInfo image;

    private String path;
    private String uri_thumb;
    private String thumbnailUri;
    private Bitmap bitmap;

    /**
     * Used by readFromParcel, which then fills the fields directly.
     */
    public LocalFile() {

    }

    /***
     * mp3
     */
    public LocalFile(int id, String title, String album, String artist,
                     String displayName, String mimeType, String path, long size,
                     long duration, long modiFiedTime) {
        // Sets id, not photoID, so photoID stays 0 and a parcelled copy carries 0 in that slot.
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
        this.modiFiedTime = modiFiedTime;
    }

    /**
     * Identical to the next constructor apart from also storing uri_thumb.
     */
    public LocalFile(String title, String displayName,
                     String path, long size, String uri_thumb, long duration, long modiFiedTime) {
        this.title = title;
        this.displayName = displayName;
        this.path = path;
        this.uri_thumb = uri_thumb;
        this.size = size;
        this.duration = duration;
        this.modiFiedTime = modiFiedTime;
    }

    public LocalFile(String title, String displayName,
                     String path, long size, long duration, long modiFiedTime) {
        this.title = title;
        this.displayName = displayName;
        this.path = path;
        this.size = size;
        this.duration = duration;
        this.modiFiedTime = modiFiedTime;
    }

    /***
     * 图片
     */
    public LocalFile(int photoID, String path, String dateTaken) {
        // Photo constructors store the location in path; parcelling carries it in the photoPath
        // slot when photoPath is unset, and restores it into both fields.
        this.photoID = photoID;
        this.path = path;
        this.dateTaken = dateTaken;
    }

    /**
     * thumbnailUri is kept in memory only; writeToParcel does not carry it.
     */
    public LocalFile(int photoID, String path, String dateTaken, String thumbnailUri) {
        this.photoID = photoID;
        this.path = path;
        this.dateTaken = dateTaken;
        this.thumbnailUri = thumbnailUri;
    }

    /**
     * The bitmap is kept in memory only; writeToParcel does not carry it.
     */
    public LocalFile(int photoID, String path, String dateTaken, Bitmap bitmap) {
        this.photoID = photoID;
        this.path = path;
        this.dateTaken = dateTaken;
        this.bitmap = bitmap;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDateTaken() {
        return dateTaken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getDuration() {
        return duration;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderSize() {
        return folderSize;
    }

    public int getId() {
        return id;
    }

    public ImageInfo getImage() {
        return image;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getModiFiedTime() {
        return modiFiedTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getPath() {
        return path;
    }

    /**
     * No constructor or setter here sets photoPath; readFromParcel does, so it is null on objects
     * built by these constructors.
     */
    public String getPhotoPath() {
        return photoPath;
    }

    public long getSize() {
        return size;
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUri_thumb() {
        return uri_thumb;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolderSize(String folderSize) {
        this.folderSize = folderSize;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(ImageInfo image) {
        this.image = image;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setModiFiedTime(long modiFiedTime) {
        this.modiFiedTime = modiFiedTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnailUri(String thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUri_thumb(String uri_thumb) {
        this.uri_thumb = uri_thumb;
    }

    @Override
    public String toString() {
        // The path field is printed under the label originalUri.
        return "LocalFile{" +
                "originalUri='" + path + '\'' +
                ", thumbnailUri='" + thumbnailUri + '\'' +
                ", orientation=" + orientation +
                ", folderName='" + folderName + '\'' +
                ", createTime='" + createTime + '\'' +
                ", folderSize='" + folderSize + '\'' +
                ", type=" + type +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(photoID);
        // Prefers photoPath and falls back to path; for example, an object built as (3, "/a.jpg",
        // "100") writes "/a.jpg" because photoPath is null.
        dest.writeString(photoPath != null ? photoPath : path);
        dest.writeString(dateTaken);
        // Any type other than TYPE_CHECKED is written as 0.
        if (type == TYPE_CHECKED) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * Package-private fields shared by the constructors, the Parcel code and the getters; type is
     * set by setType or readFromParcel.
     */
    int photoID, type;
    String photoPath, dateTaken;

    @Override
    public int compareTo(LocalFile another) {

        // Compares dateTaken as strings with the larger value first, so "9" sorts before "10"
        // because "9".compareTo("10") is positive and this returns -1.
        if (getDateTaken().compareTo(another.getDateTaken()) > 0)
            return -1;
        else if (getDateTaken().compareTo(another.getDateTaken()) < 0)
            return 1;
        else
            return 0;
    }
}
