/*
 * Feeds a list view with one of four transfer lists: ongoing or finished downloads or uploads. The
 * constructor registers transferCallback with NetDiskManager; it filters transfer events and posts
 * them to handler, which reloads an ongoing list, redraws one row, or updates or moves a task
 * through onUploadEvent and onDownloadEvent. getView binds a reused row holder to its item and
 * runs the builder for the list type, and every holder it creates is kept in holders so events can
 * find the row showing a task. Taps on a row's progress bar pause or resume its transfer, and
 * checkbox changes mark the item selected.
 */
package com.lenovo.ledriver.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.callback.DataChangeListener;
import com.lenovo.ledriver.callback.ItemChangeListener;
import com.lenovo.ledriver.callback.ItemCheckListener;
import com.lenovo.ledriver.netdisk.model.TransferItem;
import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.TRANSFER_STATE;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.netdisk.sdk.message.TransferTask;
import com.lenovo.ledriver.utils.DateSizeUtils;
import com.lenovo.ledriver.utils.DeviceUtils;
import com.lenovo.ledriver.utils.FileTypeUtils;
import com.lenovo.ledriver.utils.MediaUtils;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.view.CBProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TransferListAdapter extends BaseAdapter {
	DataChangeListener selectListener;
	private ItemCheckListener listChangeListener;

	private Context context;

	/**
	 * Every holder getView has created, in creation order; entries are never removed. findHolder
	 * searches it, and the two event handlers unlink each holder's item through it.
	 */
	private List<UploadItemViewHolder> holders = new ArrayList<UploadItemViewHolder>();

	LinkedList<TransferItem> items;
	private LayoutInflater inflater;

	/**
	 * Set from DeviceUtils.isNetworkAvailable on each getView call, and to false or true by the
	 * full reloads in handler; the ongoing-list builders show the network-lost text for state 3
	 * only while it is false.
	 */
	boolean offline;

	private boolean selectMode = false;

	/**
	 * Scratch list holding only the tapped item, passed to the NetDiskManager state-change calls
	 * by the two click listeners.
	 */
	List<TransferItem> selectedItems = new ArrayList<TransferItem>();

	/**
	 * Compared with "type_downloading", "type_downloadfinish", "type_uploading" and
	 * "type_uploadfinish"; any other value makes getView skip binding and the reloads skip
	 * refilling.
	 */
	String transferType;

	ItemChangeListener actionListener;
	private static String TAG = TransferListAdapter.class.getSimpleName();

	/**
	 * Forwards only codes up to 15 with non-null data to handler. Codes 2 and 6, which handler
	 * routes to upload rows and onUploadEvent, are dropped in the download lists, and 1 and 5,
	 * routed to download rows and onDownloadEvent, in the upload lists; the reload codes 9, 10 and
	 * 11 reach every list.
	 */
	Callback<Object> transferCallback = new Callback<Object>() {

		@Override
		public void onResult(Object data, int errorCode) {
			if (errorCode > 15) {
				return;
			}
			TransferTask msgObj = (TransferTask) data;
			if (msgObj == null) {
				return;
			}
			if ((errorCode == 2 || errorCode == 6)
					&& (transferType.equals("type_downloading") || transferType
							.equals("type_downloadfinish")))
				return;
			else if ((errorCode == 1 || errorCode == 5)
					&& (transferType.equals("type_uploading") || transferType
							.equals("type_uploadfinish")))
				return;

			Message msg = Message.obtain();
			msg.obj = data;
			msg.what = errorCode;
			if (handler != null)
				handler.sendMessage(msg);
		}
	};

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the adapter, and all list and row changes from events happen there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			TransferTask task = (TransferTask) msg.obj;
			if (what == 9) { // refresh all data
				// getView recomputes this flag for each row it binds, so the value set here lasts
				// only until the first row is rebound.
				offline = false;
				// A full reload refills only the two ongoing lists; the finished lists keep their
				// items.
				if (transferType.equals("type_downloading") || transferType.equals("type_uploading"))
					items.clear();
				// Downloads are reloaded from getTransfers and uploads from getCachedTransfers,
				// both with the ONGOING state.
				if (transferType.equals("type_downloading")) {
					items.addAll(NetDiskManager
							.getTransfers(TRANSFER_STATE.ONGOING));
				} else if (transferType.equals("type_uploading")) {
					items.addAll(NetDiskManager
							.getCachedTransfers(TRANSFER_STATE.ONGOING));
				}
				notifyDataSetChanged();
			} else if (what == 10 || what == 11) { // refresh all data
				offline = true;
				if (transferType.equals("type_downloading") || transferType.equals("type_uploading"))
					items.clear();
				if (transferType.equals("type_downloading")) {
					items.addAll(NetDiskManager
							.getTransfers(TRANSFER_STATE.ONGOING));
				} else if (transferType.equals("type_uploading")) {
					items.addAll(NetDiskManager
							.getCachedTransfers(TRANSFER_STATE.ONGOING));
				}
				notifyDataSetChanged();
			} else if (what == 2 || what == 1) { // refresh single view
				// A progress event attaches the new task to the item of the matching holder, which
				// the builders read for progress and the done/total text; if no holder currently
				// shows the task, nothing changes.
				UploadItemViewHolder h = findHolder(what, task);
				if (h != null) {
					h.uploadTask.setTask(task);
					notifyDataSetChanged();
				}
			} else if (what == 6) {
				onUploadEvent(task);
			} else if (what == 5) {
				onDownloadEvent(task);
			}
		}
	};

	/**
	 * Pauses or resumes an ongoing download when its progress bar is tapped. States 1 and 2 become
	 * 3 with the off icon, 3 becomes 1 with the wait icon, and 4 becomes 1 and is marked active
	 * again so the space toast can show once more if it returns to 4. The local state and icon
	 * change at once, before NetDiskManager reports back. actionListener must be set before any
	 * tap.
	 */
	OnClickListener toggleClickListener = new OnClickListener() {
		public void onClick(View v) {
			UploadItemViewHolder holder = (UploadItemViewHolder) v.getTag();
			TransferItem task = holder.uploadTask;
			if (task != null) {
				selectedItems.clear();
				selectedItems.add(task);
				int state = task.getState();
				if (state == 2
						|| state == 1) {
					task.setState(3);
					holder.progressBar
							.setBackgroundResource(R.drawable.icon_off);
					NetDiskManager.changeTransferState(selectedItems,
							3, null);
				} else if (task.getState() == 3) {
					task.setState(1);
					holder.progressBar.setBackgroundResource(R.drawable.icon_wait);
					NetDiskManager.changeTransferState(selectedItems,
							1, null);
				} else if (task.getState() == 4) {
					task.setActive(true);
					task.setState(1);
					holder.progressBar.setBackgroundResource(R.drawable.icon_wait);
					NetDiskManager.changeTransferState(selectedItems,
							1, null);
				}

				// Resuming off Wi-Fi starts the transfers anyway, as the user asked for this one.
				if (task.getState() == 1
						&& !NetDiskManager.isWifiConnected()) {
					NetDiskManager.startTransfer();
				}
				// The rebind replaces the icon set above with the builder's choice, e.g. a resumed
				// task whose task already reports an update time above 0 shows the on icon rather
				// than wait.
				notifyDataSetChanged();
				actionListener.onFileAction(task);
			}
		}
	};

	/**
	 * Upload counterpart of the toggle: it uses changeCachedTransferState, returns early for state
	 * 10, and treats state 2 as unhandled.
	 */
	OnClickListener retryClickListener = new OnClickListener() {
		public void onClick(View v) {
			UploadItemViewHolder holder = (UploadItemViewHolder) v.getTag();
			TransferItem task = holder.uploadTask;
			if (task != null) {
				selectedItems.clear();
				selectedItems.add(task);
				// A state-10 task is neither paused nor resumed, and actionListener is not told
				// about the tap.
				if (task.getState() == 10) {
					return;
				}

				if (task.getState() == 3) {
					task.setState(1);
					holder.progressBar.setBackgroundResource(R.drawable.icon_wait);
					NetDiskManager.changeCachedTransferState(selectedItems,
							1, null);
				} else if (task.getState() == 1) {
					task.setState(3);
					holder.progressBar.setBackgroundResource(R.drawable.icon_off);
					NetDiskManager.changeCachedTransferState(selectedItems,
							3, null);
				} else if (task.getState() == 4) {
					// Marking it active again lets the upload builder show the storage toast again
					// if the task returns to state 4.
					task.setActive(true);
					task.setState(1);
					holder.progressBar.setBackgroundResource(R.drawable.icon_wait);
					NetDiskManager.changeCachedTransferState(selectedItems,
							1, null);
				}

				if (task.getState() == 1
						&& !NetDiskManager.isWifiConnected()) {
					NetDiskManager.startTransfer();
				}
				// Unlike the download toggle, actionListener is told before the list is redrawn.
				actionListener.onFileAction(task);
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * Mirrors a row's checkbox into its item's selected flag and reports the item to
	 * selectListener, which must be set first. The builders attach this listener before calling
	 * setChecked, so binding a reused row whose box state differs from the new item's also fires
	 * it, for the new item.
	 */
	OnCheckedChangeListener checkChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			UploadItemViewHolder holder = (UploadItemViewHolder) buttonView
					.getTag();
			TransferItem task = holder.uploadTask;

			task.setSelected(isChecked);
			selectListener.onFile(task);
		}
	};

	/**
	 * The list is kept by reference: the handler and the event methods edit the caller's list in
	 * place.
	 */
	public TransferListAdapter(Context c, LinkedList<TransferItem> t, String type) {
		context = c;
		items = t;
		transferType = type;

		inflater = LayoutInflater.from(c);
		NetDiskManager.addListener(transferCallback);

	}

	// 搜索相应的任务
	private TransferItem findTask(int type, TransferTask t) {
		// Searches items for the entry a completion event refers to: for type 2 an item whose name
		// equals the task's path, for type 1 an item whose path equals the task's name, and the
		// first match wins. It returns null before any row has been built, because it checks
		// holders rather than items.
		TransferItem downTask = null;
		if (holders == null || holders.size() < 1)
			return downTask;
		if (type == 2) {
			String add = t.getPath();
			Iterator<TransferItem> it = items.iterator();

			while (it.hasNext()) {
				downTask = it.next();
				if (downTask == null)
					continue;
				String item = downTask.getName();
				if (item.equals(add)) {
					return downTask;
				}

			}
		} else if (type == 1) {
			String add1 = t.getName();
			Iterator<TransferItem> it = items.iterator();
			while (it.hasNext()) {
				downTask = it.next();
				String item = downTask.getPath();
				if (item.equals(add1)) {
					return downTask;
				}

			}
		}
		return null;

	}

	// find the holder currently showing the matching task
	private UploadItemViewHolder findHolder(int type, TransferTask t) {
		// Same matching as findTask, but over holders, returning the first holder whose current
		// item matches; holders whose item was unlinked by an event handler are skipped.
		UploadItemViewHolder holder = null;
		if (holders == null || holders.size() < 1)
			return holder;
		if (type == 2) {
			String add = t.getPath();
			Iterator<UploadItemViewHolder> it = holders.iterator();

			while (it.hasNext()) {
				holder = it.next();
				if (holder.uploadTask == null)
					continue;
				if (holder.uploadTask.getName().equals(add)) {
					return holder;
				}

			}
		} else if (type == 1) {
			String add1 = t.getName();
			Iterator<UploadItemViewHolder> it = holders.iterator();
			while (it.hasNext()) {
				holder = it.next();
				if (holder.uploadTask == null)
					continue;
				if (holder.uploadTask.getPath().equals(add1)) {
					return holder;
				}

			}
		}
		return null;

	}

	/**
	 * Builds the ongoing-row text as done/total, each part formatted with one decimal by
	 * DateSizeUtils: the task's getUpdateTime is the done part and the item's getBytes the total.
	 * With isOnlySize, used when the item has no task, the done part is the literal 0B.
	 */
	private String buildSizeText(UploadItemViewHolder holder,
			TransferItem item, boolean isOnlySize) {

		String text = null;
		if (isOnlySize) {
			text = "0B/"
					+ DateSizeUtils.formatSizeWithPrecision(item.getBytes(), 1);
		} else {
			text = DateSizeUtils.formatSizeWithPrecision(item.getTask()
					.getUpdateTime(), 1)
					+ "/"
					+ DateSizeUtils.formatSizeWithPrecision(item.getBytes(),
							1);
		}

		return text;
	}

	// 更新下载中的文件列表项
	private void updateDownloadingView(UploadItemViewHolder holder,
			TransferItem item) {
		// Visibility is reset first because the holder may come from any earlier row; in select
		// mode the checkbox replaces the progress bar, otherwise the bar shows with its progress
		// reset to 0.
		holder.nameText.setVisibility(View.INVISIBLE);
		holder.progressBar.setVisibility(View.VISIBLE);
		if (item != null) {
			if (selectMode) {
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.nameText.setVisibility(View.INVISIBLE);
			} else {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.progressBar.setProgress(0);

			}
			// The file name shown comes from the item's path.
			String path = item.getPath();
			String replace = "";
			if (path != null) {
				replace = FileTypeUtils.getFileName(path);
				holder.sizeText.setText(replace);
			}
			// A string concatenation is never null, so the block below runs for every non-null
			// item.
			path = item.getName() + "/" + replace;
			TransferTask task = item.getTask();
			if (path != null) {
				holder.timeText.setTextColor(context.getResources().getColor(
						R.color.color_999999));
				if (task != null) {
					// The bar's progress is the task's getState value; a value of -1 leaves the
					// bar as it was.
					int progress = task.getState();
					holder.timeText.setText(buildSizeText(holder, item, false));
					if ( progress != -1){
						holder.progressBar
								.setProgress(task.getState());
					}
				} else {
					holder.timeText.setText(buildSizeText(holder, item, true));
					holder.progressBar.setProgress(0);
				}

				// Image files with a thumbnail start an asynchronous load; other files get a type
				// icon.
				loadThumbnail(holder, item);
				holder.progressBar.setEnabled(true);

				// Item state 1 shows the on icon once the task reports an update time above 0, and
				// the wait icon before that or when there is no task.
				if (item.getState() == 1) {
					if (task != null && task.getUpdateTime() > 0) {
						holder.progressBar
								.setBackgroundResource(R.drawable.icon_on);
					} else {
						holder.progressBar
								.setBackgroundResource(R.drawable.icon_wait);
					}
				} else if (item.getState() == 3) {
					holder.progressBar.setBackgroundResource(R.drawable.icon_off);

					// The network-lost text replaces the size text only while offline is false.
					if (!offline)
						holder.timeText.setText(R.string.network_lost);
				} else if (item.getState() == 4) {
					holder.progressBar.setBackgroundResource(R.drawable.icon_off);
					holder.timeText
							.setText(R.string.loacal_not_have_more_space);
					// isActive limits the toast to once per entry into state 4; the toggle sets it
					// again on resume.
					if (item.isActive()) {
						ToastUtils.showToast(ToastUtils.getString(R.string.loacal_not_have_more_space_toast));
						item.setActive(false);
					}
				} else if (item.getState() == 15) {
					holder.timeText.setText(context.getResources().getString(
							R.string.remote_file_not_exists));
					holder.progressBar.setBackgroundResource(R.drawable.icon_err);
					// Disabling the bar blocks the toggle for a missing remote file. Other
					// states re-enable it when a view is reused.
					holder.progressBar.setEnabled(false);
					holder.timeText.setTextColor(context.getResources()
							.getColor(R.color.color_F1504E));
				}
				// Set on every bind since the views are reused across items and list types.
				holder.progressBar.setOnClickListener(toggleClickListener);
				holder.checkBox.setOnCheckedChangeListener(checkChangeListener);
				holder.checkBox.setChecked(item.isSelected());

			}
		}
	}

	// 更新下载完成
	private void updateDownloadFinishView(UploadItemViewHolder holder,
			TransferItem item) {
		// Binds a finished-download row: the file name from the path, the item's offset as a date,
		// and the size in nameText, which the checkbox replaces in select mode.
		if (item != null) {

			String path = item.getPath();
			String fileNameStr = "";
			if (path != null) {
				fileNameStr = FileTypeUtils.getFileName(path);
				holder.sizeText.setText(fileNameStr);
			}
			path = item.getName() + "/" + fileNameStr;
			if (path != null) {
				MediaUtils.loadFileIcon(context, path, holder.thumbnail);
			}
			String fileDataStr = "";
			// The offset is read as milliseconds since the epoch and formatted in the default time
			// zone, e.g. 0 gives 1970-01-01 00:00 in UTC.
			long time = item.getOffset();
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			Date date = new Date(time);
			fileDataStr = format.format(date);
			if (fileDataStr != null) {
				holder.timeText.setText(fileDataStr);
			}
			if (selectMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.nameText.setVisibility(View.INVISIBLE);
			} else {
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.nameText.setVisibility(View.VISIBLE);
			}
			String fileSizeStr = DateSizeUtils.formatSizeWithPrecision(item.getBytes(), 1);
			holder.nameText.setText(fileSizeStr);
			holder.checkBox.setOnCheckedChangeListener(checkChangeListener);
			holder.checkBox.setChecked(item.isSelected());
		}
	}

	// 更新上传中文件
	private void updateUploadingView(UploadItemViewHolder holder,
			TransferItem item) {
		// Binds an ongoing-upload row. Unlike the download builder it takes the file from getName
		// rather than getPath, always shows a type icon instead of a thumbnail, and hides the bar
		// with GONE in select mode.
		holder.nameText.setVisibility(View.INVISIBLE);
		holder.progressBar.setVisibility(View.VISIBLE);
		TransferTask task = item.getTask();
		if (item != null) {
			if (selectMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
			}
			String path2 = item.getName();
			if (path2 != null) {
				holder.timeText.setTextColor(context.getResources().getColor(
						R.color.color_999999));
				if (task != null) {
					int progress = task.getState();
					holder.timeText.setText(buildSizeText(holder, item, false));
					if ( progress != -1) {
						holder.progressBar.setProgress(task.getState());
					}
				} else {
					holder.timeText.setText(buildSizeText(holder, item, true));
					holder.progressBar.setProgress(0);
				}
				
				path2 = item.getName();
				if (path2 != null) {
					MediaUtils.loadFileIcon(context, path2, holder.thumbnail);
				}
				String path = FileTypeUtils.getFileName(path2);
				holder.sizeText.setText(path);

				// Re-enabled first because a reused holder may carry the disabled bar of an error
				// row.
				holder.progressBar.setEnabled(true);
				// states from 10 on are upload errors
				if (item.getState() >= 10) {
					holder.progressBar.setBackgroundResource(R.drawable.icon_err);
					holder.progressBar.setEnabled(false);
					holder.timeText.setTextColor(context.getResources()
							.getColor(R.color.color_F1504E));
					// Each error state from 10 to 17 has its own message; 15 here means the local
					// file is missing, while the download list uses 15 for a missing remote file.
					// A state of 18 or more keeps the size text, now red, under the error icon.
					if (item.getState() == 10) {
						holder.timeText.setText(context.getResources()
								.getString(R.string.sensitive_word_prompt));
					} else if (item.getState() == 11) {
						holder.timeText.setText(context.getResources()
								.getString(R.string.upload_file_too_large));
					} else if (item.getState() == 12) {
						holder.timeText.setText(context.getResources()
								.getString(R.string.name_is_same));
					} else if (item.getState() == 13) {
						holder.timeText
								.setText(context.getResources().getString(
										R.string.name_has_special_characters));
					} else if (item.getState() == 15) {
						holder.timeText.setText(context.getResources()
								.getString(R.string.local_file_not_exists));
					} else if (item.getState() == 14) {
						holder.timeText.setText(context.getResources()
								.getString(R.string.trnasfer_file_name_too_long));
					} else if (item.getState() == 16) {
						holder.timeText.setText(context.getResources()
								.getString(
										R.string.transfer_not_support_empty_file));
					} else if (item.getState() == 17) {
						holder.timeText.setText(context.getResources()
								.getString(R.string.upload_dest_path_not_exist));
					}
				} else if (item.getState() == 3) {
					holder.progressBar.setBackgroundResource(R.drawable.icon_off);

					if (!offline)
						holder.timeText.setText(R.string.network_lost);
				} else if (item.getState() == 1) {
					if (task != null && task.getUpdateTime() > 0) {
						holder.progressBar
								.setBackgroundResource(R.drawable.icon_on);
					} else {
						holder.progressBar
								.setBackgroundResource(R.drawable.icon_wait);
					}
				} else if (item.getState() == 4) {
					// State 4 here uses the not_have_more_space strings rather than the
					// local-space ones used for downloads.
					holder.progressBar.setBackgroundResource(R.drawable.icon_off);
					holder.timeText.setText(R.string.not_have_more_space);
					if (item.isActive()) {
						ToastUtils.showToast(ToastUtils.getString(R.string.not_have_more_space_toast));
						item.setActive(false);
					}
				}
			}
			// Taps on upload rows go to the retry listener, not the download toggle.
			holder.progressBar.setOnClickListener(retryClickListener);
			holder.checkBox.setOnCheckedChangeListener(checkChangeListener);
			holder.checkBox.setChecked(item.isSelected());
		}
	}

	// 更新上传完成
	private void updateUploadFinishView(UploadItemViewHolder holder,
			TransferItem item) {
		
		// Binds a finished-upload row like a finished download, but with the item's name as the
		// file path.
		if (item != null) {

			String path = item.getName();
			String fileNameStr = "";
			if (path != null) {
				MediaUtils.loadFileIcon(context, path, holder.thumbnail);
				fileNameStr = FileTypeUtils.getFileName(path);
				holder.sizeText.setText(fileNameStr);
			}
			String fileDataStr = "";
			long time = item.getOffset();
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			Date date = new Date(time);
			fileDataStr = format.format(date);
			if (fileDataStr != null) {
				holder.timeText.setText(fileDataStr);
			}
			String fileSizeStr = DateSizeUtils.formatSizeWithPrecision(item.getBytes(), 1);
			holder.nameText.setText(fileSizeStr);
			if (selectMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.nameText.setVisibility(View.INVISIBLE);
			} else {
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.nameText.setVisibility(View.VISIBLE);
			}
			holder.checkBox.setOnCheckedChangeListener(checkChangeListener);
			holder.checkBox.setChecked(item.isSelected());
		}
	}

	// 加载缩略图
	private void loadThumbnail(final UploadItemViewHolder holder,
			final TransferItem task) {
		/** 加载缩略图 */
		if (FileTypeUtils.isImage(task.getPath()) && task.isThumbExists()) {

			// The photo placeholder shows until ImageLoadCallback sets the loaded drawable; that
			// callback checks the holder still shows this path, since the row may be rebound
			// before the load returns.
			holder.thumbnail.setImageResource(R.drawable.icon_photo);
			FileItem item = new FileItem(task.getPath(), task.getHash(),
					task.getRevision());

			NetDiskManager
					.loadThumbnail(item, new ImageLoadCallback(this, holder, item));
		} else {
			MediaUtils.loadFileIcon(context, task.getPath(), holder.thumbnail);
		}
		holder.thumbnail.setVisibility(View.VISIBLE);

	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so an item's id changes when entries before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UploadItemViewHolder holder;
		// Inflates a new row only when there is none to reuse; the holder is tagged on the root,
		// progress bar, time text and checkbox so listeners can get it from the view they receive,
		// and it is added to holders.
		if (convertView == null) {
			holder = new UploadItemViewHolder();
			convertView = inflater.inflate(R.layout.item_allcontent_adapter,
					parent, false);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.iv_document);

			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.sizeText = (TextView) convertView
					.findViewById(R.id.tv_document_name);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.tv_document_date);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.tv_document_time);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_document_size);
			holder.progressBar = (CBProgressBar) convertView
					.findViewById(R.id.cb_progress);
			convertView.setTag(holder);
			holder.progressBar.setTag(holder);

			holder.timeText.setTag(holder);
			holder.checkBox.setTag(holder);
			holders.add(holder);
		} else {
			holder = (UploadItemViewHolder) convertView.getTag();
		}
		// Recomputed for each row, which overrides the value the handler set on a full reload.
		offline = DeviceUtils.isNetworkAvailable(context);
		TransferItem item = items.get(position);
		// Linked before binding so the listeners, findHolder and the thumbnail callback see the
		// row's current item.
		holder.uploadTask = item;

		// Exactly one builder runs for a known type; an unknown type leaves the row's views as
		// they were.
		if (transferType.equals("type_downloading")) {
			updateDownloadingView(holder, item);
		}
		if (transferType.equals("type_downloadfinish")) {
			updateDownloadFinishView(holder, item);
		}
		if (transferType.equals("type_uploading")) {
			updateUploadingView(holder, item);
		}
		if (transferType.equals("type_uploadfinish")) {
			updateUploadFinishView(holder, item);
		}
		return convertView;

	}

	public void unregisterCallback() {
		// Removes the listener added by the constructor, so later transfer events no longer reach
		// the handler.
		NetDiskManager.removeListener(transferCallback);
	}

	public void setListChangeListener(ItemCheckListener listener) {
		listChangeListener = listener;
	}

	public void setSelectListener(DataChangeListener listener) {
		selectListener = listener;
	}

	public void setActionListener(ItemChangeListener listener) {
		actionListener = listener;
	}

	/**
	 * Handles an upload completion. In the ongoing-upload list, the item matched by findTask type
	 * 2 is removed when the reported request has state 1, and otherwise takes the reported state.
	 * In the finished-upload list, a state-1 request not already present, by equals, goes to the
	 * front. listChangeListener must be set before this runs.
	 */
	public void onUploadEvent(TransferTask ntask) {
		TransferItem task = ntask.getRequest();
		if (transferType.equals("type_uploading")) {
			TransferItem uItem = findTask(2, ntask);
			if (uItem != null && task != null) {
				if (task.getState() == 1) {
					items.remove(uItem);
				} else {
					uItem.setState(task.getState());
				}
			}
		} else if (transferType.equals("type_uploadfinish")) {
			if (!items.contains(task) && task != null && task.getState()==1) {
				items.addFirst(task);
			}
		}
		// Each holder's item loses its task and the holder its item, so rebound rows show 0B/total
		// with progress 0, and findHolder matches nothing until rows are rebound and new progress
		// events arrive.
		Iterator<UploadItemViewHolder> ite = holders.iterator();
		UploadItemViewHolder hcd;
		while (ite.hasNext()) {
			hcd = ite.next();
			if (hcd == null || hcd.uploadTask == null)
				continue;
			hcd.uploadTask.setTask(null);
			hcd.uploadTask = null;
		}

		notifyDataSetChanged();
		listChangeListener.onFileList(items);

	}
/**
 * Only stores the flag; rows change when getView next binds them.
 */
public void setSelectMode(boolean mode) {
		
		selectMode = mode;
	}

	/**
	 * Download counterpart of onUploadEvent: the ongoing item is matched by findTask type 1, its
	 * path against the task's name, and the unlinking below is the same.
	 */
	public void onDownloadEvent(TransferTask ntask) {
		TransferItem task = ntask.getRequest();
		if (transferType.equals("type_downloading")) {
			TransferItem dItem = findTask(1,ntask);
			if (dItem != null && task!= null) {

				if (task.getState() == 1) {
					items.remove(dItem);
				} else {
					dItem.setState(task.getState());
				}
			}
		} else if (transferType.equals("type_downloadfinish")) {

			if (!items.contains(task) && task!= null && task.getState()==1 ) {
				items.addFirst(task);
			}
		}
		Iterator<UploadItemViewHolder> ite = holders.iterator();
		UploadItemViewHolder hcd;
		while (ite.hasNext()) {
			hcd = ite.next();
			if (hcd == null || hcd.uploadTask == null)
				continue;
			hcd.uploadTask.setTask(null);
			hcd.uploadTask = null;

		}

		notifyDataSetChanged();
		listChangeListener.onFileList(items);

	}

}
