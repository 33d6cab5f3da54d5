/*
 * Lists photo albums from a list the caller owns, kept by reference, so the selection written into
 * the PhotoAlbum objects is visible to the caller. Each bind asks MediaStore for a micro thumbnail
 * of the album cover and falls back to a built-in icon. A tick updates the album and then notifies
 * the optional listener.
 */
package com.lenovo.ledriver.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.callback.AlbumSelectListener;
import com.lenovo.ledriver.utils.PhotoAlbum;

import java.util.List;

/**
 * Rows of the backup album choice: cover, name, count and a check box that shows the album's type
 * (1 selected, 0 not). Ticking the box sets the type and tells the listener.
 */
public class PhotoBackupAdapter extends BaseAdapter {

	private Context context;
	private List<PhotoAlbum> albums;
	/**
	 * Optional; while it is null, ticks still update the album's type but no one is notified.
	 */
	private AlbumSelectListener selectListener;

	public PhotoBackupAdapter(Context context, List<PhotoAlbum> albums) {
		this.context = context;
		this.albums = albums;
	}

	public void setSelectListener(AlbumSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_backup, parent, false);
		}
		final PhotoAlbum album = albums.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.iv_photo_album);
		// The value from getBitmap is passed as getThumbnail's original image id; a null bitmap
		// selects the built-in icon below.
		Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
				album.getBitmap(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
		if (bitmap != null) {
			cover.setImageBitmap(bitmap);
		} else {
			cover.setImageResource(R.drawable.icon_photo);
		}
		((TextView) convertView.findViewById(R.id.tv_photo_album_name)).setText(album.getName());
		((TextView) convertView.findViewById(R.id.tv_photo_album_count)).setText(album.getCount());
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_select);
		// The box is reset from the album on each bind, so a recycled row never shows another
		// album's tick.
		check.setChecked(album.getType() == 1);
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChecked already holds the toggled state when onClick runs, so 1 is stored when
				// the user has just ticked the box.
				album.setType(check.isChecked() ? 1 : 0);
				if (selectListener != null) {
					selectListener.onAlbum(album);
				}
			}
		});
		return convertView;
	}
}
