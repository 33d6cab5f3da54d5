/*
 * Clears the network disk's preview cache off the UI thread, then reads the remaining size. If
 * that size is zero, it shows the formatted size and a finished message on the activity's UI
 * thread. One second later it hides the loading layout and removes the activity's pending clear
 * task from its handler.
 */
package com.lenovo.ledriver.activity;

import android.view.View;

import com.ledriver.R;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.utils.FileSizeFormatter;
import com.lenovo.ledriver.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 清除缓存线程
 */
class ClearCacheThread extends Thread{

	
	/**
	 * Owning activity; this thread updates its views, handler and clearTask field.
	 */
	final ClearCacheActivity cacheActivity;

	ClearCacheThread(ClearCacheActivity cacheActivity) {
		this.cacheActivity = cacheActivity;
	}

	@Override
	public void run() {
		// The preview cache is cleared first, so the size read next is what remains after clearing.
		// Labels change only when that size is zero.
		NetDiskManager.clearPreviewCache();
		int result = NetDiskManager.getPreviewCacheSize();
		if (result==0) {
			
			final String cacheSizeShow = FileSizeFormatter
					.formatFileSize(result);
			cacheActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					cacheActivity.cacheSizeView.setText("("+cacheSizeShow+")");
					cacheActivity.loadingText.setText(cacheActivity.getResources().getString(R.string.clear_over));
					// The 1000 ms delay keeps the finished message on screen. The TimerTask runs
					// on the timer's own thread, so the visibility change is handed to
					// ToastUtils.runOnUiThread.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							ToastUtils.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									cacheActivity.loadingLayout.setVisibility(View.GONE);
								}
							});
							// The callback removal and the nulling of clearTask run on the timer
							// thread, not the UI thread.
							if(cacheActivity.clearTask!=null){
								cacheActivity.handler.removeCallbacks(cacheActivity.clearTask);
								cacheActivity.clearTask = null;
							}
						}
					}, 1000);
				}
			});
				
			
		}
	}
}
