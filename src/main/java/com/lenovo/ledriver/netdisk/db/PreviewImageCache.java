/*
 * Keeps preview images as files in a PreviewCache folder under the app's cache directory, one file
 * per item and preview type. Each file is named by the type's enum name, then the item's hash (or,
 * when that is null, the SHA-256 hex of its path), then ".jpg". save streams bytes into that file
 * and returns what load reads back, and load prefers an ANY file over the requested type.
 */
package com.lenovo.ledriver.netdisk.db;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.netdisk.utils.HashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class PreviewImageCache {
    private Context context;
    private String cacheDir;
    private static PreviewImageCache instance;

    public enum PREVIEW_TYPE{
        LARGE,
        SMALL,
        ANY
    }
    private PreviewImageCache(Context context) {
        this.context = context;
        // mkdir creates only the last folder level and its failure is ignored; later reads and
        // writes then fail, and load returns null.
        this.cacheDir = this.context.getCacheDir().getPath() + "/PreviewCache";
        try {
            File file = new File(cacheDir);
            file.mkdir();
        } catch (Exception e) {
        }
    }

    public static synchronized PreviewImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new PreviewImageCache(context);
        }

        return instance;
    }

    private String getCacheName(FileItem item) {
        String hash = item.getItemHash();
        if (hash == null) {
            hash = sha256(item.getPath());
            if (hash == null) {
                return null;
            }
        }

        // For an item hash of abc the base name is abc.jpg, and a SMALL preview is stored as
        // SMALLabc.jpg.
        return hash + ".jpg";
    }

    /**
     * Any exception, including a null input, makes this return null; getBytes uses the platform
     * default charset.
     */
    private String sha256(String data) {
        String hashval = null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data.getBytes(), 0, data.getBytes().length);
            byte[] digest = md.digest();
            hashval = HashUtils.bytesToHex(digest);
        } catch (Exception e) {
        }

        return hashval;
    }

    public Drawable load(FileItem item, PREVIEW_TYPE type) {
        Drawable drawable = null;
        // Items whose thumbExist flag is false return null without touching the disk.
        if (!item.isThumbExist()){
            return drawable;
        }
        String cacheName = getCacheName(item);
        String anyPreviewName = PREVIEW_TYPE.ANY + cacheName;
        String previewName = anyPreviewName;
        // An existing ANY file wins over the requested type; the type-specific name is used only
        // when it is absent.
        if (!new File(cacheDir, anyPreviewName).exists()){
            previewName = type + cacheName;
        }

        try {
            File file = new File(cacheDir, previewName);

            FileInputStream inputStream = new FileInputStream(file);
            try {
                drawable = Drawable.createFromStream(inputStream, "");
                inputStream.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }

        return drawable;
    }

    public Drawable save(FileItem item, InputStream inputStream, PREVIEW_TYPE type) {
        try {
            String cacheName = getCacheName(item);
            if (type != null) {
                cacheName = type + cacheName;
            }
            File file = new File(cacheDir, cacheName);
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                byte[] buf = new byte[4096];
                while (true) {
                    int nread = inputStream.read(buf);

                    if (nread <= 0) {
                        break;
                    } else {
                        outputStream.write(buf, 0, nread);
                    }
                }

                outputStream.flush();
            } catch (Exception e) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
                // A failed copy closes and deletes the partial file before rethrowing, so load
                // never reads a truncated preview.
                file.delete();
                throw e;
            }
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result comes from load, so an item whose thumbExist flag is false gets null even
        // after a successful write.
        return load(item, type);
    }

    public void clear() {
        File[] files;
        try {
            File dir = new File(cacheDir);
            files = dir.listFiles();
            // A missing folder makes listFiles return null; the resulting exception is caught and
            // nothing is deleted.
            for (File file : files) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds up the byte lengths of the cached files; a missing folder gives 0.
     */
    public int size() {
        int size = 0;
        File[] files;
        try {
            File dir = new File(cacheDir);
            files = dir.listFiles();
            for (File file : files) {
                size += file.length();
            }
        } catch (Exception e) {
        }

        return size;
    }
}
