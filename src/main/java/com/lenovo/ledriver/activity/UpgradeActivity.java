/*
 * Shows an upgrade prompt that runs in one of two modes, chosen by the "ForceorNot" extra. "Yes"
 * is a forced flow that shows only the left button. "No" is an optional flow whose right button
 * skips this version. onCreate reads the extras and binds the views, then setupUpdate registers
 * the download listener and the close-dialogs receiver, picks the mode and builds both dialogs.
 * The left button leads to onWifiContinue, either at once on Wi-Fi or through the Wi-Fi warning
 * dialog. In forced mode the download dialog tracks progress, and leaving sends a broadcast that
 * closes the whole upgrade module.
 */
package com.lenovo.ledriver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.utils.upgrade.DownloadListener;
import com.lenovo.ledriver.utils.upgrade.DownloadingDialog;
import com.lenovo.ledriver.utils.upgrade.LeSUS;
import com.lenovo.ledriver.utils.upgrade.ViewClickListener;
import com.lenovo.ledriver.utils.upgrade.WifiDialog;
import com.lenovo.ledriver.utils.upgrade.WifiDialogListener;
import com.lenovo.lps.sus.SUS;

public class UpgradeActivity extends Activity {

    private static final String TAG = UpgradeActivity.class.getSimpleName();
    /**
     * Written to preferences when the user skips this version in optional mode.
     */
    String updateVersion;
    private String updateName;
    private String updateInfo;
    View updateActivityView;
    DownloadingDialog downloadDialog = null;
    WifiDialog wifiDialog = null;
    private String apkSizeMb = null;
    private ImageButton leftButton;
    private TextView rightButton = null;
    private LeSUS leSUS;
    private TextView updateContent = null;
    private HomeKeyReceiver closeDialogReceiver = null;
    private TextView dialogTitle = null;
    /**
     * Set once in setupUpdate from the network active at that moment and not refreshed afterwards.
     */
    Boolean isWifiConnected = false;
    
    /**
     * Only "Yes" and "No" are acted on anywhere; null or any other value matches neither branch,
     * so no button listeners are attached.
     */
    String forceUpdate;//是否强制升级

