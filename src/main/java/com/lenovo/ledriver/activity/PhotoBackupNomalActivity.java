/*
 * Screen for turning automatic photo and video backup on and off and showing how many items have
 * been backed up. The two toggles save their state in preferences under "isOpen" and
 * "video_isopen" and pass matching photo and video flags to NetDiskManager.setBackupOptions.
 * onResume reads the same keys back to restore the toggles, the panel visibility and the backup
 * flags. Counts are shown once from countBackedUp and are then refreshed by backupCallback. The
 * back button closes the screen and the select-backup row opens the album chooser.
 */
package com.lenovo.ledriver.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.base.BaseActivity;
import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.message.Counter;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.ledriver.view.OnToggleChangedListener;
import com.lenovo.ledriver.view.ToggleButton;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

public class PhotoBackupNomalActivity extends BaseActivity implements View.OnClickListener {

	private ImageView gifImage;
	private AnimationDrawable animDrawable;
	private ImageView backButton;
	private ToggleButton albumToggle;
	ToggleButton videoToggle;
	RelativeLayout photoBackupLayout;
	RelativeLayout backgroundLayout;
	TextView photoCountText;
	TextView videoCountText;
	private TextView fromText;
	LinearLayout albumLayout;
	LinearLayout selectBackupLayout;
	
