/*
 * Binds network-disk FileItem entries to list rows, showing a folder or type icon, name, date,
 * size and a selection checkbox. Image thumbnails load asynchronously through NetDiskManager. Each
 * row keeps its views and current item in a FileViewHolder, so a late thumbnail result can tell
 * whether the row still shows the same item. Checking a box writes the state into the FileItem and
 * reports it to the optional FileItemCallback.
 */
package com.lenovo.ledriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.callback.FileItemCallback;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.utils.DateSizeUtils;
import com.lenovo.ledriver.utils.FileTypeUtils;
import com.lenovo.ledriver.utils.ToastUtils;

import java.util.List;

public class FileListAdapter extends BaseAdapter {

	private List<FileItem> fileItems;

	private Context context;

	private LayoutInflater inflater = null;

	private String type;

	FileItemCallback selectListener;

	public FileListAdapter(Context context, List<FileItem> items, String type) {
		this.context = context;
		this.fileItems = items;
		this.type = type;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The callback captures the holder and the item, so a result that arrives late is applied only
	 * if the holder still shows that item; it is also tagged with the context.
	 */
	private void loadThumbnail(FileItem item, FileViewHolder holder) {
		ThumbnailCallback2 callback = new ThumbnailCallback2(this, holder, item);
		callback.setTag(context);
		NetDiskManager.loadThumbnail(item, callback);
	}

	public void setSelectListener(FileItemCallback selectListener) {
		this.selectListener = selectListener;
	}

	@Override
	public int getCount() {
		return fileItems != null ? fileItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return fileItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileViewHolder holder = null;
		// A position beyond the list returns null instead of a row.
		if (position >= fileItems.size()) {
			convertView = null;
		} else {

			if (convertView == null) {
				holder = new FileViewHolder(this);
				convertView = inflater.inflate(R.layout.item_allcontent_adapter,
						parent, false);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.iv_document);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_select);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_document_name);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.tv_document_date);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.tv_document_time);
				holder.sizeView = (TextView) convertView
						.findViewById(R.id.tv_document_size);
				convertView.setTag(holder);
			} else {
				holder = (FileViewHolder) convertView.getTag();
			}
			FileItem item;
			item = fileItems.get(position);
			// Recording the bound item on the holder is what lets ThumbnailCallback2 drop results
			// for rows that were reused by another item.
			holder.fileItem=item;

			if (item.isFolder()) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.icon_folder);
				holder.sizeView.setVisibility(View.INVISIBLE);
			} else  {

				holder.icon.setVisibility(View.VISIBLE);
				holder.sizeView.setVisibility(View.VISIBLE);
				if (item.getMimeType() != null) {
					
					if (FileTypeUtils.isImageType(item.getMimeType())) {
						holder.icon.setImageResource(R.drawable.icon_photo);
						// The photo icon is set first and stays in place when there is no
						// thumbnail or while it is still loading.
						if (item.isThumbExist()) {
							loadThumbnail(item, holder);
						}
					} else {
						ToastUtils.setFileIcon(item.getMimeType(), holder.icon);
					}

				} else {
					holder.icon.setImageResource(R.drawable.icon_other);
				}
				// The item's own size string is used only above 1024 bytes. Otherwise, including
				// when that string is null, the raw byte count is formatted with one decimal
				// place.
				if (item.getSizeString() != null && item.getSizeByte()>1024) {
					holder.sizeView.setText(item.getSizeString());
				}else {
					holder.sizeView.setText(DateSizeUtils.formatSizeWithPrecision(item.getSizeByte(),1));
				}
			}
			

			if (item.getPath() != null) {
				
				holder.nameView.setText(FileTypeUtils.getFileName(item.getPath()));
			}

			if (item.getModifiedTime() != null) {
				
				// Takes the first ten characters of the modified time as the date; a string
				// shorter than ten characters throws StringIndexOutOfBoundsException.
				String dateString = item.getModifiedTime().substring(0, 10);
				holder.dateView.setText(dateString);
			}
			
			if (item != null) {
				
				// isShow marks selection mode, which shows the checkbox and hides the size.
				// Outside that mode, folders keep their size hidden.
				if (item.isShow()) {
					
					holder.checkBox.setVisibility(View.VISIBLE); // 复选按钮
					holder.sizeView.setVisibility(View.INVISIBLE);// 大小显示
				} else {
					
					holder.checkBox.setVisibility(View.INVISIBLE);// 复选按钮
					if (item.isFolder()) {
						
					} else {
						holder.sizeView.setVisibility(View.VISIBLE);// 大小显示
					}
				}

				// The listener reads the item from the checkbox tag, so it follows whichever item
				// the recycled row currently holds.
				holder.checkBox.setTag(item);
				holder.checkBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								FileItem fileItem = (FileItem) buttonView
										.getTag();
								if (fileItem != null) {
								fileItem.setChecked(isChecked);
								if (selectListener != null) {
									
									selectListener.onFileItem(fileItem);
								}
								}
							}
						});
			}
			// setChecked runs after the new listener is attached, so when a recycled row's box
			// changes state here, onCheckedChanged and the FileItemCallback fire.
			if (item != null) {
				holder.checkBox.setChecked(item.isChecked());
			}
			
		}
		
		return convertView;
	}

}
