/*
 * Shows a no-title dialog with a name field and OK and cancel texts, and reports clicks to a
 * DialogClickListener. Both clicks pass the trimmed input and the clicked view; only cancel also
 * dismisses, so the listener decides whether OK closes the dialog.
 */
package com.lenovo.ledriver.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.utils.ToastUtils;

public class EditTextAlertDialog extends Dialog implements View.OnClickListener {
    private TextView okTv,cancelTv;
    private EditText nameEt;
    private TextView mfolderName;
    /** 输入法管理器 */
    private InputMethodManager imm;
    private Context mContext;

    public EditTextAlertDialog(Context context,int flag) {
        super(context, flag);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_create_folder);
        mContext = context;
        initControls();
    }

    private void initControls() {
        nameEt = (EditText) findViewById(R.id.nameEt);// 名称输入框
        // Both flags are set so the field can take focus from touch as well as from keys.
        nameEt.setFocusable(true);
        nameEt.setFocusableInTouchMode(true);
        cancelTv = (TextView) findViewById(R.id.cancelTv);// 取消
        mfolderName = (TextView) findViewById(R.id.tv_folder_name);//创建文件夹的名字
        cancelTv.setOnClickListener(this);
        okTv = (TextView) findViewById(R.id.okTv);// 确定
        okTv.setOnClickListener(this);
    }

    public TextView getCanceBtn(){
        return cancelTv;
    }

    public TextView getCreateFolderName(){
        return mfolderName;
    }

    public EditText getEditText(){
        return nameEt;
    }

    public TextView getSureBtn(){
        return okTv;
    }

    private DialogClickListener mListener;

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            if (v == okTv) {
                // OK does not dismiss; the listener gets the trimmed text, e.g. "  docs " arrives
                // as "docs".
                mListener.onDialogClick (nameEt.getText().toString().trim(),okTv);
            }else if(v == cancelTv){
                mListener.onDialogClick(nameEt.getText().toString().trim(),cancelTv);
                dismiss();
            }
            // The keyboard is hidden after either click, but only when a listener is set; without
            // one, clicks do nothing at all.
            ToastUtils.hideKeyboard(nameEt);
        }
    }

    public void setOnDialogClickListener(DialogClickListener mListener) {
        this.mListener = mListener;
    }
}
