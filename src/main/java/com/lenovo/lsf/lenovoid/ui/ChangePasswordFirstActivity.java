/*
 * Runs the first step of a password change: the user types the current password, and the screen
 * checks it locally and then against the server before moving to the next step. onClick checks
 * that the field is not empty, its format and the network. checkOldPassword then starts one
 * CheckOldPasswordTask, which fetches a ticket and calls checkLogState off the main thread. A null
 * result opens ChangePasswordCompleteActivity with the account and password, and any other result
 * shows an inline error. The error tip, the input border and isErrorShowing are shared state:
 * ErrorLocal sets them and the text watcher clears them on the next edit.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

public class ChangePasswordFirstActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Holds a strong reference to the activity for its whole run; checkOldPasswordTask points at
     * it until onPostExecute clears the field, which is what lets checkOldPassword refuse a second
     * start while one is running.
     */
    static class CheckOldPasswordTask extends AsyncTask<Void, Void, String>
    {


        final ChangePasswordFirstActivity activity;

        protected String doInBackground(Void... params)
        {
            String st;
            // A ticket is fetched first; if that fails, its error code becomes the task result
            // instead of a server check, so a non-null code is handled the same way as a rejected
            // password.
            STInfo stDataInfo = NormalSingleUserAuth.getStDataInfo(activity, "lenovoid_example.lenovo.com", true);
            if (stDataInfo.isStinfo())
                st = LenovoIdServerApi.checkLogState(activity, activity.account, activity.password, "lenovoid_example.lenovo.com", stDataInfo.getSt());
            else
                st = stDataInfo.getErrorCode();
            return st;
        }

        protected void onPostExecute(String s)
        {
            activity.checkOldPasswordTask = null;
            // Null is the only success value, so a failed ticket lookup and a non-null
            // checkLogState answer both end in the same generic login error.
            if (s == null)
                activity.startChangePwdCompleteActivity();
            else
                activity.ErrorLocal(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_lenovouser_login_error2"));
        }

        protected void onPreExecute()
        {
            // Re-reads the field on the UI thread just before doInBackground runs, so the
            // background call uses the text as it stood when the task started.
            activity.password = activity.et_change_pwd_first_oldpwd.getText().toString();
        }

        CheckOldPasswordTask(ChangePasswordFirstActivity changepasswordfirstactivity)
        {
           
            activity = changepasswordfirstactivity;
        }
    }


    private ImageView iv_change_pwd_first_visible_password;
    
    private TextView tv_change_password_firststep_error_tip;



    EditText et_change_pwd_first_oldpwd;

    RelativeLayout passwordLayout;



    Button btn_changepwd_first_next;

    String account;

    String password;

    private RelativeLayout mTitleLayout;
 
 

    private TextView tv_change_pwd_findPW;

    /**
     * Starts false (hidden), and only the eye icon branch in onClick flips it.
     */
    private boolean isPasswordVisibal = false;
    
    /**
     * Set by ErrorLocal and cleared by hideErrorMessage; the text watcher reads it so that the
     * first keystroke after an error puts back the normal border.
     */
    boolean isErrorShowing;
    
    CheckOldPasswordTask checkOldPasswordTask;

    /**
     * Read from the launching intent in onCreate and passed on unchanged to FindPasswordActivity.
     */
    private boolean disableAccount = false;
    
    {
        isErrorShowing = false;
        checkOldPasswordTask = null;
    }

    private void findPassword(View view)
    {
        Intent mIntent = new Intent(this, FindPasswordActivity.class);
        mIntent.putExtra("current_account", account);
        mIntent.putExtra("disable_account_change", disableAccount);
        // Request code 1 pairs with onActivityResult, where result 8 from that screen makes this
        // activity finish with result 4.
        startActivityForResult(mIntent, 1);
    }
    final void hideErrorMessage()
    {
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so the views below do
        // not shift when it toggles.
        tv_change_password_firststep_error_tip.setVisibility(View.INVISIBLE);
        isErrorShowing = false;
    }

    private void initFromConfig()
    {   LenovoSetBean LSBean = LenovoSetingUtils.loadingData(this);
        // With no saved settings the layout keeps its own look; otherwise, for the title bar, link
        // text and button, the specific value is used, and default_color or
        // default_button_drawable only when that value is null.
        if(LSBean!=null){
            //set actionbar color
            if(LSBean.actionbar_color  == null){
                LenovoSetingUtils.setDIYcolor(mTitleLayout,LSBean.default_color);
                //change the statusbar color
                LenovoSetingUtils.setWindowStatusBarColor(this, LSBean.default_color);
            }else{
                //change the statusbar color
                LenovoSetingUtils.setWindowStatusBarColor(this, LSBean.actionbar_color);
                LenovoSetingUtils.setDIYcolor(mTitleLayout,LSBean.actionbar_color);
            }

            //set text color
            if(LSBean.text_color  == null){
                LenovoSetingUtils.setDIYtextColor(tv_change_pwd_findPW,LSBean.default_color);
            }else{
                LenovoSetingUtils.setDIYtextColor(tv_change_pwd_findPW,LSBean.text_color);
            }
            // set button drawable
            if(LSBean.select_button_drawable  == null){
                LenovoSetingUtils.setDIYBackground(btn_changepwd_first_next,this, "drawable", LSBean.default_button_drawable);
            }else{
                LenovoSetingUtils.setDIYBackground(btn_changepwd_first_next,this, "drawable", LSBean.select_button_drawable);
            }
        }
    }

    private void initViews()
    {
        tv_change_password_firststep_error_tip = (TextView)findViewById(ResourceProxy.getResource(this, "id", "tv_change_password_firststep_error_tip"));
        passwordLayout = (RelativeLayout)findViewById(ResourceProxy.getResource(this, "id", "passwordLayout"));

        et_change_pwd_first_oldpwd = (EditText)findViewById(ResourceProxy.getResource(this, "id", "et_change_pwd_first_oldpwd"));
        btn_changepwd_first_next = (Button)findViewById(ResourceProxy.getResource(this, "id", "btn_changepwd_first_next"));
        iv_change_pwd_first_visible_password = (ImageView)findViewById(ResourceProxy.getResource(this, "id", "iv_change_pwd_first_visible_password"));
        mTitleLayout=(RelativeLayout)findViewById(ResourceProxy.getResource(ChangePasswordFirstActivity.this, "id", "title_layout"));

        // The account comes only from the launching intent and is passed unchanged to both child
        // screens; it is null if the extra is absent.
        account = getIntent().getStringExtra("current_account");
        tv_change_pwd_findPW = (TextView)findViewById(ResourceProxy.getResource(this, "id", "tv_change_pwd_findPW"));
        // Must run after the lookups above, because it styles mTitleLayout, tv_change_pwd_findPW
        // and btn_changepwd_first_next.
        initFromConfig();
        et_change_pwd_first_oldpwd.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
            {
            }

            public void onTextChanged(CharSequence charsequence, int i, int j, int k)
            {
                // Any edit clears a shown error and swaps the error border that ErrorLocal set for
                // the focus border.
                if(isErrorShowing)
                {
                    passwordLayout.setBackgroundResource(ResourceProxy.getIdentifier(ChangePasswordFirstActivity.this, "drawable", "edite_background_focus"));
                    hideErrorMessage();
                }
                // Next is enabled only while the field is non-empty: typing one character enables
                // it and deleting that character disables it again, with the button text colour
                // switched to match.
                if(!"".equalsIgnoreCase(charsequence.toString()))
                {
                    btn_changepwd_first_next.setEnabled(true);
                    btn_changepwd_first_next.setTextColor(Color.parseColor("#ffffff"));
                } else
                {
                    btn_changepwd_first_next.setEnabled(false);
                    btn_changepwd_first_next.setTextColor(Color.parseColor("#42000000"));
                }
            }
            
        });
    }

    private void setClickListener()
    {
        btn_changepwd_first_next.setOnClickListener(this);
        iv_change_pwd_first_visible_password.setOnClickListener(this);
        iv_change_pwd_first_visible_password.setOnClickListener(this);
        tv_change_pwd_findPW.setOnClickListener(this);
    }

    /**
     * Takes a string resource id, gives the input the error border and shows the tip;
     * isErrorShowing lets the text watcher undo this on the next edit.
     */
    public void ErrorLocal(int i)
    {
        passwordLayout.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "edite_background_error"));
        tv_change_password_firststep_error_tip.setText(i);
        tv_change_password_firststep_error_tip.setVisibility(View.VISIBLE);
        isErrorShowing = true;
    }

    void checkOldPassword()
    {
        // Guards against double taps: while a task is running the field is non-null, because only
        // onPostExecute resets it, so further taps do nothing.
        if(checkOldPasswordTask == null)
        {
            checkOldPasswordTask = new CheckOldPasswordTask(this);
            checkOldPasswordTask.execute(new Void[0]);
        }
    }

    public String getCustomTitle()
    {
        return getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_change_string_changepassword"));
    }

    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
        // Result 4 from the completion screen (request 3) or result 8 from the find-password
        // screen (request 1) both close this screen and pass 4 to its caller; any other pair
        // leaves it open.
        if(i == 3 && j == 4)
        {
            setResult(4);
            finish();
        }
        else if(i == 1 && j == 8)
        {
            setResult(4);
            finish();
        }
    }

    public void onClick(View view)
    {
        int i = view.getId();
        if(i == ResourceProxy.getResource(this, "id", "btn_changepwd_first_next"))
        {
            password = et_change_pwd_first_oldpwd.getText().toString();
            // Checks run cheapest first: empty, then PatternUtil format, then connectivity. Only
            // when all pass is the event tracked and the server check started; a connectivity
            // failure goes through ErrorNet, not ErrorLocal.
            if(TextUtils.isEmpty(password))
                ErrorLocal(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_password_is_empty"));
            else if(!PatternUtil.checkPassword(password))
                ErrorLocal(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_password_pattern_is_wrong"));
            else if(!NetworkUtil.hasNetwork(this))
                ErrorNet(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_no_net_work"));
            else
            {
                AnalyticsDataHelper.trackEvent("lenovoid_changePwd", "clk_change_pwd");
                tv_change_password_firststep_error_tip.setText("");
                checkOldPassword();
            }
        }
        else if(i == ResourceProxy.getResource(this, "id", "iv_change_pwd_first_visible_password"))
        {
                        // The flag still holds the old mode here, so hidden text becomes plain
                        // text and plain text becomes hidden; the flag and icon are updated after.
                        if(isPasswordVisibal)
                            et_change_pwd_first_oldpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        else
                            et_change_pwd_first_oldpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            
           
            isPasswordVisibal = !isPasswordVisibal;
            if(isPasswordVisibal)
                iv_change_pwd_first_visible_password.setBackgroundResource(ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_password_invisible_icon"));
            else
                iv_change_pwd_first_visible_password.setBackgroundResource(ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_password_visible_icon"));
            // Puts the cursor back at the end of the text after the display mode changes.
            et_change_pwd_first_oldpwd.setSelection(et_change_pwd_first_oldpwd.length());
        }
        else if(i == ResourceProxy.getResource(this, "id", "tv_change_pwd_findPW"))
        {
            findPassword(view);
        }
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The layout must be set before initViews, since every view lookup there resolves against
        // it.
        setContentView(ResourceProxy.getResource(this, "layout", "com_lenovo_lsf_activity_change_password_firststep"));
        disableAccount = getIntent().getBooleanExtra("disable_account_change",false);
        initViews();
        setClickListener();
    }

    void startChangePwdCompleteActivity()
    {
        Intent intent = new Intent(this, ChangePasswordCompleteActivity.class);
        intent.putExtra("changePwdAccount", account);
        intent.putExtra("changePwdPassword", password);
        // Request code 3 pairs with onActivityResult; the typed password travels to the next
        // screen as a plain intent extra.
        startActivityForResult(intent, 3);
    }

}