    /**
     * Reads leftButton, rightButton, forceUpdate and updateInfo, so onCreate must set them before
     * calling this.
     */
    private void setupUpdate() {
        // Paired with removeDownloadListener in onDestroy so the shared LeSUS instance stops
        // calling into a destroyed activity.
        leSUS.addDownloadListener(upgradeListener);

        // 监听系统对话框关闭广播（home键、recent键）
        closeDialogReceiver = new HomeKeyReceiver(this);
        registerReceiver(closeDialogReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Integer division truncates; for example "5767168" bytes gives 5767168/1024/1024 = 5, and
        // any size under 1 MB gives "0".
        apkSizeMb = "" + Integer.valueOf(getIntent().getStringExtra("apksize"))/1024/1024;

        // In forced mode the notification progress is turned off because downloadDialog shows
        // progress inside the activity instead.
        if(forceUpdate != null && forceUpdate.equals("Yes")){
        	SUS.setNotificationProgressDisableFlag(true);
    		setupForceUpdate(updateInfo);
		}else if(forceUpdate !=null && forceUpdate.equals("No")){
			SUS.setNotificationProgressDisableFlag(false);
    		setupOptionalUpdate(updateInfo);
		}
        
        // A null NetworkInfo (no active connection) leaves isWifiConnected false, so the Wi-Fi
        // warning is shown.
        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectionManager.getActiveNetworkInfo();
        if (info != null
                && info.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifiConnected = true;//wifi
        }
        
		downloadDialog = new DownloadingDialog(UpgradeActivity.this,R.style.download_dialog, new ViewClickListener() {
			@Override
			public void onClick(View v) {
				sendFinishBroadcast();
			}
		});
		// Cancelling the download dialog ends the whole module only in forced mode; in optional
		// mode it just closes the dialog.
		downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.e("hello", "downloadDialog receive back key  "+forceUpdate);
				if(forceUpdate != null && forceUpdate.equals("Yes")){
					Log.e("hello", "downloadDialog receive back key    yes");
					sendFinishBroadcast();//关闭整个升级模块
				}
			}
		});
		
		wifiDialog = new WifiDialog(this, apkSizeMb,forceUpdate, R.style.download_dialog,new WifiDialogListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Quit ends the whole module in forced mode but only this activity in optional
				// mode.
				case R.id.wifi_quit://退出
					if(forceUpdate != null && forceUpdate.equals("Yes")){
						sendFinishBroadcast();
					}
					if(forceUpdate != null && forceUpdate.equals("No")){
						finish();
					}
					break;
				case R.id.wifi_goon://继续
					onWifiContinue();
					break;
				default:
					break;
				}
			}
		});
    }
    /**
	 * 显示强制更新界面
	 * 
	 * */
    private void setupForceUpdate(String updateInfo){
    	leftButton.setVisibility(View.VISIBLE);
    	// Hiding the skip button means the forced flow offers no way forward except upgrading.
    	rightButton.setVisibility(View.GONE);
    	leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isWifiConnected ) {//非wifi
					updateActivityView.setVisibility(View.GONE);
					if(!wifiDialog.isShowing()){
						wifiDialog.show();
					}
				}else {
					onWifiContinue();
				}
			}
		});
    }
    
    /**
	 * 显示可选更新界面
	 * 
	 * */
    private void setupOptionalUpdate(String updateInfo){   	
    	leftButton.setVisibility(View.VISIBLE);
    	rightButton.setVisibility(View.VISIBLE);
    	leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isWifiConnected ) {//非wifi
					updateActivityView.setVisibility(View.GONE);
					if(!wifiDialog.isShowing()){
						wifiDialog.show();
					}
				}else {
					onWifiContinue();
				}
			}
		});
    	// Skip stores updateVersion under "version" in the "version_code" preferences; commit
    	// writes synchronously before finish.
    	rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//记录该版本，下次不提醒
				SharedPreferences my_pre = (SharedPreferences) getSharedPreferences("version_code", MODE_PRIVATE);
				SharedPreferences.Editor myeditor = my_pre.edit();
				myeditor.putString("version", updateVersion);
				myeditor.commit();
				finish();
			}
		});
    }
    
    /**
     * 监听非wifi状态下，点击继续的后一动作
     */
    final void onWifiContinue(){ 
    	// A true return means the APK is already present and handed to install, so nothing remains
    	// here; otherwise a download starts.
    	if(LeSUS.getInstance(UpgradeActivity.this).installExistingApk()){//检查是否已经下载
			finish();
		}else {//否则下载
			LeSUS.getInstance(UpgradeActivity.this).startDownload();									
			// Forced mode keeps the activity alive (only hiding the prompt) so upgradeListener
			// still receives progress. Optional mode finishes at once and onDestroy removes the
			// listener.
			if(forceUpdate != null && forceUpdate.equals("Yes")){//强制升级时隐藏升级界面
				updateActivityView.setVisibility(View.GONE);
			}
			if(forceUpdate != null && forceUpdate.equals("No")){
				finish();
			}
		}
	}
    
    
    /**
	 * 升级监听
	 */
    private DownloadListener upgradeListener = new DownloadListener() {
		@Override
		public void onDownloadStart() {
			if(forceUpdate != null && forceUpdate.equals("Yes")){
				if (!downloadDialog.isShowing()) {
					downloadDialog.show();
					}
			}
						
		}

		@Override
		public void onProgress(int progress) {
			if(forceUpdate != null && forceUpdate.equals("Yes")){
				// The dialog text shows the raw value with a percent sign, e.g. 42 becomes "42%".
				downloadDialog.setContent(progress + "%");
				downloadDialog.setPrgressbar(progress);
				downloadDialog.updateButtonShow();
			}
		}

		@Override
		public void onDownloadComplete() {
			finish();
		}

		@Override
		public void onDownloadFailed() {
			if(forceUpdate != null && forceUpdate.equals("Yes")){
				if (!downloadDialog.isShowing()) {
					downloadDialog.show();
				}
				downloadDialog.processbarInvisible();// 隐藏进度条
				downloadDialog.exception();
				downloadDialog.updateButtonHide();
				// The error stays visible for 2000 ms before the dialog is dismissed and the
				// activity finishes.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						downloadDialog.dismiss();
						finish();
					}
				}, 2000);
			}
		}

    };

	/**
	 * Left empty so the default back handling never finishes the activity; back is decided in
	 * onKeyDown instead.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		updateActivityView=findViewById(R.id.update_activity);
		updateContent = (TextView) findViewById(R.id.update_content);
		leftButton = (ImageButton) findViewById(R.id.left_button);
		rightButton = (TextView) findViewById(R.id.right_button);
		dialogTitle = (TextView) findViewById(R.id.update_dialog_title);
		leSUS = LeSUS.getInstance(this);
		updateVersion = getIntent().getStringExtra("updateVersion");
		updateName = getIntent().getStringExtra("updateName");
		updateInfo = getIntent().getStringExtra("update_info");
		forceUpdate = getIntent().getStringExtra("ForceorNot");//强制/非强制
		updateContent.setText(updateInfo);
		setupUpdate();//显示
	}

	@Override
	protected void onDestroy() {
		leSUS.removeDownloadListener(upgradeListener);
		unregisterReceiver(closeDialogReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The event is still passed to super, but because onBackPressed is empty only the branches
		// here act on back.
		if(keyCode==KeyEvent.KEYCODE_BACK){//监听返回键
			Log.e("hello", "KEYCODE_BACK = " + forceUpdate);
			if(forceUpdate != null && forceUpdate.equals("Yes")){
				Log.e("hello", "receive back key    yes");
				sendFinishBroadcast();//关闭整个升级模块
			}else if (forceUpdate != null && forceUpdate.equals("No")) {
				Log.e("hello", "receive back key   no");
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Every receiver registered for "com.ledriver.upgrade.finish" gets this broadcast; this
	 * activity then finishes itself as well.
	 */
	final void sendFinishBroadcast() {
		Intent intentBroadcase = new Intent();
		intentBroadcase.setAction("com.ledriver.upgrade.finish");
		sendBroadcast(intentBroadcase);
		finish();
	}

	/**
	 * Home during a forced update: the app is not to be used without the update, so every screen closes
	 * (each receives the finish broadcast).
	 */
	final void exitApp() {
		sendFinishBroadcast();
	}
	

}
