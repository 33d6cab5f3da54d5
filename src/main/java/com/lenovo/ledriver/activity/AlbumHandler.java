/*
 * Receives the album list that PhotoAlbumActivity.loadAlbums posts from its worker thread. On the
 * handler's thread it stores the list, fills the grid and ends the loading view.
 */
package com.lenovo.ledriver.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lenovo.ledriver.adapter.AlbumAdapter;
import com.lenovo.ledriver.utils.PhotoAlbum;

import java.util.List;

class AlbumHandler extends Handler {
    final PhotoAlbumActivity activity;

    AlbumHandler(PhotoAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        activity.albums = (List<PhotoAlbum>) message.obj;
        activity.albumGrid.setAdapter(new AlbumAdapter(activity.albums, activity));
        activity.loadingLayout.setVisibility(View.GONE);
        // Null if initData never started the animation.
        if (activity.loadingAnimation != null) {
            activity.loadingAnimation.stop();
        }
    }
}
