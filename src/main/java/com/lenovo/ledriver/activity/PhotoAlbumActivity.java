/*
 * Lists the device's image folders in a grid so the user can pick one to upload from. initData
 * starts a loading animation and runs loadAlbums on a new thread. loadAlbums reads MediaStore
 * images newest first, groups them by bucket into PhotoAlbum entries and posts the list through
 * AlbumHandler, which stores it in albums, installs the adapter and hides the loading view.
 * Tapping a folder opens UpLoadActivity with fileTag 0 and that folder's path.
 */
package com.lenovo.ledriver.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.base.BaseActivity;
import com.lenovo.ledriver.utils.ActivityStack;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.LocalFile;
import com.lenovo.ledriver.utils.PhotoAlbum;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 相册
 *
 */
public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener, GridView.OnItemClickListener {
    private static String logTag = "PhotoAlbumAc";

    AnimationDrawable loadingAnimation;
    /**
     * Null until AlbumHandler delivers the loaded list; grid positions index straight into it
     * because the adapter is built from the same list.
     */
    List<PhotoAlbum> albums;
    protected boolean isDestroyed;

    GridView albumGrid;
    LinearLayout loadingLayout;
    private ImageView backButton;
    private ImageView loadingIcon;

    /**
     * Created during construction on the main thread, so the Handler binds to the main looper and
     * AlbumHandler runs there even though loadAlbums posts from a worker thread.
     */
    private Handler handler = new AlbumHandler(this);

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_photo_album);
        // Added only once, even if initView runs again for this instance.
        if (!ActivityStack.activities.contains(this)) {
            ActivityStack.addActivity(this);
        }

        isDestroyed = false;
        albumGrid = (GridView) findViewById(R.id.gird_album);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);

        initTitleBar();
        // A fully transparent colour removes the grid's press highlight.
        albumGrid.setSelector(new ColorDrawable(0));
        backButton.setOnClickListener(this);
        albumGrid.setOnItemClickListener(this);
    }


    @Override
    public void initData() {
        super.initData();
        loadingLayout.setVisibility(View.VISIBLE);
        // The loading icon's background must be an AnimationDrawable, or this cast throws.
        loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
        loadingAnimation.start();
        // The MediaStore query runs off the main thread; its result comes back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadAlbums();
            }
        }).start();
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title_left)).setVisibility(View.GONE);
        backButton = (ImageView) findViewById(R.id.iv_title_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.icon_back);
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.album_title_center);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left://返回
                finish();
                overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animation is stopped here as well as in AlbumHandler, whichever happens first.
        isDestroyed = true;
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(PhotoAlbumActivity.this, UpLoadActivity.class);
        // fileTag 0 is sent only from here, with a folder path; MainActivity sends 1 to 4 and no
        // folder.
        intent.putExtra("fileTag", 0);
        intent.putExtra("local_folder_name", albums.get(position).getPath());
        startActivity(intent);
        PhotoAlbumActivity.this.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
        Log.d(logTag, "相册：" + albums.get(position).getPath());
    }

    /**
     * Folders are keyed by bucket id. The first existing image seen in a bucket is its newest,
     * because of the datetaken desc order, and it sets the folder's name, cover id and path. Each
     * later image raises the count, which is kept as a string (three images give "1", "2", then
     * "3"), and is appended to the folder's file list.
     */
    final void loadAlbums() {
        List<PhotoAlbum> list = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Constant.mediaQueryColumns, null,
                null, "datetaken desc");
        Map<String, PhotoAlbum> map = new HashMap<>();
        while (cursor.moveToNext()) {
            // Indices 3 to 7 must match the column order of Constant.mediaQueryColumns.
            String imageId = cursor.getString(3);
            String bucketId = cursor.getString(4);
            String bucketName = cursor.getString(5);
            String data = cursor.getString(6);
            String displayName = cursor.getString(7);
            String filepath = cursor.getString(cursor.getColumnIndex("_data"));
            // Rows with no file path, or whose file is no longer on disk, are left out of both the
            // count and the list.
            if (data != null) {

                File file = new File(data);
                if (file.exists()) {
                    if (!map.containsKey(bucketId)) {
                        PhotoAlbum item = new PhotoAlbum();
                        item.setName(bucketName);
                        item.setBitmap(Integer.parseInt(imageId));
                        item.setCount("1");
                        item.setPath(file.getParent());
                        item.getBitList().add(
                                new LocalFile(Integer.valueOf(imageId), data, displayName));
                        map.put(bucketId, item);
                    } else {
                        PhotoAlbum item = map.get(bucketId);
                        item.setCount(String.valueOf(Integer.parseInt(item.getCount()) + 1));
                        item.getBitList().add(
                                new LocalFile(Integer.valueOf(imageId), data, displayName));
                    }
                }
            }
        }
        cursor.close();

        // The list follows HashMap iteration order, so folders are not sorted by date; files
        // inside each folder stay newest first.
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String string = (String) iterator.next();
            list.add(map.get(string));
        }
        // AlbumHandler reads the list from message.obj and casts it back to List<PhotoAlbum>.
        Message message = Message.obtain();
        message.obj = list;
        handler.sendMessage(message);
    }
}
