/*
 * Binds FileItem entries to RecyclerView rows through the LoadAdapter base, using the same row
 * layout as the list adapter. displayType chooses between two binding paths. Any type other than
 * "type_picture" shows folders and mime-based icons. "type_picture" gives image mimes a photo icon
 * plus thumbnail, "video/.mp4" a video icon, and other mimes the photo icon. Clicks and long
 * clicks go to an optional ItemClickListener. Checkbox changes update the FileItem and notify an
 * optional FileItemCallback.
 */
package com.lenovo.ledriver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ledriver.R;
import com.lenovo.ledriver.callback.FileItemCallback;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.utils.DateSizeUtils;
import com.lenovo.ledriver.utils.FileTypeUtils;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.view.RefreshXListView.LoadAdapter;

import java.util.List;

public class RecyclerViewFileAdapter extends LoadAdapter{
	
	private String displayType;//显示类型（文件、图片等）
	private List<FileItem> fileItems;
	private static String TAG = "RecycleViewFileAdapter";
	
	FileItemCallback selectListener; //条目勾选监听
	
	private Context context;//上下文
	
	ItemClickListener itemClickListener;//条目点击监听

	public RecyclerViewFileAdapter(Context context, List<?> fileItems,
			String type) {
		super(fileItems);
		// Unchecked cast: the list is assumed to hold FileItem objects, and any other element type
		// throws ClassCastException when a row is bound.
		this.fileItems = (List<FileItem>) fileItems;
		this.displayType = type;
		this.context = context;
	}
	

	
	/**
	 * description:下载缩略图
	 */
	private void loadThumbnail(FileItem item, RecyclerViewHolder holder) {
		// The callback is given the holder and item it was created for, and is tagged with the
		// context.
		ThumbnailCallback callback = new ThumbnailCallback(this, holder, item);
		callback.setTag(context);
		NetDiskManager.loadThumbnail(item, callback);
	}

	public void setSelectListener(FileItemCallback selectListener) {
		this.selectListener = selectListener;
	}

	public void setItemClickListener(ItemClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}
	
