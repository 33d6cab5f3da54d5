/*
 * Helpers for media files: a MediaStore thumbnail lookup by path, a video frame grab, icon choice
 * by MIME type or file kind, and helpers that split paths on "/". loadFileIcon asks FileTypeUtils
 * for the kind and suffix. Through Glide it loads the file itself for images and a fixed drawable
 * for every other kind. None of the methods keeps state.
 */
package com.lenovo.ledriver.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ledriver.R;

/**
 * 查找系统多媒体数据库
 */

public class MediaUtils {
    //获取图片的缩略图
    public static Bitmap getImageThumbnail(ContentResolver cr, String filePath) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Matches the stored path exactly, so a path spelled differently from the MediaStore entry
        // finds no row, and null is returned.
        String where = MediaStore.Images.Media.DATA + " = ?";
        Cursor cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                where, new String[]{String.valueOf(filePath)}, null);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        // Only the first matching row's _ID is read, and the cursor is closed before the thumbnail
        // request.
        cursor.moveToFirst();
        String id = cursor.getString(cursor
                .getColumnIndex(MediaStore.Images.Media._ID));
        cursor.close();

        if (id != null) {
            // Fetches the MINI_KIND thumbnail for that image id, decoded as ARGB_8888 per the
            // options above.
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr,
                    Long.parseLong(id),
                    MediaStore.Images.Thumbnails.MINI_KIND, options);
        }
        return bitmap;
    }

    public static Integer getIconResByMimeType(String fileMimeType) {
        // The zip icon is returned for every type except the two exact, case-sensitive strings
        // checked below.
        int iconRes = R.drawable.icon_zip;
        if (fileMimeType.equals("image/.jpg"))
            iconRes = R.drawable.icon_backup_selected;
        else if (fileMimeType.equals("video/.mp4"))
            iconRes = R.drawable.icon_down;
        return iconRes;
    }

    public static void loadFileIcon(Context context, String filePath, ImageView imageView) {
        // Images load from the file path itself, showing a photo placeholder until decoding ends;
        // the other kinds get a fixed drawable.
        if (FileTypeUtils.isImage(filePath)) {
            Glide.with(context)
                    .load(filePath)
                    .placeholder(R.drawable.icon_photo)
                    .into(imageView);
        } else if (FileTypeUtils.isVideo(filePath)) {
            Glide.with(context)
                    .load(Integer.valueOf(R.drawable.icon_video))
                    .into(imageView);
        } else if (FileTypeUtils.isAudio(filePath)) {
            Glide.with(context)
                    .load(Integer.valueOf(R.drawable.icon_music))
                    .into(imageView);
        } else {
            // Suffix checks ignore case, so "PDF" and "pdf" both pick the PDF icon; anything
            // unmatched gets the generic icon.
            String suffix = FileTypeUtils.getSuffix(filePath);
            if (suffix.equalsIgnoreCase("txt")) {
                Glide.with(context)
                        .load(Integer.valueOf(R.drawable.icon_txt))
                        .into(imageView);
            } else if (suffix.equalsIgnoreCase("pdf")) {
                Glide.with(context)
                        .load(Integer.valueOf(R.drawable.icon_pdf))
                        .into(imageView);
            } else if (suffix.equalsIgnoreCase("ppt") || suffix.equalsIgnoreCase("pptx")) {
                Glide.with(context)
                        .load(Integer.valueOf(R.drawable.icon_ppt))
                        .into(imageView);
            } else if (suffix.equalsIgnoreCase("xlsx") || suffix.equalsIgnoreCase("xls")) {
                Glide.with(context)
                        .load(Integer.valueOf(R.drawable.icon_xls))
                        .into(imageView);
            } else if (suffix.equalsIgnoreCase("doc") || suffix.equalsIgnoreCase("docx")) {
                Glide.with(context)
                        .load(Integer.valueOf(R.drawable.icon_doc))
                        .into(imageView);
            } else if (FileTypeUtils.isArchiveExtension(suffix)) {
                Glide.with(context)
                        .load(Integer.valueOf(R.drawable.icon_zip))
                        .into(imageView);
            } else {
                Glide.with(context)
                        .load(Integer.valueOf(R.drawable.icon_other))
                        .into(imageView);
            }
        }
    }

    //截取文件名
    public static String getFileNameFromPath(String filePath) {
        String fileName = null;
        // Null or empty input gives null. Otherwise the result is the text after the last "/", and
        // because split drops trailing empty strings, "a/b/" gives "b".
        if (filePath != null && !"".equals(filePath)) {
            String[] arr = filePath.split("/");
            fileName = arr[arr.length - 1];
        }

        return fileName;
    }

    //截取父路径
    public static String getParentPath(String filePath) {
        // Joins every segment but the last with "/": "/a/b/c.txt" splits to ["", "a", "b",
        // "c.txt"] and builds "/", then "/a/", then "/a/b". A path with no "/" gives "".
        String[] arr = filePath.split("/");
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < arr.length; i++) {
            if (i == arr.length - 1) {
                break;
            } else if (i < arr.length - 2) {
                s.append(arr[i] + "/");
            } else {
                s.append(arr[i]);
            }
        }
        filePath = s.toString();
        return filePath;
    }

    //去除路径首末字符
    public static String trimPathEnds(String filePath) {
        // The first and last segments get no trailing "/", so "/a/b/" splits to ["", "a", "b"] and
        // becomes "a/b", losing both outer slashes.
        String[] arr = filePath.split("/");
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < arr.length; i++) {
            if (i == 0 || i == arr.length - 1) {
                s.append(arr[i]);
            } else {
                s.append(arr[i] + "/");
            }
        }
        filePath = s.toString();
        return filePath;
    }

    public static Bitmap getVideoFrame(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // With no time given, getFrameAtTime returns a frame the retriever picks. On a bad
            // path or a decode error the exception is logged and null is returned.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the retriever is released on success and failure alike; errors
            // from release are only logged.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
