package com.lenovo.ledriver.fragment;

import android.util.Log;

import com.ledriver.R;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.message.AccountInfo2;
import com.lenovo.ledriver.utils.FileSizeFormatter;
import com.lenovo.ledriver.utils.ToastUtils;

/**
 * Draws storage usage on the UI thread from the cached account, not from the callback argument.
 */
class MyFragment$1$1 implements Runnable {
	final MyFragment$1 callback;

	MyFragment$1$1(MyFragment$1 callback) {
		super();
		this.callback = callback;
	}

	@Override
	public void run() {
		AccountInfo2 account = NetDiskManager.getAccount();
		if (account != null) {
			long totalSpace = account.getQuotaBytes();
			// Despite its name this holds used space; the label reads used/total.
			long freeSpace = account.getUsedBytes();
			Log.e(MyFragment.TAG, "setUserInfo strUserSize:" + freeSpace
					+ " strDiskSpace:" + totalSpace);
			String strFullSpace = FileSizeFormatter.formatFileSize(totalSpace);
			String strUseSpace = FileSizeFormatter.formatFileSize(freeSpace);
			callback.fragment.memoryView.setText(strUseSpace + "/" + strFullSpace);

			callback.fragment.progressBar
					.setProgressDrawable(ToastUtils
							.getDrawable2(R.drawable.progressbar_horizontal_style));

			// Zero usage returns early, which also keeps a zero total from reaching the division.
			if (freeSpace == 0) {
				callback.fragment.progressBar.setProgress(0);
				return;
			}

			// Integer percent, e.g. 950 of 1000 gives 95; 0 or 1 percent is shown as 1 so a little
			// usage stays visible.
			long percent = freeSpace * 100 / totalSpace;
			//最少显示1
			if (percent  <= 1) {
				callback.fragment.progressBar.setProgress(1);
				return;
			}
			callback.fragment.progressBar.setProgress((int) (percent));

			// At 90 percent or more the alternate drawable marks the bar as nearly full.
			if (percent >= 90) {
				callback.fragment.progressBar
						.setProgressDrawable(ToastUtils
								.getDrawable2(R.drawable.progressbar_horizontal_style_02));
			}else {
				callback.fragment.progressBar
						.setProgressDrawable(ToastUtils
								.getDrawable2(R.drawable.progressbar_horizontal_style));
			}
		}
	};

}
