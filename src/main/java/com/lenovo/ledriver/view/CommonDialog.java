/*
 * Builds a no-title dialog from one of two layouts and shows it as soon as it is constructed. The
 * two-argument constructor inflates comm_dialog_layout2, with two title rows and a cancel row. The
 * three-argument constructor calls initView to inflate comm_dialog_layout1, which holds a title,
 * an icon, a message, a one-button row, a two-button row and a loading spinner. Each getter and
 * setter applies only to the layout that assigned its view. The three-argument factory stores its
 * dialog in a static field that onStop clears, and the spinner is started on window focus and
 * stopped by Dismiss.
 */
package com.lenovo.ledriver.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ledriver.R;

public class CommonDialog extends Dialog implements View.OnClickListener {
    /**
     * Holds only dialogs made by the three-argument getInstance; onStop clears it when that same
     * dialog stops, so an older dialog stopping never clears a newer one.
     */
    private static CommonDialog mCommonDialog = null;
    private Context context;
    private Button twoButtonFirst;
    private Button twoButtonSecond;
    private Button btnOne;
    private ImageView twoButtonIcon;
    private TextView twoButtonTitle;
    private LinearLayout twoButtonTitleIcon;
    private TextView twoButtonText;
    private Button mBtnSure;
    private Button mBtnCance;
    private View view;
    private LinearLayout llTwoBtn;
    private LinearLayout llOneBtn;

    /**
     * Set once in the constructor; it decides which panel of layout1 is visible and whether
     * onWindowFocusChanged starts the spinner.
     */
    private boolean isLoadingDialogShow;
    private LinearLayout llDialogComm;
    private LinearLayout llDialogProgress;
    private AnimationDrawable mSpinner;
    private ImageView ivSpinnerImageView;
    private TextView tvMessage;
    
    private LinearLayout mdialogTtitle1;
    private LinearLayout mdialogTtitle2;
    private LinearLayout mCance;
    private TextView mTitle1;
    private TextView mTitle2;
    
    /**公用的 模版 dialog_2*/
    public CommonDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // The no-title feature must be requested before setContentView, since Android rejects
        // window feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.comm_dialog_layout2, null);
        setContentView(view);
        mdialogTtitle1 = (LinearLayout) view.findViewById(R.id.ll_dialog_title1);
        mdialogTtitle2 = (LinearLayout) view.findViewById(R.id.ll_dialog_title2);
        
        mTitle1 = (TextView) view.findViewById(R.id.tv_dialog_title1);
        mTitle2 = (TextView) view.findViewById(R.id.tv_dialog_title2);
        
        mCance = (LinearLayout) view.findViewById(R.id.ll_cance);

