/*
 * Shows local files from its own copy of the given list, one row per LocalFile, and records the
 * user's choice on the LocalFile objects through their type. A tap on a check box flips that
 * object's type and passes it to the optional FileSelectListener. Because getView rebuilds each
 * box from the type, the selection survives row recycling. Folders are detected on disk each time
 * a row is bound, and they get a fixed icon and no size or box.
 */
package com.lenovo.ledriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.callback.FileSelectListener;
import com.lenovo.ledriver.utils.FileSizeFormatter;
import com.lenovo.ledriver.utils.LocalFile;
import com.lenovo.ledriver.utils.MediaUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of local files to pick for upload: icon, name, time, size and a check box bound to the
 * file's type (1 selected, 0 not). Folders have no check box.
 */
public class LocalFileAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A private ArrayList copy, so later changes to the caller's list do not show here, but the
     * LocalFile objects inside are shared, so type changes made by ticking are visible to the
     * caller.
     */
    private List<LocalFile> files;
    private FileSelectListener listener;
    /**
     * One formatter shared by every row bind; it is only used inside getView.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * The list is copied here, and no listener exists until setListener is called, so ticks before
     * that only change the file's type.
     */
    public LocalFileAdapter(Context context, List<LocalFile> files, int fileTag) {
        this.context = context;
        this.files = new ArrayList<LocalFile>(files);
    }

    public void setListener(FileSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the given files instead of the current ones. */
    public void setFiles(List<LocalFile> files) {
        this.files = new ArrayList<LocalFile>(files);
        notifyDataSetChanged();
    }

    /** Appends one row (the next page while scrolling). */
    public void addFile(LocalFile file) {
        // The caller must call notifyDataSetChanged after adding, since this method does not,
        // unlike setFiles.
        files.add(file);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.upload_item_local_file, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_thum_icon);
        TextView name = (TextView) convertView.findViewById(R.id.tv_folder_name_upload);
        TextView time = (TextView) convertView.findViewById(R.id.tv_folder_time_upload);
        TextView size = (TextView) convertView.findViewById(R.id.tv_folder_size_upload);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_isupload);
        final LocalFile file = files.get(position);

        // A disk check on every bind; a path that no longer exists counts as a file, not a folder.
        boolean folder = new File(file.getPath()).isDirectory();
        if (folder) {
            icon.setImageResource(R.drawable.upload_icon_folder);
        } else {
            MediaUtils.loadFileIcon(context, file.getPath(), icon);
        }
        name.setText(file.getDisplayName());
        // Rows from the file system carry a formatted size and a time in milliseconds; rows from
        // the media store (videos, music) carry the byte count and a time in seconds.
        if (file.getFolderSize() != null) {
            size.setText(file.getFolderSize());
            time.setText(timeFormat.format(new Date(file.getModiFiedTime())));
        } else {
            size.setText(FileSizeFormatter.formatFileSize(file.getSize()));
            // The long literal keeps the product in 64 bits, so even an int time above about
            // 2,147,483 seconds does not overflow when converted to milliseconds.
            time.setText(timeFormat.format(new Date(file.getModiFiedTime() * 1000L)));
        }
        // Visibility is set on every bind because a recycled row may have shown a folder before,
        // or a file.
        size.setVisibility(folder ? View.GONE : View.VISIBLE);
        check.setVisibility(folder ? View.GONE : View.VISIBLE);
        // The box state always comes from the LocalFile, so a recycled row never keeps a previous
        // file's tick.
        check.setChecked(file.getType() == LocalFile.TYPE_CHECKED);
        // A new listener on each bind replaces the old one and ties the box to the file at this
        // position through the final local.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked gives the new state.
                file.setType(((CheckBox) v).isChecked() ? LocalFile.TYPE_CHECKED : LocalFile.TYPE_UNCHECKED);
                if (listener != null) {
                    listener.onLocalFile(file);
                }
            }
        });
        return convertView;
    }
}
