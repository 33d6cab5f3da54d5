/*
 * Upload picker with two tabs, files not yet uploaded and all files, each shown by its own
 * fragment in frame_folderac. The file category arrives as the fileTag intent extra. initView
 * creates both fragments and the views; initData then sets the title for that category, gives both
 * fragments the same arguments and shows the first tab. The radio group switches tabs through
 * showTab, which swaps fragments only when the tab really changes.
 */
package com.lenovo.ledriver.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.base.BaseActivity;
import com.lenovo.ledriver.fragment.AllUploadFragment;
import com.lenovo.ledriver.fragment.UnUploadFragment;
import com.lenovo.ledriver.utils.ToastUtils;

public class UpLoadActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private TextView leftTitle;
	public ImageView leftIcon;
	private TextView centerTitle;
	public TextView rightTitle;
	private RadioGroup folderGroup;
	public RadioButton unUploadRadio;
	public RadioButton allRadio;
	private FragmentManager fragmentManager;
	private UnUploadFragment unUploadFragment;
	private AllUploadFragment allUploadFragment;
	/**
	 * -1 matches no tab, so the first showTab call always commits.
	 */
	private int currentTab = -1;
	private TextView uploadCountText;
	private int fileType;

	/**
	 * Fragments are created only if missing and are reused, so each switch shows the same instance
	 * again. Any idx other than 0 or 1 commits an empty transaction but still updates currentTab.
	 */
	private void showTab(int idx) {
		if (currentTab != idx) {
			currentTab = idx;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			switch (idx) {
			case 0:
				if (unUploadFragment == null) {
					unUploadFragment = new UnUploadFragment();
				}
				transaction.replace(R.id.frame_folderac, unUploadFragment);
				break;
			case 1:
				if (allUploadFragment == null) {
					allUploadFragment = new AllUploadFragment();
				}
				transaction.replace(R.id.frame_folderac, allUploadFragment);
				break;
			}
			transaction.commit();
		}
	}
	
	private void initFragmentArgs() {
		Bundle args = new Bundle();
		// Only the picture category (0) passes local_folder_name on. A value outside 0 to 4, such
		// as the -1 default, leaves the title unset but still sends fileTag.
		switch (fileType) {
		case 0:
			centerTitle.setText(getResources().getString(R.string.choose_picture));
			args.putString("local_folder_name", getIntent().getStringExtra("local_folder_name"));
			break;
		case 1:
			centerTitle.setText(getResources().getString(R.string.choose_document));
			break;
		case 2:
			centerTitle.setText(getResources().getString(R.string.choose_video));
			break;
		case 3:
			centerTitle.setText(getResources().getString(R.string.choose_music));
			break;
		case 4:
			centerTitle.setText(getResources().getString(R.string.choose_other));
			break;
		}
		args.putInt("fileTag", fileType);
		// Arguments are set before showTab adds either fragment, since Android allows setArguments
		// only before a fragment is added.
		unUploadFragment.setArguments(args);
		allUploadFragment.setArguments(args);
		showTab(0);
	}

	private void initFragments() {
		unUploadFragment = new UnUploadFragment();
		allUploadFragment = new AllUploadFragment();
	}

	private void initViews() {
		leftTitle = (TextView) findViewById(R.id.tv_title_left);
		leftTitle.setVisibility(View.GONE);
		leftIcon = (ImageView) findViewById(R.id.iv_title_left);
		leftIcon.setVisibility(View.VISIBLE);
		leftIcon.setImageResource(R.drawable.icon_back);
		centerTitle = (TextView) findViewById(R.id.tv_title_center);
		rightTitle = (TextView) findViewById(R.id.tv_title_right);
		rightTitle.setText(R.string.selected_all);
		uploadCountText = (TextView) findViewById(R.id.tv_upload_count);
		folderGroup = (RadioGroup) findViewById(R.id.rgp_folder);
		unUploadRadio = (RadioButton) findViewById(R.id.rbo_floder_noupload);
		allRadio = (RadioButton) findViewById(R.id.rbo_folder_all);
		folderGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_upload);
		// Falls back to -1 when the extra is absent.
		fileType = getIntent().getIntExtra("fileTag", -1);
		fragmentManager = getSupportFragmentManager();
		// This must run before initData, because initFragmentArgs calls setArguments on both
		// fragments without null checks.
		initFragments();
		initViews();
	}

	@Override
	public void initData() {
		super.initData();
		initFragmentArgs();
	}

	public TextView getUploadCountText() {
		return uploadCountText;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The upload count label is hidden on every tab change. The chosen tab's label gets the
		// dark colour and the other gets the grey one.
		uploadCountText.setVisibility(View.GONE);
		switch (checkedId) {
		case R.id.rbo_floder_noupload:
			unUploadRadio.setTextColor(ToastUtils.getColor(R.color.color_4a4a4a));
			allRadio.setTextColor(ToastUtils.getColor(R.color.color_888888));
			showTab(0);
			break;
		case R.id.rbo_folder_all:
			allRadio.setTextColor(ToastUtils.getColor(R.color.color_4a4a4a));
			unUploadRadio.setTextColor(ToastUtils.getColor(R.color.color_888888));
			showTab(1);
			break;
		}
	}
}
