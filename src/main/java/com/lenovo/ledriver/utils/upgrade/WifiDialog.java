/*
 * Asks the user whether to go on with a download, showing a tip built from the package size above
 * two buttons. Both buttons send their clicks to one WifiDialogListener, which tells them apart by
 * the clicked view. When forse is "Yes" or "No" the quit button gets a matching label; any other
 * value keeps the layout's own text.
 */
package com.lenovo.ledriver.utils.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ledriver.R;

public class WifiDialog extends Dialog implements View.OnClickListener {
	private TextView tips;
	private Button wifi_quit;
	private Button wifi_goon;
	private Context mcontext;
	private String apksize;
	private String forse;
	WifiDialogListener mlistener;
	
	public WifiDialog(Context context,String apksize,String forse,int theme, WifiDialogListener listener) {
		super(context, theme);
		this.mcontext = context;
		this.mlistener = listener;
		initWifiDialog();
		this.forse = forse;
		this.apksize = apksize;
		// This call runs with forse and apksize already assigned, so the quit label and the tip
		// text use them.
		initWifiDialog();
	}
	
	public WifiDialog (Context context) {
		super(context);
	}
	
	protected void initWifiDialog() {
		this.setContentView(R.layout.wifi_dialog);
		tips = (TextView) findViewById(R.id.tips);
		wifi_quit = (Button) findViewById(R.id.wifi_quit);
		wifi_quit.setOnClickListener(this);
		wifi_goon = (Button) findViewById(R.id.wifi_goon);
		wifi_goon.setOnClickListener(this);
		if(forse != null && forse.equals("Yes")){
			wifi_quit.setText(mcontext.getResources().getString(R.string.upgrade_exist));
		}else if(forse != null && forse.equals("No")){
			wifi_quit.setText(mcontext.getResources().getString(R.string.upgrade_cancel));
		}
		String content = mcontext.getResources().getString(R.string.upgrade_notification);
		// The upgrade_notification string is the format pattern, and apksize is filled into its
		// placeholder.
		String tip = String.format(content, apksize);
		tips.setText(tip);
	}
	
	@Override
	public void onClick(View view) {
		mlistener.onClick(view);
	}
}
