/*
 * Holds an album row's cover image and its name-and-count label between recycled getView calls.
 */
package com.lenovo.ledriver.adapter;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 相册视图控制
 */
class AlbumViewHolder {
	SimpleDraweeView cover;

	TextView countView;
}
