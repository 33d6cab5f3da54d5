/*
 * Builds a view intent for a local file, guesses its MIME type from the file's extension, shares
 * the file through the app's FileProvider and shows a toast when no installed app can handle it.
 */
package com.lenovo.ledriver.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.ledriver.R;

import java.io.File;

/**
 * Opens a local file (a finished download or upload) in an app that views its type.
 */
public class FileOpener {
    private static final FileOpener instance = new FileOpener();

    public static FileOpener getInstance() {
        return instance;
    }

    public void openFile(Context context, File file) {
        // The suffix is lowercased so that, for example, PHOTO.JPG is looked up like photo.jpg; an
        // unknown extension gives null.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileTypeUtils.getSuffix(file.getName()).toLowerCase());
        // The authority is the package name plus .fileprovider, and it has to match the app's
        // declared provider, with the file lying under that provider's configured paths, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // NEW_TASK lets a context that is not an activity start the viewer, and the read grant
        // lets the viewer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(ToastUtils.getString(R.string.unsupport_preview));
        }
    }
}
