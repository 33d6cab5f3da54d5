/*
 * Shows a preview of one cloud-drive file passed in the intent extra "fileItem", and lets the user
 * download, share or delete it. initView binds the views and starts the loading animation.
 * initData builds the network reminder dialog and then picks an image or document preview from the
 * MIME type. Each preview asks NetDiskManager for a thumbnail or a preview URL and updates the
 * views in a Runnable given to ToastUtils.runOnUiThread. Every action (download, share popup,
 * delete dialog, reminder buttons) comes back through the single onClick switch and works on the
 * one-item fileItems list.
 */
package com.lenovo.ledriver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.base.BaseActivity;
import com.lenovo.ledriver.netdisk.sdk.Callback;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.Constant.SHARE_TYPE;
import com.lenovo.ledriver.utils.EventMessage;
import com.lenovo.ledriver.utils.FileTypeUtils;
import com.lenovo.ledriver.utils.ShareHelper;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.utils.TransferBadge;
import com.lenovo.ledriver.view.CommonDialog;
import com.lenovo.ledriver.view.DialogBuilder;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 *
 * 文件预览页面
 */
public class FilePreviewActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response,
        IWXAPIEventHandler {

    /**
     * Log tag; used only when logging the document preview URL.
     */
    static final String TAG = FilePreviewActivity.class.getSimpleName();

    private TextView nameText, backText;
    ImageView previewImage;
    /**
     * The item read from the intent in initData; later previews, downloads and deletes all use it.
     */
    private FileItem fileItem;
    private RelativeLayout buttonsLayout, downloadLayout, shareLayout;
    private RelativeLayout deleteLayout, moreLayout;
    private LinearLayout buttonBar;
    private ImageView downloadIcon, shareIcon, deleteIcon, moreIcon;
    private TextView downloadText, shareText, deleteText, moreText;
    /**
     * Holds at most the one previewed item, added once in initData; share and delete take a list,
     * so the item is wrapped here.
     */
    private ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    WebView webView;
    /**
     * Taken from loadingImage's background; null when that view has no background, which is why
     * start and stop check it.
     */
    private AnimationDrawable loadingAnimation;
    private ShareHelper shareHelper;
    /**
     * File name derived from the item's path; passed to every share call.
     */
    private String fileName;

    /**
     * 弹出窗口的几个选项相关
     */
    private PopupWindow sharePopup;
    /**
     * The popup views are rebuilt, and these fields overwritten, each time showSharePopup runs.
     */
    private View popupHead;
    private LinearLayout shareWeixinLayout;
    private LinearLayout shareQqLayout;
    private LinearLayout shareWeiboLayout;
    private LinearLayout shareLinkLayout;
    private LinearLayout shareCancelLayout;
    /**
     * Builds networkDialog; it must exist before showNetworkDialog runs.
     */
    private DialogBuilder dialogHelper;
    /**
     * Built once in initData but shown only from the download branch of onClick.
     */
    private Dialog networkDialog;
    /**
     * Buttons of the network reminder; their ids, cancelTv and okTv, are handled in onClick.
     */
    private TextView cancelText, okText;

    @Override
    public void initView(Bundle savedInstanceState) {
        // The layout holds both an ImageView and a WebView; the preview methods hide whichever one
        // is not used.
        setContentView(R.layout.activity_picture_preview);
        shareHelper = ShareHelper.getInstance();
        backText = (TextView) findViewById(R.id.tv_preview_back);
        webView = (WebView) findViewById(R.id.webview);
        nameText = (TextView) findViewById(R.id.tv_preview_name);
        previewImage = (ImageView) findViewById(R.id.iv_preview);
        buttonsLayout = (RelativeLayout) findViewById(R.id.rl_rg_btn);
        downloadLayout = (RelativeLayout) findViewById(R.id.rb_download);
        shareLayout = (RelativeLayout) findViewById(R.id.rb_share);
        deleteLayout = (RelativeLayout) findViewById(R.id.rb_delete);
        moreLayout = (RelativeLayout) findViewById(R.id.rb_more);
        buttonBar = (LinearLayout) findViewById(R.id.ll_rg_btn);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        // The loading overlay starts visible and stays so until hideLoading runs after a preview
        // result or an unsupported type.
        buttonsLayout.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        // The "more" button is hidden, although a click listener is still attached below.
        moreLayout.setVisibility(View.GONE);
        buttonBar.setBackgroundColor(ToastUtils.getColor(R.color.color_242424));
        downloadIcon = (ImageView) findViewById(R.id.iv_download);
        shareIcon = (ImageView) findViewById(R.id.iv_share);
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        moreIcon = (ImageView) findViewById(R.id.iv_more);
        downloadIcon.setBackgroundResource(R.drawable.preview_download);
        shareIcon.setBackgroundResource(R.drawable.preview_share);
        deleteIcon.setBackgroundResource(R.drawable.preview_delete);
        moreIcon.setBackgroundResource(R.drawable.preview_more);
        downloadText = (TextView) findViewById(R.id.tv_download);
        shareText = (TextView) findViewById(R.id.tv_share);
        deleteText = (TextView) findViewById(R.id.tvdelete);
        moreText = (TextView) findViewById(R.id.tv_more);
        downloadText.setTextColor(ToastUtils.getColor(R.color.white));
        shareText.setTextColor(ToastUtils.getColor(R.color.white));
        deleteText.setTextColor(ToastUtils.getColor(R.color.white));
        moreText.setTextColor(ToastUtils.getColor(R.color.white));
        backText.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        // The cast assumes the layout gives iv_loading an animation-list background.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
    }

    @Override
    public void initData() {
        // The helper must exist before showNetworkDialog, which calls dialogHelper.createDialog.
        if (null == dialogHelper) {
            dialogHelper = new DialogBuilder();
        }
        // Only inflates and builds the reminder dialog here; it is shown later from onClick.
        showNetworkDialog();

        fileItem = (FileItem) getIntent().getSerializableExtra("fileItem");
        fileName = FileTypeUtils.getFileName(fileItem.getPath());
        // Image types go to previewImage and document types to previewDocument; any other type
        // shows an error and hides the loading overlay. If the MIME type is null, no branch runs
        // and the overlay stays visible.
        if (fileItem != null) {
            // Gives the list its single entry, so fileItems.size() is 1 from here on.
            fileItems.add(fileItem);
            if (fileItem.getPath() != null) {
                nameText.setText(FileTypeUtils.getFileName(fileItem.getPath()));
            }
            if (fileItem.getMimeType() != null) {
                if (FileTypeUtils.isImageType(fileItem.getMimeType())) {
                    previewImage();
                } else if (FileTypeUtils.isDocumentType(fileItem.getMimeType())) {
                    previewDocument();
                } else {
                    showPreviewError();
                    hideLoading();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports RESULT_CANCELED to the caller, the same as the back text in onClick.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_preview_back:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            case R.id.rb_download:
                // A toast is shown only without a network; with one the item is added at once if
                // there is an ongoing transfer or Wi-Fi, and otherwise the network reminder
                // decides.
                if (NetDiskManager.isNetworkAvailable()) {
                    if (TransferBadge.hasOngoingTransfers()
                            || NetDiskManager.isWifiConnected()) {
                        addToDownloadList();
                    } else {
                        networkDialog.show();
                    }
                } else {
                    ToastUtils.showToast(ToastUtils.getString(R.string.net_erro));
                }
                break;
            case R.id.rb_share:
                showSharePopup();
                break;
            case R.id.rb_delete:
                showDeleteDialog();
                break;
            // Both reminder buttons add the item to the download list; the cancelTv button,
            // labelled "continue transfer", also starts the transfers off Wi-Fi first.
            case R.id.cancelTv:
                networkDialog.cancel();
                NetDiskManager.startTransfer();
                addToDownloadList();
                break;
            case R.id.okTv:
                networkDialog.cancel();
                addToDownloadList();
                break;
            // Tapping the popup's head area closes the popup without sharing.
            case R.id.popup_head:
                sharePopup.dismiss();
                break;
            // Each share option passes the one-item list, this activity and the file name to
            // ShareHelper and then closes the popup.
            case R.id.ll_share_weixin:
                shareHelper.shareFiles(fileItems, this, SHARE_TYPE.WEIXIN, fileName);
                sharePopup.dismiss();
                break;
            case R.id.ll_share_qq:
                shareHelper.shareFiles(fileItems, this, SHARE_TYPE.QQ, fileName);
                sharePopup.dismiss();
                break;
            case R.id.ll_share_weibo:
                shareHelper.shareFiles(fileItems, this, SHARE_TYPE.WEIBO, fileName);
                sharePopup.dismiss();
                break;
            case R.id.ll_share_link:
                shareHelper.shareFiles(fileItems, this, SHARE_TYPE.LINK, fileName);
                sharePopup.dismiss();
                break;
            case R.id.ll_share_cance:
                sharePopup.dismiss();
                break;

            default:
                break;
        }
    }

    private void showNetworkDialog() {
        // Sets the title, the three content lines and both button labels from string resources;
        // both buttons report back to this activity's onClick.
        View view = View.inflate(this, R.layout.dialog_network_reminder, null);
        TextView titleText = (TextView) view.findViewById(R.id.tv_title_name);
        TextView contentOneText = (TextView) view.findViewById(R.id.tv_content1);
        TextView contentTwoText = (TextView) view.findViewById(R.id.tv_content2);
        TextView contentThreeText = (TextView) view.findViewById(R.id.tv_content3);
        cancelText = (TextView) view.findViewById(R.id.cancelTv);
        okText = (TextView) view.findViewById(R.id.okTv);
        titleText.setText(ToastUtils.getString(R.string.network_reminder_title));
        contentOneText.setText(ToastUtils.getString(R.string.network_reminder_content1));
        contentTwoText.setText(ToastUtils.getString(R.string.network_reminder_content2));
        contentThreeText.setText(ToastUtils.getString(R.string.network_reminder_content3));
        cancelText.setText(ToastUtils.getString(R.string.transfer_continue));
        okText.setText(ToastUtils.getString(R.string.wait_wifi));
        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);
        // The finished dialog is stored so the download branch of onClick can show it and the
        // reminder buttons can cancel it.
        networkDialog = dialogHelper.createDialog(view, this);
    }

    /**
     * 文档预览
     */
    private void previewDocument() {
        // The WebView replaces the ImageView for documents; JavaScript is enabled for the preview
        // page and DOM storage turned off.
        previewImage.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(false);

        // Asks the server for a preview URL. With code 200 and a non-null URL the page loads in
        // this WebView. With 200 and a null URL nothing loads. Any other code goes to
        // ToastUtils.handleErrorCode.
        NetDiskManager.getPreviewUrl(fileItem, new Callback<String>() {

            @Override
            public void onResult(final String url, final int code) {
                ToastUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        switch (code) {
                            case 200: {
                                if (url != null) {
                                    // A plain WebViewClient keeps navigation from the preview page
                                    // inside this WebView.
                                    webView.setWebViewClient(new WebViewClient());
                                    Log.e(TAG, "previewDocFile URL:" + url);
                                    webView.loadUrl(url);
                                }
                                break;
                            }
                            default: {
                                ToastUtils.handleErrorCode(code);
                                break;
                            }
                        }
                        // Runs after every result, success or failure, so the loading overlay
                        // never stays after the callback.
                        hideLoading();
                    }

                });
            }

        });
    }


    /**
     * Generic toast for a preview that failed or a file type that is not supported.
     */
    final void showPreviewError() {
        ToastUtils.showToast(ToastUtils.getString(R.string.pic_preview_erro));
    }

    /**
     * Hides the overlay and stops the frame animation; initView started that animation.
     */
    final void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    private void previewImage() {
        previewImage.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        // Loads a large thumbnail for the image. With code 200 and a drawable it is shown. With
        // 200 and no drawable, or with any other code, the previewfail image is shown at
        // wrap-content size.
        NetDiskManager.loadLargeThumbnail(fileItem, new Callback<Drawable>() {

            @Override
            public void onResult(final Drawable drawable, final int code) {
                ToastUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        switch (code) {
                            case 200: {
                                if (drawable != null) {
                                    previewImage.setImageDrawable(drawable);
                                } else {
                                    previewImage.setImageDrawable(ToastUtils.getDrawable(R.drawable.previewfail));
                                    ViewGroup.LayoutParams lp = previewImage.getLayoutParams();
                                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    previewImage.setLayoutParams(lp);
                                }
                                break;
                            }
                            default: {
                                // handleErrorCode returns whether it handled the code; only when
                                // it returns false does the generic preview error toast appear as
                                // well.
                                if (!ToastUtils.handleErrorCode(code)) {
                                    showPreviewError();
                                }
                                previewImage.setImageDrawable(ToastUtils.getDrawable(R.drawable.previewfail));
                                // Resets the ImageView to wrap-content so the failure image keeps
                                // its own size instead of filling the preview area.
                                ViewGroup.LayoutParams lp = previewImage.getLayoutParams();
                                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                previewImage.setLayoutParams(lp);
                                break;
                            }
                        }
                        hideLoading();
                    }

                });
            }

        });

    }

    private void addToDownloadList() {
        // Queues the item for download to Constant.cloudRootPath and confirms with a toast.
        NetDiskManager.addDownload(fileItem, Constant.cloudRootPath);
        ToastUtils.showCustomToast(ToastUtils.getString(R.string.added_download_list));
        // Posts the list size (1 here) on the default EventBus, presumably so other screens can
        // update their transfer count.
        EventBus.getDefault().post(new EventMessage(fileItems.size()));
    }


    /**
     * 显示弹出窗口
     */
    private void showSharePopup() {
        // Inflated anew on every call, so each tap on share makes a new PopupWindow with fresh
        // listeners.
        View view = ToastUtils.inflateLayout(R.layout.popupwindow_share);
        popupHead = view.findViewById(R.id.popup_head);
        shareWeixinLayout = (LinearLayout) view.findViewById(R.id.ll_share_weixin);
        shareQqLayout = (LinearLayout) view.findViewById(R.id.ll_share_qq);
        shareWeiboLayout = (LinearLayout) view.findViewById(R.id.ll_share_weibo);
        shareLinkLayout = (LinearLayout) view.findViewById(R.id.ll_share_link);
        shareCancelLayout = (LinearLayout) view.findViewById(R.id.ll_share_cance);
        popupHead.setOnClickListener(this);

        shareWeixinLayout.setOnClickListener(this);
        shareQqLayout.setOnClickListener(this);
        shareWeiboLayout.setOnClickListener(this);
        shareLinkLayout.setOnClickListener(this);
        shareCancelLayout.setOnClickListener(this);

        sharePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable and a transparent background lets a tap
        // outside the popup close it.
        sharePopup.setFocusable(true);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(android.R.color.transparent)));
        sharePopup.setAnimationStyle(R.style.anim_popup_dir);
        // Anchored to shareIcon only to reach its window; the popup sits at the bottom edge across
        // the full width.
        sharePopup.showAtLocation(shareIcon, Gravity.BOTTOM, 0, 0);
        sharePopup.setOnDismissListener(new FilePreviewDismissListener(this));
        // Sets the window alpha through setWindowAlpha.
        setWindowAlpha(100f);
    }

    /**
     * 删除操作
     */
    private void showDeleteDialog() {
        // Uses the first title row as the confirm action, shown in red, and hides the second row.
        final CommonDialog instance = CommonDialog.getInstance(context, R.style.CommDialog);
        LinearLayout dialogTitleLayoutOne = instance.getDialogTitleLayoutOne();
        TextView dialogTitleOne = instance.getDialogTitleOne();
        LinearLayout dialogTitleLayoutTwo = instance.getDialogTitleLayoutTwo();
        instance.getDialogTitleTwo();
        LinearLayout dialogCanceBtn = instance.getDialogCanceBtn();
        dialogTitleLayoutOne.setVisibility(View.VISIBLE);
        dialogTitleLayoutTwo.setVisibility(View.GONE);

        dialogTitleOne.setText(ToastUtils.getString(R.string.sure_delete));
        dialogTitleOne.setTextColor(ToastUtils.getColor(R.color.color_F1504E));
        dialogCanceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                instance.Dismiss();
            }
        });
        // Tapping the red "sure delete" row starts the delete and closes the dialog at once,
        // without waiting for the server result.
        dialogTitleLayoutOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteFile();
                instance.Dismiss();
            }
        });
    }


    final void deleteFile() {
        // Deletes the one-item list. On code 200 it shows a success toast, sets result code 1 for
        // the caller and finishes. On any other code, handleErrorCode is called straight from the
        // callback, not through runOnUiThread.
        NetDiskManager.deleteFiles(fileItems, new Callback<Object>() {

            @Override
            public void onResult(Object result, int code) {
                switch (code) {
                    case 200: {
                        ToastUtils.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtils.showToast(ToastUtils.getString(R.string.delete_succssful));
                                setResult(1);
                                finish();
                            }
                        });
                        break;
                    }
                    default: {
                        ToastUtils.handleErrorCode(code);
                        break;
                    }
                }

            }

        });

    }

    /**
     * Adds FLAG_DIM_BEHIND and sets the window's alpha to the given value in one attributes
     * update.
     */
    public void setWindowAlpha(float f) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = f;
        window.setAttributes(lp);
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        // After a WeChat or Weibo share the reply comes back as a new intent and goes to that
        // SDK's handler, with this activity as the callback receiver for onReq/onResp or onResponse.
        shareHelper.wxApi.handleIntent(intent, this);
        shareHelper.weiboApi.handleWeiboResponse(intent, this);
    }

    /**
     * These share-result callbacks are required by the WeChat and Weibo handler interfaces;
     * results are received but nothing is done with them.
     */
    @Override
    public void onResp(BaseResp resp) {
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResponse(BaseResponse resp) {
    }
}