	/**
	 * Registered with NetDiskManager in initData. Results may arrive off the main thread, so text
	 * updates are posted through runOnUiThread. Codes other than 20 and 21 are ignored, and the
	 * cast for those two only works if they carry a Counter.
	 */
	Callback<Object> backupCallback = new Callback<Object>() {
		@Override
		public void onResult(Object result, final int what) {
			// 20: photo backup count, 21: video backup count
			if (what == 20 || what == 21) {
				// The count is read here, before posting, and kept as a final local so the posted
				// Runnable can use it.
				final int count = ((Counter) result).getCount();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (what == 20) {
							photoCountText.setText(getResources().getString(R.string.had_backup_photo_number) + count);
						} else if (what == 21) {
							videoCountText.setText(getResources().getString(R.string.had_backup_video_number) + count);
						}
					}
				});
			}
		}
	};

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_photo_backup_nomal);
		initViews();
	}

	private void initViews() {
		gifImage = (ImageView) findViewById(R.id.iv_photo_gif);
		backButton = (ImageView) findViewById(R.id.iv_back_photobackup_nomal);
		albumToggle = (ToggleButton) findViewById(R.id.tb_photo_album);
		videoToggle = (ToggleButton) findViewById(R.id.tb_video_album);
		backgroundLayout = (RelativeLayout) findViewById(R.id.iv_backup_background);
		photoBackupLayout = (RelativeLayout) findViewById(R.id.rl_backup_photo);
		photoCountText = (TextView) findViewById(R.id.tv_backup_count);
		videoCountText = (TextView) findViewById(R.id.tv_backup_count_video);
		albumLayout = (LinearLayout) findViewById(R.id.ll_video_album);
		selectBackupLayout = (LinearLayout) findViewById(R.id.ll_select_backup);
		fromText = (TextView) findViewById(R.id.tv_backup_from);
		// The source prompt ends with the device model name taken from Build.MODEL.
		fromText.setText(getString(R.string.photo_backup_prompt_from) + Build.MODEL);
	}

	@Override
	public void initData() {
		super.initData();
		gifImage.setImageResource(R.drawable.anim_backup_gif);
		// The cast only works if anim_backup_gif is an animation-list drawable. The reference is
		// kept so onDestroy can stop the looping animation.
		animDrawable = (AnimationDrawable) gifImage.getDrawable();
		animDrawable.start();
		backButton.setOnClickListener(this);
		selectBackupLayout.setOnClickListener(this);
		albumToggle.setOnToggleChanged(new OnToggleChangedListener() {
			
			@Override
			public void onToggleChanged(boolean isOn) {
				// Turning albums on shows the backup panel and enables photo-only backup. The
				// video count label ends up INVISIBLE because the later call overrides the earlier
				// VISIBLE, so it stays hidden until the video toggle is turned on.
				if (isOn) {
					AnalyticsTracker.getInstance().trackEvent("Discover", "Click_AutoBackupPhoto_On");  
					backgroundLayout.setVisibility(View.GONE);
					photoBackupLayout.setVisibility(View.VISIBLE);
					albumLayout.setVisibility(View.VISIBLE);
					selectBackupLayout.setVisibility(View.VISIBLE);
					photoCountText.setVisibility(View.VISIBLE);
					videoCountText.setVisibility(View.VISIBLE);
					NetDiskManager.setBackupOptions(true, false);
					photoCountText.setText(getResources().getString(R.string.had_backup_photo_number));
					videoCountText.setVisibility(View.INVISIBLE);
					PrefsUtils.putValue(PhotoBackupNomalActivity.this, "isOpen", (String)"open");
				} else {
					AnalyticsTracker.getInstance().trackEvent("Discover", "Click_AutoBackupPhoto_Off");  
					backgroundLayout.setVisibility(View.VISIBLE);
					photoBackupLayout.setVisibility(View.GONE);
					albumLayout.setVisibility(View.GONE);
					selectBackupLayout.setVisibility(View.GONE);
					PrefsUtils.putValue(PhotoBackupNomalActivity.this, "isOpen", (String)"unOpen");
					videoToggle.setToggleOff();
					NetDiskManager.setBackupOptions(false, false);
					PrefsUtils.putValue(PhotoBackupNomalActivity.this, "video_isopen", (String)"unOpen");
				}
			}
		});
		videoToggle.setOnToggleChanged(new OnToggleChangedListener() {
			
			@Override
			public void onToggleChanged(boolean isOn) {
				// Video backup is only offered while album backup is on, so both branches keep the
				// first flag true and change only the second.
				if (isOn) {
					videoCountText.setVisibility(View.VISIBLE);
					videoCountText.setText(getResources().getString(R.string.had_backup_video_number));
					NetDiskManager.setBackupOptions(true, true);
					PrefsUtils.putValue(PhotoBackupNomalActivity.this, "video_isopen", (String)"open");
				} else {
					videoCountText.setVisibility(View.INVISIBLE);
					NetDiskManager.setBackupOptions(true, false);
					PrefsUtils.putValue(PhotoBackupNomalActivity.this, "video_isopen", (String)"unOpen");
				}
			}
		});
		// The callback is registered before the two countBackedUp calls so counts they report
		// asynchronously reach the text views.
		NetDiskManager.addListener(backupCallback);
		// These direct results fill the labels at once. backupCallback may later overwrite them
		// with counts reported under codes 20 and 21.
		photoCountText.setText(getResources().getString(R.string.had_backup_photo_number) + NetDiskManager.countBackedUp(true));
		videoCountText.setText(getResources().getString(R.string.had_backup_video_number) + NetDiskManager.countBackedUp(false));
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back_photobackup_nomal:
			finish();
			break;
		case R.id.ll_select_backup:
			AnalyticsTracker.getInstance().trackEvent("Discover", "Click_BackupPhotoDetails");  
			openActivity(SelectPhotoBackupAlbumActivity.class, null);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the animation started in initData. The null check covers the case where the
		// drawable was never set.
		if (animDrawable != null) {
			animDrawable.stop();
			animDrawable = null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The defaults differ. With nothing stored, photo backup counts as open and video as
		// unOpen, so a first visit shows photo backup enabled and video off.
		String videoIsOpen = (String) PrefsUtils.getValue(PhotoBackupNomalActivity.this, "video_isopen", (String)"unOpen");
		String isOpen = (String) PrefsUtils.getValue(PhotoBackupNomalActivity.this, "isOpen", (String)"open");
		if (isOpen.equals("open")) {
			photoBackupLayout.setVisibility(View.VISIBLE);
			photoCountText.setVisibility(View.VISIBLE);
			albumToggle.setToggleOn();
			selectBackupLayout.setVisibility(View.VISIBLE);
			albumLayout.setVisibility(View.VISIBLE);
			if (videoIsOpen.equals("open")) {
				videoToggle.setToggleOn();
				videoCountText.setVisibility(View.VISIBLE);
				NetDiskManager.setBackupOptions(true, true);
			} else {
				videoToggle.setToggleOff();
				videoCountText.setVisibility(View.INVISIBLE);
				NetDiskManager.setBackupOptions(true, false);
			}
		} else {
			albumToggle.setToggleOff();
			photoBackupLayout.setVisibility(View.GONE);
			selectBackupLayout.setVisibility(View.GONE);
			backgroundLayout.setVisibility(View.VISIBLE);
			NetDiskManager.setBackupOptions(false, false);
		}
	}
}
