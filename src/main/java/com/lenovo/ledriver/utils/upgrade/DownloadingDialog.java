/*
 * Shows download progress in a dialog built from the update_download layout, with a text for the
 * downloaded amount, a progress bar and a background-update row. Callers drive it through the
 * setters. exception() swaps the heading for the upgrade error text and hides the amount. Clicks
 * on the background-update row go to the ViewClickListener given to the themed constructor.
 */
package com.lenovo.ledriver.utils.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ledriver.R;

public class DownloadingDialog extends Dialog implements View.OnClickListener {
	private TextView num;
	private ProgressBar progressbar;
	private LinearLayout updateback;
	private Context mcontext;
	private TextView download;
	/**
	 * Receives every click on the background-update row; only the themed constructor sets it.
	 */
	ViewClickListener mlistener;

	public DownloadingDialog(Context context, int theme, ViewClickListener listener) {
		super(context, theme);
		this.mcontext = context;
		this.mlistener = listener;
		initDownloadingDialog();
	}

	public DownloadingDialog(Context context) {
		super(context);
		initDownloadingDialog();
	}

	/**
	 * 进度满时
	 */
	public void processbarInvisible() {
		progressbar.setVisibility(View.INVISIBLE);
	}

	/**
	 * 进度未满时
	 */
	public void processbarVisible() {
		progressbar.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置进度条
	 * 
	 * @param cur
	 */
	public void setPrgressbar(int cur) {
		progressbar.setProgress(cur);
	}

	/**
	 * 更新正在下载文件大小数值
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		num.setText(content);
	}

	/**
	 * 显示 背景更新按钮
	 */
	public void updateButtonShow() {
		updateback.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏 背景更新按钮
	 */
	public void updateButtonHide() {
		updateback.setVisibility(View.GONE);
	}

	protected void initDownloadingDialog() {
		// The layout must be set before the findViewById calls below, or none of these views are
		// found.
		this.setContentView(R.layout.update_download);
		num = (TextView) findViewById(R.id.downloadnumber);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		updateback = (LinearLayout) findViewById(R.id.backgroundupdate);
		updateback.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		mlistener.onClick(view);
	}

	public void exception(){
		// The heading view is looked up here on demand because initDownloadingDialog does not keep
		// it.
		download = (TextView)findViewById(R.id.downloading);
		download.setText(mcontext.getResources().getString(R.string.upgrade_error));
		num.setVisibility(View.INVISIBLE);
}
}