	/**
	 * Only a non-idle state triggers cancelAllTasks; becoming idle does nothing.
	 */
	public void setIdle(boolean isIdle) {
		if (!isIdle) {
			NetDiskManager.cancelAllTasks(context);
		}
	}
	
	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_allcontent_adapter, parent, false);
        return new RecyclerViewHolder(this, v);
	}


	@Override
	protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int pos) {
		
		final RecyclerViewHolder viewHolder = (RecyclerViewHolder)holder;
		
		// Click listeners are attached only if an ItemClickListener is set at bind time; rows
		// bound before then get none until they are bound again.
		if(itemClickListener!=null){
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The position is read at click time, so it reflects moves since binding;
					// RecyclerView may report NO_POSITION (-1) while a layout is pending.
					int position = viewHolder.getAdapterPosition();
					itemClickListener.onItemClick(viewHolder.itemView, position);
				}
			});
			viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				
					@Override
					public boolean onLongClick(View v) {
					int position = viewHolder.getAdapterPosition(); 
					return 	itemClickListener.onItemLongClick(viewHolder.itemView, position);
					}
			});


		}
		// The icon stays hidden while its image is chosen and is shown again once the choice is
		// made.
		viewHolder.icon.setVisibility(View.INVISIBLE);
		FileItem item;
		
		/*
		 * type_picture 为图片类型
		 */
		if (!displayType.equals("type_picture")) {
			item = fileItems.get(pos);
			viewHolder.fileItem=item;
			
			if (item.isFolder()) {
				viewHolder.icon.setImageResource(R.drawable.icon_folder);
				viewHolder.sizeView.setVisibility(View.INVISIBLE);
			} else  {
				if (item.getMimeType() != null) {
					if (FileTypeUtils.isImageType(item.getMimeType())) {
						viewHolder.icon.setImageResource(R.drawable.icon_photo);
						if (item.isThumbExist()) {
							loadThumbnail(item, viewHolder);
						}
					} else {
						ToastUtils.setFileIcon(item.getMimeType(), viewHolder.icon);
					}
				} else {
					viewHolder.icon.setImageResource(R.drawable.icon_other);
				}
				// Same size rule as the list adapter: above 1024 bytes the item's own string is
				// used, otherwise the byte count is formatted with one decimal place.
				if (item.getSizeString() != null && item.getSizeByte()>1024) {
					viewHolder.sizeView.setText(item.getSizeString());
				}else{
					viewHolder.sizeView.setText(DateSizeUtils.formatSizeWithPrecision(item.getSizeByte(),1));
				}
			}

			viewHolder.icon.setVisibility(View.VISIBLE);
			if (item.getPath() != null) {
				viewHolder.nameView.setText(FileTypeUtils.getFileName(item
						.getPath()));
			}

			// The date is the first ten characters and the time is the five characters from index
			// 11; a shorter string throws StringIndexOutOfBoundsException.
			if (item.getModifiedTime() != null) {
				String dateString = item.getModifiedTime().substring(0, 10);
				String timeString = item.getModifiedTime().substring(11, 16);
				viewHolder.dateView.setText(dateString);
				viewHolder.timeView.setText(timeString);
			}
			if (item.isShow()) {

				viewHolder.checkBox.setVisibility(View.VISIBLE); // 复选按钮
				viewHolder.sizeView.setVisibility(View.INVISIBLE);// 大小显示
			} else {

				viewHolder.checkBox.setVisibility(View.INVISIBLE);// 复选按钮
				if (item.isFolder()) {
				}else{
					viewHolder.sizeView.setVisibility(View.VISIBLE);// 大小显示
				}
			}

			viewHolder.checkBox.setTag(item);
			viewHolder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							FileItem fileItem = (FileItem) buttonView.getTag();
							if (fileItem != null) {
								fileItem.setChecked(isChecked);
								if (selectListener != null) {
									selectListener.onFileItem(fileItem);
								}
							}

						}
					});

			// Runs after the listener is attached, so restoring a recycled row's state can fire
			// the FileItemCallback.
			viewHolder.checkBox.setChecked(item.isChecked());
		}else{
			// The picture path has no folder branch; the icon comes only from the mime type.
			item = fileItems.get(pos);
			viewHolder.fileItem=item;
			viewHolder.sizeView.setVisibility(View.VISIBLE);// 大小显示
			if (item.getMimeType() != null) {
				if (FileTypeUtils.isImageType(item.getMimeType())) {
					viewHolder.icon.setImageResource(R.drawable.icon_photo);
					if (item.isThumbExist()) {
						loadThumbnail(item, viewHolder);
					}
				} else if (item.getMimeType().equals(
						"video/.mp4")) {
					viewHolder.icon.setImageResource(R.drawable.icon_video);
				} else {
					viewHolder.icon.setImageResource(R.drawable.icon_photo);

				}
			}
			viewHolder.icon.setVisibility(View.VISIBLE);

			if (item.getSizeString() != null && item.getSizeByte()>1024) {
				viewHolder.sizeView.setText(item.getSizeString());
			}else{
				viewHolder.sizeView.setText(DateSizeUtils.formatSizeWithPrecision(item.getSizeByte(),1));
			}
			if (item.getPath() != null) {
				viewHolder.nameView.setText(FileTypeUtils.getFileName(item
						.getPath()));
			}

			if (item.getModifiedTime() != null) {
				String dateString = item.getModifiedTime().substring(0, 10);
				String timeString = item.getModifiedTime().substring(11, 16);
				viewHolder.dateView.setText(dateString);
				viewHolder.timeView.setText(timeString);
			}
			// In selection mode the checkbox replaces the size, exactly as on the non-picture
			// path.
			if (item.isShow()) {
				viewHolder.checkBox.setVisibility(View.VISIBLE); // 复选按钮
				viewHolder.sizeView.setVisibility(View.INVISIBLE);// 大小显示
			} else {

				viewHolder.checkBox.setVisibility(View.INVISIBLE);// 复选按钮
				if (item.isFolder()) {
				}else{
					viewHolder.sizeView.setVisibility(View.VISIBLE);// 大小显示
				}

			}

			viewHolder.checkBox.setTag(item);
			viewHolder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							FileItem fileItem = (FileItem) buttonView.getTag();
							fileItem.setChecked(isChecked);
							if (selectListener != null) {
								selectListener.onFileItem(fileItem);
							}
						}
					});

			viewHolder.checkBox.setChecked(item.isChecked());
		}
		
	}
}
