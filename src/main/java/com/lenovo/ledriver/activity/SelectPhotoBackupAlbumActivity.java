/*
 * Screen that lists local media folders as albums and lets the user choose which ones to back up.
 * initData builds the list from MediaStore: image rows are grouped by bucket, then each video is
 * attached to the album whose directory holds it. An album's type doubles as its selection flag (1
 * selected, 0 not), and selectedPaths holds the directory paths of the selected albums. Item
 * clicks, the select-all label and adapter callbacks each update both together. Confirming sends
 * selectedPaths to NetDiskManager.setWhitelist and stores it under "isBackup", which initData
 * reads back on the next visit.
 */
package com.lenovo.ledriver.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.callback.AlbumSelectListener;
import com.lenovo.ledriver.adapter.PhotoBackupAdapter;
import com.lenovo.ledriver.base.BaseActivity;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.FileTypeUtils;
import com.lenovo.ledriver.utils.LocalFile;
import com.lenovo.ledriver.utils.PhotoAlbum;
import com.lenovo.ledriver.utils.PrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectPhotoBackupAlbumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AlbumSelectListener{

	private static String TAG = "SlectPhotoBackAlbumActivity";
	private ContentResolver contentResolver;
	private List<PhotoAlbum> albums;
	private ListView albumListView;
	private PhotoBackupAdapter albumAdapter;
	private RelativeLayout sureLayout;
	private TextView selectAllText;
	private RelativeLayout backLayout;
    /**
     * Every video kept by loadVideoFiles, including videos in directories that have no photo
     * album.
     */
    private List<LocalFile> localFiles;
    /**
     * Directory paths of selected albums, compared with PhotoAlbum.getPath(). The add paths check
     * contains first to avoid repeats.
     */
    private ArrayList<String> selectedPaths;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 获取所有的图片文件夹
	 */
	private void loadPhotoAlbums() {
		// The fixed indices 3 to 7 below depend on the column order of Constant.mediaQueryColumns.
		// The datetaken desc order puts the newest photos first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Constant.mediaQueryColumns, null, null, "datetaken desc");
		Map<String, PhotoAlbum> map = new HashMap<String, PhotoAlbum>();
		while (cursor.moveToNext()) {
			String id = cursor.getString(3);
			String bucket_id = cursor.getString(4);
			String bucket_display_name = cursor.getString(5);
			String file_path = cursor.getString(6);
			String is_file_name = cursor.getString(7);
			String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));

			if (file_path != null) {
				File photoFile = new File(file_path);
				if (photoFile.exists()) {
					// The first row of each bucket creates its album, so with newest-first order
					// the id used as the cover through setBitmap belongs to the bucket's most
					// recent photo. Only a bucket named Camera, in any case, starts with type 1.
					// Rows whose file no longer exists on disk are skipped.
					if (!map.containsKey(bucket_id)) {
						PhotoAlbum photoAlbum = new PhotoAlbum();
						photoAlbum.setName(bucket_display_name);
						if ("Camera".equalsIgnoreCase(bucket_display_name)) {
							photoAlbum.setType(1);
						} else {
							photoAlbum.setType(0);
						}
						photoAlbum.setBitmap(Integer.parseInt(id));
						photoAlbum.setCount("1");
						photoAlbum.setPath(photoFile.getParent());
						photoAlbum.getBitList().add(new LocalFile(Integer.valueOf(id), file_path,is_file_name));
						map.put(bucket_id, photoAlbum);
					} else {
						PhotoAlbum photoAlbum = map.get(bucket_id);
						// The count is kept as a String, so each extra photo parses it and writes
						// it back: a bucket with three existing files goes "1", "2", "3".
						photoAlbum.setCount(String.valueOf((Integer.parseInt(photoAlbum.getCount()) + 1)));
						photoAlbum.getBitList().add(new LocalFile(Integer.valueOf(id), file_path,is_file_name));
					}
				}
			}
		}
		cursor.close();
		// HashMap iteration order is unspecified, so albums are not listed in date or name order.
		Iterator iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			Object key = iterator.next();
			albums.add(map.get(key));
		}
	}
	
	/**
	 * Does nothing unless external storage is mounted. The query passes no projection, so every
	 * column comes back.
	 */
	private void loadVideoFiles() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = context.getApplicationContext().getContentResolver().query(
                    contentUri, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    if (path != null) {
                        long size = cursor.getLong(cursor
                                .getColumnIndex(MediaStore.MediaColumns.SIZE));
                        long duration = cursor.getLong(cursor
                                .getColumnIndex(MediaStore.Video.Media.DURATION));
                        long modified = cursor
                                .getLong(cursor
                                        .getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                        String title = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
                        // Only rows whose display name FileTypeUtils.isVideo accepts are kept.
                        // localFiles is filled only once initData has created it.
                        if (FileTypeUtils.isVideo(fileName)) {
                            LocalFile localFile = new LocalFile(title,fileName, path, size,duration, modified);
                            if (localFiles != null) {
                                localFiles.add(localFile);
                            }
                        }
                    }
                }
                cursor.close();
	                // This must run after loadPhotoAlbums. A video joins every album whose path
	                // equals its parent directory; for example, a video in /sdcard/DCIM/Camera
	                // raises a matching album's count from "5" to "6". The work grows as albums
	                // times videos.
	                for (PhotoAlbum photoAlbum : albums) {
	                	for (LocalFile localFile : localFiles) {
	                		File file = new File(localFile.getPath());
		                	String filePath = file.getParent();
		                	if (photoAlbum.getPath().equals(filePath)) {
		                		photoAlbum.setCount(String.valueOf((Integer.parseInt(photoAlbum.getCount()) + 1)));
		                		photoAlbum.getBitList().add(localFile);
		                	}
						}
					}
            }
        }
    }

	@Override
	public void initView(Bundle savedInstanceState) {		
		setContentView(R.layout.activity_select_backupalbum);
		albumListView = (ListView) findViewById(R.id.lv_photo_backup);
		sureLayout = (RelativeLayout) findViewById(R.id.rl_backup_sure);
		selectAllText = (TextView) findViewById(R.id.tv_select_all_backup);
		backLayout = (RelativeLayout) findViewById(R.id.rl_abck);
	}

	@Override
	public void initData() {
		// The lists are reused and cleared, so calling this again does not duplicate albums. A
		// stored selection then replaces selectedPaths outright.
		contentResolver = getContentResolver();
		if (selectedPaths == null) {
		    selectedPaths = new ArrayList<String>();
		}
		if (localFiles == null) {
            localFiles = new ArrayList<LocalFile>();
        }
		if (albums == null) {
            albums = new ArrayList<PhotoAlbum>();
        }
		localFiles.clear();
		albums.clear();
		if (PrefsUtils.getObject(this, "isBackup") != null) {
	          selectedPaths = (ArrayList<String>) PrefsUtils.getObject(this, "isBackup");
	    }
		// Photos must load first, because loadVideoFiles only attaches videos to albums that
		// already exist.
		loadPhotoAlbums();
		loadVideoFiles();
		// Saved selection overrides the Camera default only when it is non-empty; with nothing
		// saved, the preselected Camera album is the selection.
		if (!selectedPaths.isEmpty()) {
			for (PhotoAlbum album : albums) {
				if (selectedPaths.contains(album.getPath())) {
					album.setType(1);
				} else {
				    album.setType(0);
				}
			}
		} else {
			// Each album flagged type 1 (only Camera, from loadPhotoAlbums) is added to
			// selectedPaths. Confirming without any change therefore whitelists it.
			for (PhotoAlbum album : albums) {
				if (album.getType() == 1) {
					selectedPaths.add(album.getPath());
				}
			}
		}
		// The adapter shares the albums list, so changing a type and calling notifyDataSetChanged
		// redraws that row. setSelectListener sends the adapter's own changes to onAlbum.
		albumAdapter = new PhotoBackupAdapter(SelectPhotoBackupAlbumActivity.this, albums);
		albumListView.setAdapter(albumAdapter);
		albumAdapter.setSelectListener(this);
		sureLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		selectAllText.setOnClickListener(this);
		albumListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Back closes the screen without saving, so changes made here are dropped. The three
		// checks are separate ifs, but each view matches only one.
		if (view == backLayout) {
			finish();
		}
		if (view == sureLayout) {
		    // The whitelist is applied before the same list is saved, so the stored copy matches
		    // what NetDiskManager received.
		    NetDiskManager.setWhitelist(selectedPaths);
		    PrefsUtils.putObject(this, "isBackup", selectedPaths);
	        finish();
		}
		if (view == selectAllText) {
			// The label text is the mode. While it shows selected_all, a click selects every album
			// and switches the label to selected_inverse; while it shows selected_inverse, a click
			// clears all and switches back. Any other text does nothing.
			String selectedAll = selectAllText.getText().toString();
			if (selectedAll.equals(getResources().getString(R.string.selected_all))) {
				selectAllText.setText(getResources().getString(R.string.selected_inverse));
				for (PhotoAlbum album : albums) {
					album.setType(1);
					String name = album.getPath();
					if (!selectedPaths.contains(name)) {
						selectedPaths.add(name);
					}
				}
				
				albumAdapter.notifyDataSetChanged();
			} else if (selectedAll.equals(getResources().getString(R.string.selected_inverse))) {
				selectAllText.setText(getResources().getString(R.string.selected_all));
				for (PhotoAlbum album : albums) {
					album.setType(0);
				}
				selectedPaths.clear();
				albumAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The album is toggled only while its directory exists; otherwise the click just redraws.
		// After the flip, selectedPaths is brought in line with the new type.
		PhotoAlbum photoAlbum = albums.get(position);
		File file = new File(photoAlbum.getPath());
		if (file.exists()) {
			if (photoAlbum.getType() == 1) {
					photoAlbum.setType(0);
				} else if (photoAlbum.getType() == 0) {
					photoAlbum.setType(1);
			}
			if (photoAlbum.getType() == 1) {
	            if (selectedPaths != null) {
	                if (!selectedPaths.contains(photoAlbum.getPath())) {
	                    selectedPaths.add(photoAlbum.getPath());
	                }
	            }
	        } else if (photoAlbum.getType() == 0) {
	            if (selectedPaths != null && selectedPaths.contains(photoAlbum.getPath())) {
	                selectedPaths.remove(photoAlbum.getPath());
	            }
	        }
		}
		albumAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAlbum(com.lenovo.ledriver.utils.PhotoAlbum album) {
	    if (album.getType() == 1) {
            if (!selectedPaths.contains(album.getPath())) {
                selectedPaths.add(album.getPath());
            }
        } else if (album.getType() == 0) {
            if (selectedPaths.contains(album.getPath())) {
                selectedPaths.remove(album.getPath());
            }
        }
	    Log.d("SelectPhotoAc","数量："+selectedPaths.size());
	}
}
