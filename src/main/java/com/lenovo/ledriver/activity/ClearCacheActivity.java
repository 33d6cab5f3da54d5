/*
 * Shows the size of the preview cache and clears it after the user confirms. The clear button
 * opens a confirm dialog, whose sure button closes it, shows a loading overlay and posts a
 * ClearCacheThread on the handler one second later. A single onClick handles the back, clear, sure
 * and cancel buttons by comparing the clicked view against stored fields.
 */
package com.lenovo.ledriver.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.base.BaseActivity;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.utils.FileSizeFormatter;

public class ClearCacheActivity extends BaseActivity implements View.OnClickListener {
    private Button clearButton;
    TextView cacheSizeView;
    private ImageView backImage;
    ClearCacheThread clearTask;
    private Button cancelButton;
    private Dialog confirmDialog;
    /**
     * Created during activity construction, so it posts to the thread that built the activity.
     */
    Handler handler = new Handler();
    LinearLayout loadingLayout;
    TextView loadingText;
    /**
     * sureButton and cancelButton stay null until the first dialog is shown; each new dialog
     * reassigns them to its own buttons.
     */
    private Button sureButton;

    private void showConfirmDialog() {
        this.confirmDialog = new Dialog(this, R.style.upload_dialog);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_clear_cache, null);
        this.confirmDialog.setContentView(dialogView);
        this.confirmDialog.show();
        this.sureButton = (Button) dialogView.findViewById(R.id.btn_sure_clear);
        this.cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel_clear);
        this.sureButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    /**
     * Only reached from sureButton, which exists only after showConfirmDialog, so confirmDialog is
     * non-null here.
     */
    private void startClearing() {
        this.confirmDialog.cancel();
        // 0 is View.VISIBLE, which reveals the loading overlay while the clear task waits.
        this.loadingLayout.setVisibility(0);
        this.loadingText.setText(getResources().getString(R.string.clearing));
        this.clearTask = new ClearCacheThread(this);
        // The task starts 1000 ms after the tap; the overlay and "clearing" text are visible
        // during that second.
        this.handler.postDelayed(this.clearTask, 1000);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_clear_cache);
        this.backImage = (ImageView) findViewById(R.id.iv_back_clearcache);
        this.cacheSizeView = (TextView) findViewById(R.id.tv_online_cache_size);
        this.clearButton = (Button) findViewById(R.id.btn_clear_online);
        this.loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        this.loadingText = (TextView) findViewById(R.id.loading_message);
    }

    @Override
    public void initData() {
        // The size shown is NetDiskManager.getPreviewCacheSize(), formatted and wrapped in
        // parentheses.
        String size = FileSizeFormatter.formatFileSize(NetDiskManager.getPreviewCacheSize());
        this.cacheSizeView.setText("(" + size + ")");
        this.backImage.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == this.backImage) {
            finish();
            overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
        } else if (v == this.clearButton) {
            showConfirmDialog();
        } else if (v == this.sureButton) {
            startClearing();
        } else if (v == this.cancelButton && this.confirmDialog != null) {
            this.confirmDialog.cancel();
        }
    }
}
