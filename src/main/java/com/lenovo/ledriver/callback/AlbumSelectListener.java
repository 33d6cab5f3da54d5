/*
 * Single-method callback that receives a PhotoAlbum through onAlbum.
 */
package com.lenovo.ledriver.callback;

import com.lenovo.ledriver.utils.PhotoAlbum;

public interface AlbumSelectListener {
    void onAlbum(PhotoAlbum photoAlbum);
}
