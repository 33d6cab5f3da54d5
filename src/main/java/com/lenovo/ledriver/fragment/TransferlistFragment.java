/*
 * Hosts a download page (tag 6) and an upload page (tag 7) in one container, switching between
 * them with hide/show transactions and creating each child the first time it is visited. Tab
 * clicks and radio changes both go through switchPage, which records currentPage and recolors the
 * tabs. It publishes the title and selection views as public static fields, set in createView, so
 * child fragments can reach them. The back key is passed to the child for the current page.
 */
package com.lenovo.ledriver.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.activity.MainActivity;
import com.lenovo.ledriver.base.BaseFragment;
import com.lenovo.ledriver.utils.Constant;

public class TransferlistFragment extends BaseFragment implements OnCheckedChangeListener,OnClickListener {
	private RadioGroup tabGroup;
	private RadioButton downloadRadio, uploadRadio;
	private TransferDownLoadFragment downloadFragment;
	private TransferUpLoadFragment uploadFragment;
	private FrameLayout container;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private static final String TAG =  TransferlistFragment.class.getSimpleName();
	private MainActivity mainActivity;
	/**
	 * Written back into MainActivity.uploadOrDownloadType after a debug-mode page switch.
	 */
	private static int uploadPageTag = 11;
	public static LinearLayout transferTitleLayout;
	public static LinearLayout selectTitleLayout;
	public static LinearLayout downloadTab, uploadTab;
	private TextView downloadTabText,uploadTabText;
	public static TextView cancelText;
	public static TextView selectedText;
	public static TextView selectAllText;
	/**
	 * Stays -1 until switchPage first runs.
	 */
	private int currentPage = -1;
	/**
	 * Becomes true on the first unhide; until then onResume resets the device id.
	 */
	private boolean shownBefore;
	private long lastClickTime = 0;
	
	@Override
	public View createView(LayoutInflater inflater) {
		mainActivity = ((MainActivity) getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_transfer, null);
		container = (FrameLayout) view.findViewById(R.id.fl_transfer);
		tabGroup = (RadioGroup) view.findViewById(R.id.rg_transfer);
		downloadRadio = (RadioButton) view.findViewById(R.id.rb__download);
		uploadRadio = (RadioButton) view.findViewById(R.id.rb_upload);
		transferTitleLayout = (LinearLayout) view.findViewById(R.id.ll_transfer_title);
		selectTitleLayout = (LinearLayout) view.findViewById(R.id.ll_select_title);
		downloadTab = (LinearLayout) view.findViewById(R.id.ll_download);
		uploadTab = (LinearLayout) view.findViewById(R.id.ll_upload);
		downloadTabText = (TextView) view.findViewById(R.id.tv_downloadlist);
		uploadTabText = (TextView) view.findViewById(R.id.tv_uploadlist);
		cancelText = (TextView) view.findViewById(R.id.tv_cance);
		selectedText = (TextView) view.findViewById(R.id.tv_selected);
		selectAllText = (TextView) view.findViewById(R.id.tv_select_all);
		downloadTab.setOnClickListener(this);
		uploadTab.setOnClickListener(this);
		tabGroup.setOnCheckedChangeListener(this);
		return view;
	}
	
	
	/**
	 * Turns both tabs grey; switchPage then highlights the chosen one.
	 */
	private void resetTabColors(){
		downloadTab.setBackgroundResource(R.color.color_f8f8f8);
		uploadTab.setBackgroundResource(R.color.color_f8f8f8);
		downloadTabText.setTextColor(getResources().getColor(R.color.color_888888));
		uploadTabText.setTextColor(getResources().getColor(R.color.color_888888));
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb__download:
			switchPage(6);
			break;
		case R.id.rb_upload:
			switchPage(7);
			break;
		}
	}

	/**
	 * Only 6 and 7 show a page; any other value hides both children but is still stored in
	 * currentPage. executePendingTransactions applies the commit at once, so the child is added or
	 * shown before this returns.
	 */
	private void switchPage(int i) {
		fragmentManager = getChildFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		currentPage = i;
		resetTabColors();
		// Hiding every child first leaves at most one page visible.
		hideFragments(fragmentTransaction);

		switch (i) {
		case 6:
			downloadTab.setBackgroundResource(R.color.color_d3d3d3);
			downloadTabText.setTextColor(getResources().getColor(R.color.color_4a4a4a));
			if (downloadFragment == null) {
				downloadFragment = new TransferDownLoadFragment();
				fragmentTransaction.add(R.id.fl_transfer,
						downloadFragment);
			} else {
				fragmentTransaction.show(downloadFragment);
			}
			break;
		case 7:
			uploadTab.setBackgroundResource(R.color.color_d3d3d3);
			uploadTabText.setTextColor(getResources().getColor(R.color.color_4a4a4a));
			if (uploadFragment == null) {
				uploadFragment = new TransferUpLoadFragment();
				fragmentTransaction.add(R.id.fl_transfer,
						uploadFragment);
			} else {
				fragmentTransaction.show(uploadFragment);
			}
			break;
		}
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}

	public void hideFragments(FragmentTransaction fragmentTransaction) {
		if (downloadFragment != null) {
			fragmentTransaction.hide(downloadFragment);
		}
		if (uploadFragment != null) {
			fragmentTransaction.hide(uploadFragment);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v  == downloadTab){
			switchPage(6);
		}
		if(v == uploadTab){
			switchPage(7);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "TransferList onResume ");
		if(!shownBefore){
			Constant.setDeviceId("");
		}
	}
	
	
	@Override
	public boolean handleBackPressed(int keyCode, KeyEvent event) {
		boolean isParentBacked = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
             // Any page other than 6 goes to the upload child.
             if(currentPage == 6){
            	 isParentBacked = downloadFragment.handleBackPressed(keyCode, event);
             }else {
            	 isParentBacked = uploadFragment.handleBackPressed(keyCode, event);
             }
        }
        return isParentBacked;
	}

	@Override
	public void initData() {
		// 7 opens the upload page; any other value opens the download page.
		int transferPageTag = MainActivity. uploadOrDownloadType;
		Log.d(TAG, "initData transferPageTag:" + transferPageTag);
		if(transferPageTag == 7){
			switchPage(7);//upload tag 7
		}else {
		  switchPage(6);//download tag 6
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			shownBefore = true;
			Log.d(TAG, "onHiddenChanged !hidden");
			// By default the current page is shown again. In debug mode, a MainActivity tag other
			// than 11 overrides it once and is then reset to 11. For example, a tag of 7 with page
			// 6 showing switches to 7, and the next unhide keeps page 7.
			int ttag = currentPage;
			Constant.setDeviceId("");
			Log.e(TAG,"isNotifycation():"+Constant.isDebugMode());
			if(Constant.isDebugMode()){
				if(MainActivity.uploadOrDownloadType != uploadPageTag){
					ttag = MainActivity.uploadOrDownloadType;
					MainActivity.uploadOrDownloadType = uploadPageTag;
				}
			}
			switch (ttag) {
			case 6:
			case 7:
				switchPage(ttag);
				break;
			// Tags such as -1 or 11 fall back to the download page.
			default:
				switchPage(6);
				break;
		}
		}
	}
	
}