        // These rows get this dialog as click listener, but onClick ignores them, so they do
        // nothing until a caller sets its own listener through the getters.
        mdialogTtitle1.setOnClickListener(this);
        mdialogTtitle2.setOnClickListener(this);
        mCance.setOnClickListener(this);
        this.setCanceledOnTouchOutside(false);
        // The dialog is shown from inside the constructor, so getInstance returns a dialog that is
        // already on screen.
        show();
    }
    /** dialog_1，isLoadingDialogShow为true时显示加载框 */
    public CommonDialog(Context context, int theme, boolean isLoadingDialogShow) {
        super(context, theme);
        this.context = context;
        this.isLoadingDialogShow = isLoadingDialogShow;
        initView();
        // Loading mode hides the message panel, shows the progress panel, centers the window and
        // sets a light dim of 0.2 on the 0 (none) to 1 (fully black) scale.
        if (isLoadingDialogShow) {
            llDialogComm.setVisibility(View.GONE);
            llDialogProgress.setVisibility(View.VISIBLE);
            getWindow().getAttributes().gravity = Gravity.CENTER;
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.dimAmount = 0.2f;
            getWindow().setAttributes(layoutParams);
        } else {
            llDialogComm.setVisibility(View.VISIBLE);
            llDialogProgress.setVisibility(View.GONE);
        }

        this.setCanceledOnTouchOutside(false);
        // Shown only after the panels and window attributes are set, and only if not already
        // showing.
        if (!isShowing()) {
            show();
        }
    }

    public static CommonDialog getInstance(Context context, int styleId) {
        // Builds and shows a layout2 dialog without storing it in mCommonDialog.
        return new CommonDialog(context, styleId);
    }

    public static CommonDialog getInstance(Context context, int styleId,
            boolean isLoadingDialogShow) {
        // Each call replaces the stored dialog; the earlier dialog is not dismissed here.
        mCommonDialog = new CommonDialog(context, styleId,isLoadingDialogShow);
        return mCommonDialog;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mCommonDialog == this) {
            mCommonDialog = null;
        }
    }

    /**
     * Looks up every view that the layout1 getters and setters use; these fields stay null in a
     * dialog built by the two-argument constructor.
     */
    private void initView() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.comm_dialog_layout1, null);
        setContentView(view);
        twoButtonIcon = (ImageView) view.findViewById(R.id.twoButtonIcon);
        twoButtonTitle = (TextView) view.findViewById(R.id.twoButtonTitle);
        twoButtonTitleIcon = (LinearLayout) view
                .findViewById(R.id.twoButtonTitleIcon);
        twoButtonText = (TextView) view.findViewById(R.id.twoButtonText);
        twoButtonFirst = (Button) view.findViewById(R.id.twoButtonFirst);
        twoButtonSecond = (Button) view.findViewById(R.id.twoButtonSecond);

        llTwoBtn = (LinearLayout) view.findViewById(R.id.ll_two_btn);
        btnOne = (Button) view.findViewById(R.id.btn_one);
        llOneBtn = (LinearLayout) view.findViewById(R.id.ll_one_btn);

        llDialogComm = (LinearLayout) view.findViewById(R.id.ll_dialog_comm);
        ivSpinnerImageView = (ImageView) view
                .findViewById(R.id.iv_spinnerImageView);
        tvMessage = (TextView) view.findViewById(R.id.tv_message);
        llDialogProgress = (LinearLayout) view
                .findViewById(R.id.ll_dialog_progress);

        // All three buttons share this dialog's onClick, which cancels the dialog for any of them.
        twoButtonFirst.setOnClickListener(this);
        twoButtonSecond.setOnClickListener(this);
        btnOne.setOnClickListener(this);

    }

    /**
     * mSpinner stays null until the window first gains focus in loading mode, hence the check
     * before stopping it.
     */
    public void Dismiss() {
        if (mSpinner != null) {
            mSpinner.stop();
        }
        dismiss();
    }

    public Button getBtnCance() {
        return mBtnCance;
    }

    public Button getBtnSure() {
        return mBtnSure;
    }

    /** 获取Content */
    public TextView getContent() {
        return twoButtonText;
    }
    /**获取取消按钮*/
    public LinearLayout getDialogCanceBtn(){
        return mCance;
    }
    /***获取title*/
    public LinearLayout getDialogTitleLayoutOne(){
        return mdialogTtitle1;
    }
    public LinearLayout getDialogTitleLayoutTwo(){
        return mdialogTtitle2;
    }
    /** 获取Title */
    public TextView getDialogTitleOne(){
        return mTitle1;
    }
    /** 获取Title */
    public TextView getDialogTitleTwo(){
        return mTitle2;
    }

    /** 获取按钮1 */
    public Button getFriButton() {
        return twoButtonFirst;
    }

    /** 获取左Icon */
    public ImageView getIcon() {
        return twoButtonIcon;
    }

    /** 获取单个按钮 */
    public Button getOneButton() {
        return btnOne;
    }

    /** 获取按钮2 */
    public Button getSecButton() {
        return twoButtonSecond;
    }

    /** 获取Title */
    public TextView getTitle() {
        return twoButtonTitle;
    }

    @Override
    public void onClick(View v) {
        // Any layout1 button cancels the dialog, which also runs a cancel listener if one is set;
        // clicks from other views fall through and do nothing.
        if (v == twoButtonFirst || v == twoButtonSecond || v == btnOne) {
            cancel();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The spinner animation is fetched and started only for the loading dialog.
        if (isLoadingDialogShow) {
            // The background is cast to AnimationDrawable and started again on every focus change,
            // including when focus is lost.
            mSpinner = (AnimationDrawable) ivSpinnerImageView.getBackground();
            mSpinner.start();
        }
    }

    /** 设置Content */
    public void setContent(String content) {
        twoButtonText.setText(content);
    }

    /** 设置按钮 */
    public void setFirstButtonText(String content) {
        twoButtonFirst.setText(content);
    }

    /** 设置左Icon */
    public void setIcon(int icon) {
        twoButtonIcon.setBackgroundResource(icon);
    }

    public void setOneBtnVisible() {
        llOneBtn.setVisibility(View.VISIBLE);
        llTwoBtn.setVisibility(View.GONE);
    }

    /** 设置按钮 */
    public void setOneButtonText(String content) {
        btnOne.setText(content);
    }

    /** 设置按钮 */
    public void setSecondButtonText(String content) {
        twoButtonSecond.setText(content);
    }

    /** 设置Title */
    public void setTitle(String title) {
        twoButtonTitle.setText(title);
    }

    public void setTwoBtnVisible() {
        llTwoBtn.setVisibility(View.VISIBLE);
        llOneBtn.setVisibility(View.GONE);
    }

    public void showProgressDialogMessage(CharSequence message) {
        // A null or empty message hides the text view; otherwise the text is set and its
        // visibility is left as it is.
        if (message == null || message.length() == 0) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setText(message);
        }
    }

}
