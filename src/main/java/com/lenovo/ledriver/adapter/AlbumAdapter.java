/*
 * Supplies photo albums to an Android list view; each row shows a cover thumbnail and the album
 * name with its count. The cover is the MediaStore micro thumbnail for the album, rotated by the
 * orientation read from the album's first file. Covers are cached by row position, so each one is
 * built only once for the life of the adapter.
 */
package com.lenovo.ledriver.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ledriver.R;
import com.lenovo.ledriver.utils.BitmapUtils;
import com.lenovo.ledriver.utils.LocalFile;
import com.lenovo.ledriver.utils.PhotoAlbum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumAdapter extends BaseAdapter {

	private List<PhotoAlbum> albums;

	private Context context;

	/**
	 * Keyed by row position as a string, for example "3" for the fourth row, not by album.
	 */
	private Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();  

	public AlbumAdapter(List<PhotoAlbum> albumList, Context context) {

		this.albums = albumList;
		this.context = context;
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
		
		AlbumViewHolder holder = null;
		// A recycled view without a holder tag is treated like no view at all, and a fresh row is
		// inflated.
		if (convertView == null || convertView.getTag() == null) {
			holder = new AlbumViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_albumfolder, null);
			holder.cover = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_album);
			holder.countView = (TextView) convertView
					.findViewById(R.id.tv_album_num);
			convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}

		
		if (bitmapCache.get("" + position) == null) {
			// getBitmap() is passed as the MediaStore image id. The first entry of getBitList,
			// cast to LocalFile, supplies the path whose picture degree sets the rotation, so each
			// album needs at least one file.
			Bitmap b=BitmapUtils.rotateBitmap(MediaStore.Images.Thumbnails.getThumbnail(
					context.getContentResolver(),
					albums.get(position).getBitmap(), MediaStore.Images.Thumbnails.MICRO_KIND, null), BitmapUtils.readPictureDegree(
							((LocalFile) albums.get(position).getBitList().get(0)).getPath()));
			holder.cover.setImageBitmap(b);
			bitmapCache.put("" + position, b);
		} else {
			holder.cover.setImageBitmap(bitmapCache.get("" + position));
		}

		// Produces a label such as "Camera ( 12 )" from the album name and count.
		holder.countView.setText(albums.get(position).getName() + " ( "
				+ albums.get(position).getCount() + " )");

		return convertView;
	}

}
