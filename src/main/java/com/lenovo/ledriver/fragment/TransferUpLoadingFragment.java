/*
 * Shows the uploads that NetDiskManager has cached as ongoing, and lets the user stop or resume
 * all of them, or select several and delete them. refreshOngoingList rebuilds ongoingList and a
 * new adapter whenever the fragment resumes or is unhidden. The adapter reports back through
 * onFile, onFileList and onFileAction, which keep selectedList, the stop/resume label and the two
 * parent callbacks in step. A long press enters select mode, and setBottomBarVisibility swaps the
 * tab title for the selection title and delete bar; exitSelectMode undoes all of it. The selection
 * title views are static fields that TransferlistFragment fills in its createView, so they are
 * null here unless that view already exists.
 */
package com.lenovo.ledriver.fragment;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.callback.DataChangeListener;
import com.lenovo.ledriver.callback.ItemChangeListener;
import com.lenovo.ledriver.callback.ItemCheckListener;
import com.lenovo.ledriver.callback.FileListUpdateCallback;
import com.lenovo.ledriver.adapter.TransferListAdapter;
import com.lenovo.ledriver.base.BaseFragment;
import com.lenovo.ledriver.netdisk.model.TransferItem;
import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.utils.LoadingDialog;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.view.CommonDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransferUpLoadingFragment extends BaseFragment implements OnClickListener, OnItemClickListener,
OnItemLongClickListener,ItemCheckListener,DataChangeListener,ItemChangeListener{
	/**
	 * Backing list for the adapter. It is cleared and refilled in place by refreshOngoingList,
	 * pruned by deletion and has its states changed by toggleTransferState.
	 */
	LinkedList<TransferItem> ongoingList = new LinkedList<TransferItem>();
	FileListUpdateCallback callback;
	private FileListUpdateCallback finishedCallback;
	private ListView listView;
	 RelativeLayout stopLayout;
	private TextView stopText;
	 TransferListAdapter adapter;
	private boolean selectMode;
	 private  RelativeLayout topBar;
	 private  LinearLayout deleteButton;
	 private RelativeLayout bottomBar;
	 private  LinearLayout transferTitleLayout;
	 private LinearLayout selectTitleLayout;
	 private TextView cancelText;
	 private TextView selectedText;
	 private TextView selectAllText;
	 /**
	  * A copy-on-write list, so onFileList can remove entries while iterating over it without a
	  * ConcurrentModificationException.
	  */
	 CopyOnWriteArrayList<TransferItem> selectedList =  new CopyOnWriteArrayList<TransferItem>();
	 static String TAG = TransferUpLoadingFragment.class.getSimpleName();
	 private List<TransferItem> pendingItems =  new ArrayList<TransferItem>();
	 private List<TransferItem> completedItems =  new ArrayList<TransferItem>();
	 /**
	  * Set when select mode is entered, so the next back press only leaves select mode instead of
	  * going back.
	  */
	 private boolean backPending;
	 /**
	  * Shown by toggleTransferState and dismissed only from transferCallback.
	  */
	 LoadingDialog loadingDialog = new LoadingDialog();

	@Override
	public View createView(LayoutInflater inflater) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_transfer_comm_up_download, null);
		listView =  (ListView) v.findViewById(R.id.lv_download);
		stopLayout =  (RelativeLayout) v.findViewById(R.id.rl_stop);
		stopText =  (TextView) v.findViewById(R.id.tv_stop);
		topBar = getHeaderLayout();
		deleteButton = getFooterLayout();
		bottomBar = getContentLayout();
		// These views belong to the parent page and are shared through its static fields.
		transferTitleLayout = TransferlistFragment.transferTitleLayout;
		selectTitleLayout = TransferlistFragment.selectTitleLayout;
		 cancelText = TransferlistFragment.cancelText;
		 selectedText = TransferlistFragment.selectedText;
		 selectAllText = TransferlistFragment.selectAllText;
		// Item clicks stay off until onItemLongClick enters select mode.
		listView.setClickable(false);
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter stays null until refreshOngoingList first runs.
		if(adapter != null){
			adapter.unregisterCallback();
		}
	}
	
	public void setCallback(FileListUpdateCallback callback){
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// Each view is tested separately; a click matches at most one of them.
		if(v == cancelText){
			exitSelectMode();
		}
		if(v == selectAllText){
			toggleSelectAll();
		}
		if(v== deleteButton){
			// With nothing selected there is no dialog; the user is told to pick items first and
			// select mode is left.
			if(selectedList.isEmpty()){
				ToastUtils.showToast(ToastUtils.getString(R.string.select_delete_document_first));
				exitSelectMode();
			}else{
				showDeleteDialog(true);
				// The title bar comes back while the dialog is open, but selectMode and
				// selectedList are kept for the delete.
				setBottomBarVisibility(View.VISIBLE, View.GONE);
			}
		}
		if(v == stopLayout){
			toggleTransferState();
		}
	}
	
	/**
	 * The first value goes to the top bar and tab title, the second to the bottom bar, delete
	 * button and selection title; (GONE, VISIBLE) is the select-mode layout.
	 */
	private void setBottomBarVisibility(int top,int bottom){
		topBar.setVisibility(top);
		transferTitleLayout.setVisibility(top);
		bottomBar.setVisibility(bottom);
		deleteButton.setVisibility(bottom);
		selectTitleLayout.setVisibility(bottom);
	}
	
	private void deleteSelectedItems(final CommonDialog dialog,final LinearLayout layout){
		  new Thread(){
			  @Override
			  public void run() {
			  	super.run();
			  	  // The cache call runs on this worker thread, and its result is read on the UI
			  	  // thread below.
			  	  final int state = NetDiskManager.deleteCachedTransfers(selectedList, ConstantDef.TRANSFER_STATE.ONGOING);
			  	 
			  	 ToastUtils.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// 2 means the selected transfers were deleted
						if(state==2){
				            for(TransferItem tmp:selectedList)
				            {
				            	// Removes by equality every item the user chose, then redraws.
				            	ongoingList.remove(tmp);
				            }
				            adapter.notifyDataSetChanged();
				            if(ongoingList.isEmpty()){
								stopLayout.setVisibility(View.GONE);
							}
				            // Needs setCallback to have been called, since callback is used
				            // without a null check.
				            callback.onFileListUpdate(ongoingList);
				            ToastUtils.showToast(ToastUtils.getString(R.string.delete_succssful));
				        }else{
				        	ToastUtils.showToast(ToastUtils.getString(R.string.server_erro));
				        }
						// Runs on success and on failure: it clears the selection, closes the
						// dialog and re-enables the confirm row disabled in showDeleteDialog.
						exitSelectMode();
						dialog.Dismiss();
						layout.setEnabled(true);
					}
				});
			  }
		  }.start();
		
	}
	
	/**
	 * The only caller passes true, which hides the second title row and sets the red confirm text.
	 */
	private void showDeleteDialog(final boolean isDelete) {
		final CommonDialog dialog =CommonDialog.getInstance(context, R.style.CommDialog);
		final LinearLayout dialogTitleLayoutOne = dialog.getDialogTitleLayoutOne();
		TextView textView1 = dialog.getDialogTitleOne();
		LinearLayout dialogTitleLayoutTwo = dialog. getDialogTitleLayoutTwo();
		LinearLayout dialogCanceBtn = dialog.getDialogCanceBtn();
		dialogTitleLayoutOne.setVisibility(View.VISIBLE);
		if(isDelete){
			dialogTitleLayoutTwo.setVisibility(View.GONE);
			textView1.setText(ToastUtils.getString(R.string.sure_delete));
			textView1.setTextColor(ToastUtils.getColor(R.color.color_F1504E));
		}
		dialogCanceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.Dismiss();
				exitSelectMode();
			}
		});
		dialogTitleLayoutOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the row keeps a second tap from starting another delete thread before
				// the first finishes.
				dialogTitleLayoutOne.setEnabled(false);
				deleteSelectedItems(dialog,dialogTitleLayoutOne);
			}
		});
	}
	  
	/**
	 * Ignores the result and error code; it only closes the loading dialog on the UI thread.
	 */
	private Callback<Object> transferCallback =  new Callback<Object>() {

		@Override
		public void onResult(Object success, int errorCode) {
			ToastUtils.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Log.d(TAG, "changeTransferState OK, cancelDialog");
					loadingDialog.dismiss();
				}
			});
			
		}
	};
	/**
	 * For example, states [3, 1] give the stop label, while [3, 3] or an empty list give the
	 * resume label.
	 */
	private void updateStopButtonText(List<TransferItem> list){
		boolean waiting = false;
		// an item in state 1 means the list can still be stopped
		for(TransferItem t:list){
			if(t.getState() == 1){
				waiting = true;
				break;
			}
		}
		if(waiting){
			stopText.setText(ToastUtils.getString(R.string.transfer_stop));
		}else {
			stopText.setText(ToastUtils.getString(R.string.transfer_resume));
		}
	}
	
	/**
	 * Called from onResume and when unhidden. Each call builds a fresh adapter over the same list
	 * and registers this fragment for all three adapter callbacks.
	 */
	private void refreshOngoingList(){
		ongoingList.clear();
		ongoingList.addAll(NetDiskManager.getCachedTransfers(ConstantDef.TRANSFER_STATE.ONGOING));
		if(ongoingList != null){
			if(!ongoingList.isEmpty()){
				stopLayout.setVisibility(View.VISIBLE);
			}else {
				stopLayout.setVisibility(View.GONE);
			}
			updateStopButtonText(ongoingList);
			adapter = new TransferListAdapter(context, ongoingList,"type_uploading");
			adapter.setSelectListener(this);
			adapter.setListChangeListener(this);
			adapter.setActionListener(this);
			listView.setAdapter(adapter);
			stopLayout.setOnClickListener(this);
		}else{
			stopLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * The direction follows the current label. If it reads stop, items below 10 become 3 and the
	 * label switches to resume; otherwise they become 1 and the label switches to stop. The list
	 * redraws at once, while the loading dialog stays up until transferCallback answers.
	 */
	private void toggleTransferState() {
		loadingDialog.show(context);
		 // only items with a state below 10 are switched between 3 (stopped) and 1
		 if(stopText.getText().toString().equals(getResources().getString(R.string.transfer_stop))){
			 stopText.setText(getResources().getString(R.string.transfer_resume));
			 for(TransferItem t:ongoingList){
				 if(t.getState() < 10){
					 t.setState(3);
				 }
			 }
			 NetDiskManager.changeCachedTransferState(null, 3, transferCallback);
		 }else {
			 stopText.setText(getResources().getString(R.string.transfer_stop));
			 for(TransferItem t:ongoingList){
				 if(t.getState() < 10){
					 t.setState(1);
				 }
			 }
			 NetDiskManager.changeCachedTransferState(null, 1, transferCallback);
		 }
		 adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Does nothing outside select mode; otherwise it restores the layout and clears every item's
	 * selected flag along with selectedList.
	 */
	final void exitSelectMode() {
        if (selectMode) {
            selectMode = false;
            setBottomBarVisibility(View.VISIBLE, View.GONE);
            listView.setClickable(false);
            // Long press is turned back on so select mode can be entered again.
            listView.setLongClickable(true);
            selectAllText.setText(ToastUtils.getResources().getString(R.string.selected_all));
            selectedList.clear();
            for(TransferItem t:ongoingList){
            	t.setSelected(false);
            }
            adapter.setSelectMode(false);
            adapter.notifyDataSetChanged();
        }
    }

	private void toggleSelectAll(){
		// The label picks the branch: the select-all text selects every item, the inverse text
		// clears them all, and any other text only redraws.
		if(ToastUtils.getResources().getString(R.string.selected_all).equals(selectAllText.getText().toString())){
			selectedList.clear();
			  for(TransferItem t:ongoingList){
				  t.setSelected(true);
			  }
            // With four ongoing items the count reads "(4)".
            selectedList.addAll(ongoingList);
            selectAllText.setText(ToastUtils.getResources().getString(R.string.selected_inverse));
            selectedText.setText(ToastUtils.getResources().getString(R.string.btn_selected) +  "(" + selectedList.size() + ")");
		}else if(ToastUtils.getResources().getString(R.string.selected_inverse).equals(selectAllText.getText().toString())){
			 for(TransferItem t:ongoingList){
				  t.setSelected(false);
			 }
			selectedList.clear();
			selectAllText.setText(ToastUtils.getResources().getString(R.string.selected_all));
			selectedText.setText(ToastUtils.getResources().getString(R.string.btn_selected) +  "(0)");
			if(ongoingList.isEmpty()){
				stopLayout.setVisibility(View.GONE);
			}
			
        }
        adapter.notifyDataSetChanged();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Outside select mode a tap does nothing.
		if(selectMode){
			// Toggles only the item's flag; selectedList is expected to be updated through
			// onFile.
			TransferItem t = (TransferItem) ongoingList.get(position);
			if(t.isSelected()){
				t.setSelected(false);
			}else {
				t.setSelected(true);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// When already selecting, the press is left unconsumed.
		if(selectMode){
			return false;
		}else {
			selectMode = true;
			backPending = true;
			listView.setClickable(true);
			listView.setLongClickable(false);
   		    // The selection restarts with only the pressed item, so the count shows "(1)".
   		    selectedList.clear();
			adapter.setSelectMode(true);
			ongoingList.get(position).setSelected(true);
			if(!selectedList.contains(ongoingList.get(position))){
				selectedList.add(ongoingList.get(position));
			}
			selectedText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(" + selectedList.size() + ")");
			adapter.notifyDataSetChanged();
			setBottomBarVisibility(View.GONE, View.VISIBLE);
		}
		return true;
	}

	@Override
	public void onFile(TransferItem item) {
		// Adds or removes the item so selectedList matches its flag; contains() blocks duplicates,
		// and an item already in step changes nothing.
		if(item.isSelected() && !selectedList.contains(item)){
			selectedList.add(item);
			selectedText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(" + selectedList.size() + ")");
		}else if(!item.isSelected() && selectedList.contains(item)){
			selectedList.remove(item);
			if(!selectedList.isEmpty()){
				selectedText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(" + selectedList.size() + ")");
			}else{
				selectedText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(0)");
			}
			
		}
	}

	@Override
	public void onFileList(List<TransferItem> tt) {
		// tt is the list the adapter reports; it is passed up to callback, and the stop layout is
		// hidden when it is empty.
		if(tt != null){
			updateStopButtonText(tt);
			callback.onFileListUpdate(tt);
			if(tt.isEmpty()){
				stopLayout.setVisibility(View.GONE);
			}
			
			if(selectMode){
				if(selectedList == null || selectedList.isEmpty()){
					return;
				}
				 // Drops selections that are no longer in the reported list. The label is
				 // rewritten here only when this empties the selection.
				 for(TransferItem t:selectedList){
					 if(!tt.contains(t)){
						 selectedList.remove(t);
					 }
				 }
				 if(selectedList.isEmpty()){
					selectedText.setText(ToastUtils.getResources().getString(R.string.Selected) + "(" + selectedList.size() + ")");
				 }
			}
		}
		// Runs even when tt is null, and needs setFinishedCallback to have been called first.
		ArrayList<TransferItem> downLoadedList = NetDiskManager.getCachedTransfers(ConstantDef.TRANSFER_STATE.FINISHED);
		finishedCallback.onFileListUpdate(downLoadedList);
	}
/**
 * android system back
 */
	@Override
	public boolean handleBackPressed(int keyCode, KeyEvent event) {
		// Returns false for the back key, whether this fragment or the base class handled it, and
		// true for any other key.
		boolean isParentBacked = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
              if(backPending){
            	  backPending = false;
            	  exitSelectMode();
              }else {
            	  super.handleBackPressed(keyCode, event);
              }
        }else {
        	isParentBacked = true;
        }
        return isParentBacked;
	}
	
	@Override
	public void initData() {
		cancelText.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		selectAllText.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);
	}

	public void setFinishedCallback(FileListUpdateCallback callback){
		this.finishedCallback= callback;
	}

	@Override
	public void onFileAction(TransferItem item) {
		// Recomputes the stop/resume label after an action on a single item.
		updateStopButtonText(ongoingList);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Saved for the dialogs and the adapter built later.
		context =  activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshOngoingList();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When hidden, the adapter callback is dropped and select mode is left; when shown again,
		// the list is rebuilt and the shared title views point their clicks back at this fragment.
		if(hidden){
			if(adapter != null)
				adapter.unregisterCallback();
			exitSelectMode();
		}else {
			refreshOngoingList();
			cancelText.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
			selectAllText.setOnClickListener(this);
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
		}
}
