/*
 * Shows the signed-in account's home screen. The header holds the account name, nickname and
 * portrait, and below it a category list offers installed service apps, third-party apps and
 * account entries. Each onResume resolves the current account and fills the header from cached
 * values. It then starts three background tasks: one checks the login ticket and finishes the
 * screen if the server rejects it, and the others refresh the nickname and portrait. It also
 * rebuilds the list from package-manager queries. When a registration flag is stored, a password
 * dialog opens once; confirming it runs SetPasswordTask, which on success clears the flag and
 * chains into LoginTask with the new password.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.net.PortraitResult;
import com.lenovo.lsf.lenovoid.net.UKIResult;
import com.lenovo.lsf.lenovoid.net.UserInfo;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.ui.widget.CategoryAdapter;
import com.lenovo.lsf.lenovoid.ui.widget.CircleImageDrawable;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.SSOSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.AlertDialogOperate;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorTip;
import com.lenovo.lsf.lenovoid.utility.ErrorTip.IError;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.PreferencesHelper;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApkAccountInfoActivity extends Activity implements OnClickListener, IError {
    private static final String  TAG                                    = "ApkAccountInfoActivity";
    /**
     * Realm used to fetch the service ticket for the nickname and portrait requests; the login
     * flow instead reads its realm from manifest meta-data in login().
     */
    private final static String  REALM                                  = "lenovoid_example.lenovo.com";
    /**
     * Set in onCreate and cleared by initView the first time the password dialog is shown, so
     * later onResume calls on the same instance never reopen it from initView.
     */
    private boolean pwdFlag = false;
    /**
     * Read from the isuercenter intent extra; when true, onResume skips registering the close-all
     * broadcast receiver.
     */
    private boolean isUserCenter = false;

    private ListView categoryList ;
    /**
     * Row data for each category: maps holding an ItemImage drawable and an ItemText label, and
     * for installed-app rows also the intent action and package name that startOtherActivity
     * launches.
     */
    private ArrayList<HashMap<String, Object>> serviceItems ;
    private ArrayList<HashMap<String, Object>> thirdItems ;
    private ArrayList<HashMap<String, Object>> accountItems ;
    private CategoryAdapter mCategoryAdapter ;

    /**
     * True when some activity handles the sync-settings action. It decides whether prepareList
     * puts the sync row at index 0 of serviceItems, and how doItemClick maps that index.
     */
    private volatile boolean hasSyncIt = false;

    ImageView account_logo;
    private TextView tv_account;
    TextView tv_nickname;

    ///////////////////////////////
    //    表单
    ///////////////////////////////
    EditText   edPassword;
    /**
     * Password dialog content, inflated by initPwd; showPwd and its confirm handler need it and
     * edPassword to exist.
     */
    private View pwdView;
    RelativeLayout passwordLayout;
    Button     bShowPw;
    private View header;
    /**
     * Whether the password field currently shows plain text; flipped by the show-password button.
     */
    boolean    showPSW;
    /**
     * Created in onResume before the tasks start; the portrait, nickname and QR-code code read or
     * write cached values through it.
     */
    PreferencesHelper   mHelper;

    //    当前account
    String curAccountName;
    /**
     * Trimmed text from the password dialog, set just before setPassword runs and reused by
     * LoginTask to sign in after the change.
     */
    String newPassword;
    /**
     * Login ticket read from DataCache in setPassword and sent with the password change.
     */
    String    tgt;
    /**
     * Realm read from manifest meta-data in login() and passed to the login call.
     */
    String    rid;

    /**
     * Each task field is non-null only while its task runs. onPostExecute clears it, and onResume
     * starts a new task only when the field is null, so a resume during a running request does not
     * start a duplicate.
     */
    AccountInfoTask accountInfoTask;
    UkiTask         ukiTask;
    PortraitTask    portraitTask;
    LoginTask       loginTask;
    SetPasswordTask setPwdTask;
    /**
     * Registered in onResume unless isUserCenter is set, and unregistered in onDestroy.
     */
    private CloseSdkReceiver closeSdkReceiver;

    /**
     * Changes the account password on the server. On success it logs in with the new password;
     * otherwise it reports the error and reopens the dialog.
     */
    final class SetPasswordTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // Closes the open dialog so the loading indicator replaces it; every failure branch
            // below reopens the password dialog through showPwd.
            DialogUtil.dismiss();
            LoadingDialogUtil.showLoadingDialog(ApkAccountInfoActivity.this, ResourceProxy.getResource(ApkAccountInfoActivity.this, "string", "com_lenovo_lsf_string_modifying_password"));
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // Runs off the UI thread and returns an integer error code where 0 means success.
            return  LenovoIdServerApi.modifyPassword(ApkAccountInfoActivity.this, curAccountName, 3, tgt, newPassword, "+86");
        }

        @Override
        protected void onPostExecute(Integer error) {
            LoadingDialogUtil.dismissLoadingDialog();
            // Cleared before the result is handled so a retry from the reopened dialog can start a
            // new task.
            setPwdTask = null;

            // Each listed nonzero code shows its own message, e.g. 101 shows
            // string_wrong_password; any unlisted code falls to the generic failure message.
            int e = error;
            if (e == 0) {
                // Removing the registration flag stops initView from showing the password dialog
                // on later launches; login() then signs in again with the new password.
                SharedPreferences share = getSharedPreferences("lenovoid_reg_pwd", MODE_PRIVATE);
                Editor editPut = share.edit();
                editPut.remove("lenovoid_reg_pwd_key");
                editPut.commit();
                login();
            } else if (e == 103) {
                ErrorLocal("string_no_account");
                showPwd();
            } else if (e == 101) {
                ErrorLocal("string_wrong_password");
                showPwd();
            } else if (e == 111) {
                ErrorLocal("string_invalid_account");
                showPwd();
            } else if (e == 135) {
                ErrorLocal("string_invalid_param_request");
                showPwd();
            } else if (e == 151) {
                ErrorLocal("string_repeated_request_failed");
                showPwd();
            } else {
                ErrorLocal("string_get_back_password_failed");
                showPwd();
            }
        }
    }

    /**
     * Signs in with the just-set password, using the sign-in type cached for this account name and
     * the realm saved by login().
     */
    final class LoginTask extends AsyncTask<Void, Void, LoginResultInfo> {

        @Override
        protected void onPreExecute() {
            // Reuses the password-modifying message, so the change and the follow-up login appear
            // as one step.
            LoadingDialogUtil.showLoadingDialog(ApkAccountInfoActivity.this, ResourceProxy.getResource(ApkAccountInfoActivity.this, "string", "com_lenovo_lsf_string_modifying_password"));
        }

        @Override
        protected LoginResultInfo doInBackground(Void... params) {
            int signinType = Utility.getSigninTypeFromCacche(ApkAccountInfoActivity.this,curAccountName);

            final LoginResultInfo rInfo = NormalSingleUserAuthHelper.loginUser(ApkAccountInfoActivity.this, curAccountName, newPassword,signinType, true,false,rid);

            return rInfo;
        }

        @Override
        protected void onPostExecute(final LoginResultInfo rInfo) {
            LoadingDialogUtil.dismissLoadingDialog();
            loginTask = null;

            // errFlag false means the login succeeded; on failure the password dialog opens again
            // so the user can retry.
            if (!rInfo.errFlag) {
                ErrorLocal("string_login_success");
            } else {
                ErrorLocal("string_login_failuer");
                showPwd();
            }
        }
    }

    private class CategoryViewHolder {
        TextView titleView;
    }

    private class ItemViewHolder {
        ImageView icon;
        TextView title;
    }

    /**
     * Overrides getTitleView to inflate the category title layout and put the category name into
     * it.
     */
    private class MyCategoryAdapter extends CategoryAdapter {

        public MyCategoryAdapter(Context listContext) {
            super(listContext);
        }
        @Override
        protected View getTitleView(String text, int position,
                View convertView, ViewGroup parent) {
            CategoryViewHolder holder;
            View layout;
            
            // View-holder reuse: a new row inflates the layout and stores its TextView as the view
            // tag, and a recycled row takes the stored holder instead of repeating findViewById.
            if (convertView == null) {
                holder = new CategoryViewHolder();
                
                layout = (ViewGroup) getLayoutInflater().inflate(
                        layout("com_lenovo_lsf_category_title"), null);
                
                holder.titleView = (TextView) layout.findViewById(ResourceProxy.getResource(ApkAccountInfoActivity.this, "id", "category_title"));
                layout.setTag(holder);
            } else {
                layout = convertView;
                holder = (CategoryViewHolder) layout.getTag();
            }
            
            final TextView titleView = holder.titleView;

            titleView.setText(text);

            return layout;
        }
    }
    
    /**
     * Adapter over one category's row maps; each row shows the map's ItemImage drawable and
     * ItemText label.
     */
    public class ItemAdapter extends BaseAdapter {

        private ArrayList<HashMap<String, Object>> items;
        
        public ItemAdapter(ArrayList items) {
            this.items = items;
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            View layout;
            
            // Same holder reuse as the title rows: the icon and title views are looked up once per
            // inflated row.
            if (convertView == null) {
                holder = new ItemViewHolder();
                
                layout = (ViewGroup) getLayoutInflater().inflate(
                        layout("com_lenovo_lsf_category_item"), null);
                holder.icon = (ImageView) layout.findViewById(ResourceProxy.getResource(ApkAccountInfoActivity.this, "id", "service_icon"));
                holder.title = (TextView) layout.findViewById(ResourceProxy.getResource(ApkAccountInfoActivity.this, "id", "service_title"));
                
                layout.setTag(holder);
            } else {
                layout = convertView;
                holder = (ItemViewHolder) layout.getTag();
            }
            
            // Rows are read by position straight from the backing list, so its order must match
            // the indices doItemClick uses for launching.
            holder.icon.setImageDrawable((Drawable) items.get(position)
                    .get("ItemImage"));
            holder.title.setText((String) items.get(position).get("ItemText"));
            
            return layout;
        }
    }

    /**
     * IError callbacks; each forwards to ErrorTip with this activity as context, the local
     * variants to ErrorTip.local and the net variants to ErrorTip.net.
     */
    public void ErrorLocal(int msg) {
        ErrorTip.local(ApkAccountInfoActivity.this, msg);
    }

    public void ErrorLocal(String msg) {
        ErrorTip.local(ApkAccountInfoActivity.this, msg);
    }

    public void ErrorNet(int msg) {
        ErrorTip.net(ApkAccountInfoActivity.this, msg);
    }

    public void ErrorNet(String msg) {
        ErrorTip.net(ApkAccountInfoActivity.this, msg);
    }

    /**
     * For sub classes, get the layout resource.
     */
    protected int layout(String resourceName) {
        return ResourceProxy.getResource(ApkAccountInfoActivity.this, "layout",
                resourceName);
    }

    /**
     * For sub classes, get the drawable resource.
     */
    protected int drawable(String resourceName) {
        return ResourceProxy.getResource(ApkAccountInfoActivity.this,
                "drawable", resourceName);
    }

    /**
     * For sub classes, get the id resource.
     */
    protected int id(String resourceName) {
        return ResourceProxy.getResource(ApkAccountInfoActivity.this, "id",
                resourceName);
    }

    /**
     * For sub classes, get the string resource with the "com_lenovo_lsf_" prefix.
     */
    protected int stringInternal(String resourceName) {
        // Prepends the fixed prefix, so a caller passes only the end of the resource name.
        return ResourceProxy.getResource(ApkAccountInfoActivity.this, "string",
                "com_lenovo_lsf_" + resourceName);
    }

    final void login() {
        // Realm comes from manifest meta-data each time; LoginTask starts only if none is already
        // running.
        rid = Utility.getLenovoMetaData("lenovoid:realm", ApkAccountInfoActivity.this);

        if (loginTask == null) {
            loginTask = new LoginTask();
            loginTask.execute();
        }
    }

    final void showAccountPage(Context context) {
        
        try {
            // Opens the login screen; any exception from startActivity is caught and printed so
            // the caller can still finish this activity.
            Intent intent1 = new Intent();
            intent1.setClass(context, PsLoginActivity.class);
            context.startActivity(intent1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the cached ticket against the server; if the server rejects it, the account is logged
     * out and the user is sent back to the login screen.
     */
    final class AccountInfoTask extends AsyncTask<Void, Void, UserInfo> {
        private String tgtData = null;
        AccountInfoTask() {
            // Runs where the task is constructed, the UI thread in onResume, so the ticket is
            // captured before doInBackground starts.
            tgtData = DataCache.getInstance().getUserData(ApkAccountInfoActivity.this, "TgtData", curAccountName);
        }
        @Override
        protected UserInfo doInBackground(Void... params) {
            UserInfo info = LenovoIdServerApi.getUserInfoByTgt(getBaseContext(),
                    curAccountName, tgtData);
            // The USS-0120 answer logs the account out in the background, but only when a ticket
            // was actually cached; an empty ticket never triggers logout here.
            if (info != null && !TextUtils.isEmpty(tgtData) && "USS-0120".equals(info.getError())){
                LogUtil.d(TAG, "userinfo USS-0120 logout");
                NormalSingleUserAuthHelper.logout(ApkAccountInfoActivity.this,curAccountName,false);
            }
            return info;
        }

        @Override
        protected void onPostExecute(UserInfo info) {
            // Cleared before the finishing check so the running guard resets even if the activity
            // is closing.
            accountInfoTask = null;

            if (isFinishing()) {
                return;
            }

            // Only the USS-0120 case with a non-empty ticket reacts; a null result or any other
            // error leaves the screen as it is.
            if (info == null || info.getError() != null) {
                if (info != null && "USS-0120".equals(info.getError())
                        && !TextUtils.isEmpty(tgtData)) {

                    // Tgt is expired. Need to re-login this account
                    Toast.makeText(ApkAccountInfoActivity.this,
                            ResourceProxy.getResource(
                            ApkAccountInfoActivity.this, "string", "com_lenovo_lsf_tgt_error"),
                            Toast.LENGTH_SHORT).show();
                    
                    // The login screen starts before this activity finishes, so the user lands on
                    // it.
                    showAccountPage(ApkAccountInfoActivity.this);
                    ApkAccountInfoActivity.this.finish();
                }
            }
        }
    }

    /**
     * Refreshes the avatar. It fetches the portrait URL and version with a service ticket and
     * reuses the saved bitmap when the version is unchanged; otherwise it downloads and saves the
     * image and records the new version.
     */
    private class PortraitTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            // A fresh service ticket for REALM is fetched on each run and passed to the portrait
            // URL request.
            STInfo st = NormalSingleUserAuth.getStDataInfo(ApkAccountInfoActivity.this, REALM,true);
            PortraitResult portraitResult = LenovoIdServerApi.getPortraitUrl(ApkAccountInfoActivity.this,
                    REALM, st.getSt());

            Bitmap bitmap = null;
            // use the cached portrait if its version is still current
            if (portraitResult != null && TextUtils.isEmpty(portraitResult.getError())) {
                // Versions are compared ignoring case; e.g. a stored "v2" matches a returned "V2",
                // so the saved bitmap is returned without downloading.
                String proVersion = mHelper.getString("protrait_version", "");

                if (proVersion.equalsIgnoreCase(portraitResult.getVersion())) {
                    bitmap = Utility.getPortrait(ApkAccountInfoActivity.this,curAccountName);
                    // A missing saved bitmap falls through to a download even when the versions
                    // match.
                    if (bitmap != null) {
                        return bitmap;
                    }
                }

                String portraitUrl = portraitResult.getUrl();
                if (!TextUtils.isEmpty(portraitUrl)) {
                    bitmap = Utility.getImage(portraitUrl);
                    // The version is stored only after a successful download and save, so a failed
                    // download keeps the old version and the next run tries again.
                    if (bitmap != null) {
                        Utility.savePortrait(ApkAccountInfoActivity.this, bitmap, curAccountName);
                        mHelper.put("protrait_version", portraitResult.getVersion());
                    }
                }
            }

            // Null when the request failed, returned an error, or the download gave no bitmap;
            // onPostExecute then leaves the current image.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            portraitTask = null;
            if (result != null && !isFinishing()) {
                // Wrapped in CircleImageDrawable for the round avatar.
                account_logo.setImageDrawable(new CircleImageDrawable(result));
            }
        }
    }

    /**
     * Fetches the nickname with a service ticket; on success it shows the nickname and caches it
     * together with the current user id.
     */
    private class UkiTask extends AsyncTask<Void, Void, UKIResult> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected UKIResult doInBackground(Void... params) {
            STInfo st = NormalSingleUserAuth.getStDataInfo(ApkAccountInfoActivity.this, REALM,true);
            UKIResult result = LenovoIdServerApi.getUki(ApkAccountInfoActivity.this, REALM, st.getSt());
            return result;
        }

        @Override
        protected void onPostExecute(final UKIResult result) {
            ukiTask = null;
            // Requires an empty error and a non-empty nickname; otherwise the cached nickname set
            // in onResume stays on screen.
            if (!isFinishing() && result != null && TextUtils.isEmpty(result.getError())
                    && !TextUtils.isEmpty(result.getNickname())) {
                tv_nickname.setText(result.getNickname());
                String userid = NormalSingleUserAuth.getUserId(ApkAccountInfoActivity.this);
                // The user id is stored alongside the nickname so onResume shows the cached
                // nickname only for the same user.
                mHelper.put("Userid", userid);
                mHelper.put("nick_name", result.getNickname());
            }
        }
    }

    protected void onBackClicked(View view) {
        // If onBackPressed throws, the activity is finished directly so back still leaves the
        // screen.
        try {
            onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

    private void initView() {
        // Called on every onResume, so header views are looked up and listeners reattached each
        // time.
        tv_account = (TextView)header.findViewById(ResourceProxy.getIdentifier(this, "id", "tv_account"));
        tv_account.setText(curAccountName);

        SharedPreferences pwdShare = getSharedPreferences("lenovoid_reg_pwd", MODE_PRIVATE);
        String regPwd = pwdShare.getString("lenovoid_reg_pwd_key", "");
        String value = "lenovoid_reg_pwd_value";
        // Shows the password dialog only on a freshly created instance whose stored flag equals
        // the expected value; pwdFlag is cleared first so later resumes skip this even while the
        // flag is still stored.
        if (pwdFlag && value.equals(regPwd)) {
            pwdFlag = false;
            initPwd();
            showPwd();
        }
        // The QR-code button appears only when Utility.isCalledByAPK is true, the same test that
        // selects SSO auth in onResume and checkLogin.
        if (Utility.isCalledByAPK(this)){
            ImageButton qrcode = (ImageButton)header.findViewById(ResourceProxy.getResource(this, "id", "base_title_qrcode"));
            qrcode.setVisibility(View.VISIBLE);
            qrcode.setOnClickListener(new OnClickListener(){
    
                @Override
                public void onClick(View v) {
                    onQrCode();
                    
                }
                
            });
        }
        
        // Avatar and nickname both route to onClick, which opens the profile screen for either.
        account_logo = (ImageView) header.findViewById(ResourceProxy.getResource(ApkAccountInfoActivity.this, "id", "account_logo"));
        account_logo.setOnClickListener(this);
        tv_nickname = (TextView) header.findViewById(ResourceProxy.getResource(ApkAccountInfoActivity.this, "id", "tv_alias"));
        tv_nickname.setOnClickListener(this);
        
    }

    final void showPwd() {
        // Confirm checks the input in order (empty, pattern, network), shows the first failing
        // message and stops; only when all pass does setPassword start the change.
        DialogUtil.showLenovoDialogKeep(ApkAccountInfoActivity.this, "pwd", -1,
                pwdView, ResourceProxy.getIdentifier(ApkAccountInfoActivity.this, "string", "change_string_confirm"), -1, false,
                new AlertDialogOperate() {

                    @Override
                    public void operate() {
                        newPassword = edPassword.getText()
                                .toString().trim();
                        if(TextUtils.isEmpty(newPassword)){
                            ErrorLocal("string_password_is_empty");
                        } else if (!PatternUtil.checkPassword(newPassword)) {
                            ErrorLocal("string_password_pattern_is_wrong");
                        }else if (!NetworkUtil.hasNetwork(ApkAccountInfoActivity.this)) {
                            ErrorLocal("string_no_net_work");
                        } else {
                            setPassword();
                        }
                    }

                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void physicalclose() {
                        // physicalclose finishes the whole activity, while cancel does nothing.
                        finish();
                    }
                }, true, true);

    }
    /**
     * Inflates the password dialog content and wires the show/hide toggle and focus background; it
     * must run before showPwd.
     */
    private void initPwd() {
        pwdView = View.inflate(ApkAccountInfoActivity.this,
                layout("com_lenovo_lsf_pwd_item"), null);
        bShowPw = (Button) pwdView.findViewById(ResourceProxy.getIdentifier(this, "id", "pw_showPW"));
        edPassword = (EditText) pwdView.findViewById(ResourceProxy.getIdentifier(this, "id", "pw_password_edit"));

        passwordLayout = (RelativeLayout) pwdView.findViewById(ResourceProxy.getIdentifier(this, "id", "pw_relative"));
        edPassword.setTypeface(Typeface.SANS_SERIF);

        bShowPw.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // When the text is shown, switch back to masked text input; when masked, switch to
                // visible-password input. The button icon and showPSW flip with it.
                if (showPSW) {
                    edPassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    bShowPw.setBackgroundResource(ResourceProxy.getIdentifier(ApkAccountInfoActivity.this, "drawable", "password_visible_icon"));
                    showPSW = false;
                } else {
                    edPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    bShowPw.setBackgroundResource(ResourceProxy.getIdentifier(ApkAccountInfoActivity.this, "drawable", "password_invisible_icon"));
                    showPSW = true;
                }

                // Puts the cursor back at the end of the text after the input type change.
                edPassword.setSelection(edPassword.getText().length());
            }
        });

        edPassword.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Swaps the field's frame background between focused and unfocused drawables.
                if (hasFocus) {
                    passwordLayout.setBackgroundResource(ResourceProxy.getIdentifier(ApkAccountInfoActivity.this, "drawable", "edite_background_focus"));
                } else {
                    passwordLayout.setBackgroundResource(ResourceProxy.getIdentifier(ApkAccountInfoActivity.this, "drawable", "edite_background"));
                }
            }
        });
    }

    private void loadCachePortrait() {
        // Reads the saved portrait on a plain background thread and posts it to the UI thread;
        // nothing changes if no portrait is saved.
        new Thread(new Runnable(){
            
            @Override
            public void run() {
                final Bitmap bitmap = Utility.getPortrait(ApkAccountInfoActivity.this, curAccountName);
                if(bitmap!= null){
                    runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            account_logo.setImageDrawable(new CircleImageDrawable(bitmap));
                        }
                        
                    });
                }
            }
            
        }
        ).start();
    }
    
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On API 21 and later the app draws the status bar background in a fixed color and lets
        // the layout extend under it.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0f66ad"));
        }
        isUserCenter = getIntent().getBooleanExtra("isuercenter", false);
        setContentView(layout("com_lenovo_lsf_activity_account_info_apk"));
        // Marks this instance as fresh so the first initView may show the password dialog.
        pwdFlag = true;

        categoryList = (ListView) findViewById(ResourceProxy.getResource(ApkAccountInfoActivity.this, "id", "containerList"));
        // The header with avatar, account name and nickname becomes the list's first row, which is
        // why doItemClick subtracts one.
        header = this.getLayoutInflater().inflate(layout("com_lenovo_lsf_account_info_header"), null);
        categoryList.addHeaderView(header);

        
        Utility.asyncStartVersionUpdate(this);
        AnalyticsDataHelper.initAnalyticsTracker(ApkAccountInfoActivity.this);

    }

    @Override
    protected void onDestroy() {
        // Cancels running tasks and unregisters the receiver; exceptions are swallowed so
        // super.onDestroy still runs.
        try {
            if (accountInfoTask != null) {
                accountInfoTask.cancel(true);
                accountInfoTask = null;
            }
            if (ukiTask != null) {
                ukiTask.cancel(true);
                ukiTask = null;
            }
            if (portraitTask != null) {
                portraitTask.cancel(true);
                portraitTask = null;
            }
            if(closeSdkReceiver!=null){
                LocalBroadcastManager.getInstance(ApkAccountInfoActivity.this).unregisterReceiver(closeSdkReceiver);
            }
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    protected void checkLogin() {
        int accountStatus;

        // Status comes from SSO auth when isCalledByAPK is true, else from normal auth, matching
        // how onResume reads the account name.
        if (Utility.isCalledByAPK(ApkAccountInfoActivity.this)) {
            accountStatus = SSOSingleUserAuth.getStatus(ApkAccountInfoActivity.this);
        } else {
            accountStatus = NormalSingleUserAuth.getStatus(ApkAccountInfoActivity.this);
        }
        // status 1 means no account is logged in
        if (accountStatus == 1) {

            LogUtil.d(TAG, "not login, close the activity");

            finish();
        }
    }

    /**
     * Close this activity if the current account has been logged out.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        checkLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check means the receiver is registered at most once per instance, however often
        // the activity resumes.
        if (closeSdkReceiver == null && !isUserCenter){
            closeSdkReceiver = new CloseSdkReceiver(ApkAccountInfoActivity.this);
            IntentFilter filter=new IntentFilter();
            filter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
            LocalBroadcastManager.getInstance(ApkAccountInfoActivity.this).registerReceiver(closeSdkReceiver, filter);
        }
        if (Utility.isCalledByAPK(this)){
            // Re-read on every resume, so an account change made on another screen shows up here.
            curAccountName = SSOSingleUserAuth.getUserName(ApkAccountInfoActivity.this);
        } else {
            curAccountName = NormalSingleUserAuth.getUserName(ApkAccountInfoActivity.this);
        }
        LogUtil.d(TAG, "onResume curAccountName = " + curAccountName);
        
        // With no signed-in account there is nothing to show, so the screen closes.
        if (curAccountName == null) {
            LogUtil.d(TAG, "curAccountName == null");
            finish();
        } else {
            initView();
            loadCachePortrait();

            // Must exist before the tasks below start, since they read and write the same
            // preferences.
            mHelper = new PreferencesHelper(this);
            String userid = NormalSingleUserAuth.getUserId(this);
            String acheUserid = mHelper.getString("Userid", "");
            String acheNickName = mHelper.getString("nick_name", "");

            // The cached nickname shows only when its stored user id equals the current one, so a
            // nickname from another account never appears; UkiTask may replace it shortly after.
            if (!TextUtils.isEmpty(acheNickName) && !TextUtils.isEmpty(userid) && userid.equals(acheUserid)) {
                tv_nickname.setText(acheNickName);
            }
            
            if (accountInfoTask == null) {
                accountInfoTask = new AccountInfoTask();
                accountInfoTask.execute();
            }

            if (ukiTask == null) {
                ukiTask = new UkiTask();
                ukiTask.execute();
            }
            if (portraitTask == null) {
                portraitTask = new PortraitTask();
                portraitTask.execute();
            }

            // The flag is removed before reloading, so each time it is set causes one extra
            // reload.
            if (mHelper.getBoolean("protrait_cache_changed", false)){
                mHelper.remove("protrait_cache_changed",false);
                loadCachePortrait();
            }
            // The list is rebuilt on each resume, so newly installed or removed apps appear.
            prepareList();
        }
    }

    private void prepareList() {
        // Builds up to three categories. Services hold the optional sync entry first, then each
        // app resolving the service action; after them come third-party apps, then account entries
        // (settings, then about). Each category is registered with a tag string that doItemClick
        // compares to route taps.
        mCategoryAdapter = new MyCategoryAdapter(this);
        String lenovoService = getString(ResourceProxy.getResource(this,"string","com_lenovo_lsf_lenovo_service"));
        String lenovoUser = getString(ResourceProxy.getResource(this,"string","com_lenovo_lsf_lenovouser_app_name"));
        String thirdApp = getString(ResourceProxy.getResource(this,"string","com_lenovo_lsf_third_apps"));
        PackageManager pkManager = getPackageManager();
        List<ResolveInfo> syncit = pkManager.queryIntentActivities(new Intent(
                "com.lenovo.leos.cloud.sync.intent.action.SYNC_SETTING"), PackageManager.GET_INTENT_FILTERS);

        if(syncit.size() == 0){
            hasSyncIt = false;
        } else {
            hasSyncIt = true;
        }
        serviceItems = new ArrayList<HashMap<String, Object>>();
        if (hasSyncIt) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            int drawablesyncit = ResourceProxy.getResource(
                    ApkAccountInfoActivity.this, "drawable",
                    "com_lenovo_lsf_my_account_cloud_icon");
            map.put("ItemImage", getResources().getDrawable(drawablesyncit));
            map.put("ItemText", getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_service_syncit")));
            serviceItems.add(map);
        }
        List<ResolveInfo> lenovoServiceInfo = pkManager.queryIntentActivities(new Intent(
                "com.lenovo.service.action.LENOVO_SERVICE_START"), PackageManager.GET_INTENT_FILTERS);
        if (lenovoServiceInfo.size() > 0) {
            for (int i = 0; i < lenovoServiceInfo.size(); i++) {
                ResolveInfo info = lenovoServiceInfo.get(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Apps whose icon cannot be turned into a bitmap are skipped, so serviceItems can
                // be shorter than the query result.
                Bitmap icon = drawableToBitmap(info.activityInfo.applicationInfo.loadIcon(pkManager));
                if (icon != null) {
                    Drawable drawable = new CircleImageDrawable(icon, Utility.dip2px(this, 32f));
                    map.put("ItemImage", drawable);
                    map.put("ItemText", info.activityInfo.applicationInfo.loadLabel(pkManager));
                    map.put("action","com.lenovo.service.action.LENOVO_SERVICE_START");
                    map.put("package_name", info.activityInfo.applicationInfo.packageName);
                    serviceItems.add(map);
                }
            }
        }

        // The service category is added only when at least one source exists.
        if (hasSyncIt || lenovoServiceInfo.size() > 0) {
            ItemAdapter serviceItemAdapter = new ItemAdapter(serviceItems);
            mCategoryAdapter.addCategory(lenovoService,
                    serviceItemAdapter,"serviceItems");
        }

        // The previous list is cleared and dropped so that, when no third-party app is found now,
        // thirdItems stays null.
        if (thirdItems != null) {
            thirdItems.clear();
            thirdItems = null;
        }
        List<ResolveInfo> thirdServiceInfo = pkManager.queryIntentActivities(new Intent(
                "com.lenovo.service.action.THIRD_SERVICE_START"), PackageManager.GET_INTENT_FILTERS);
        if (thirdServiceInfo.size() > 0) {
            thirdItems = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < thirdServiceInfo.size(); i++) {
                ResolveInfo info = thirdServiceInfo.get(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                Bitmap icon = drawableToBitmap(info.activityInfo.applicationInfo.loadIcon(pkManager));
                if (icon != null) {
                    Drawable drawable = new CircleImageDrawable(icon, Utility.dip2px(this, 32f));
                    map.put("ItemImage", drawable);
                    map.put("ItemText", info.activityInfo.applicationInfo.loadLabel(pkManager));
                    map.put("action","com.lenovo.service.action.THIRD_SERVICE_START");
                    map.put("package_name", info.activityInfo.applicationInfo.packageName);
                    thirdItems.add(map);
                }
            }

            ItemAdapter thirdItemAdapter = new ItemAdapter(thirdItems);
            mCategoryAdapter.addCategory(thirdApp, thirdItemAdapter, "thirdItems");
        }
        // The account category always has two rows, settings at index 0 and about at index 1,
        // matching the checks in doItemClick.
        accountItems = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        int drawableaccount = ResourceProxy.getResource(ApkAccountInfoActivity.this,"drawable", "com_lenovo_lsf_account_setting");
        map.put("ItemImage", getResources().getDrawable(drawableaccount));
        map.put("ItemText",getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_account_settings")));
        accountItems.add(map);

        HashMap<String, Object> aboutmap = new HashMap<String, Object>();
        int aboutdrawable = ResourceProxy.getResource(ApkAccountInfoActivity.this,"drawable", "com_lenovo_lsf_my_account_about_icon");
        aboutmap.put("ItemImage", getResources().getDrawable(aboutdrawable));
        aboutmap.put("ItemText",getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_title_about")));
        accountItems.add(aboutmap);
        ItemAdapter accountAdapter = new ItemAdapter(accountItems);
        mCategoryAdapter.addCategory(lenovoUser, accountAdapter,"accountItems");

        categoryList.setAdapter(mCategoryAdapter);
        categoryList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                doItemClick(position, view);
            }
        });
    }

    /*
     * @param position the list position; it starts from 1 because the list has a header view
     */
    final void doItemClick(int position, View view) {
        // Example: list position 3 becomes 2; the header row becomes -1 and is ignored.
        position -= 1;
        if (position >= 0) { // position is not the header's position
            // The row's tag is compared with the three names given to addCategory in prepareList.
            final String categoryTag = (String) view.getTag(CategoryAdapter.CategoryPosition);
            // The converted value is used as an index into the matching items list; negative
            // values are ignored.
            position = mCategoryAdapter.getCategoryPosition(position);
            if (position >= 0) {

                if ("serviceItems".equalsIgnoreCase(categoryTag)) {
                    // With the sync entry present, index 0 opens sync settings. Later indices
                    // point into serviceItems, where the sync map sits at index 0, so they line
                    // up; e.g. index 2 launches the second installed service app.
                    if(hasSyncIt){
                        if(position ==0){
                            onStartSyncIt(null);
                        } else {
                            startOtherActivity(position, serviceItems);
                        }
                    } else {
                        startOtherActivity(position, serviceItems);
                    }

                } else if ("thirdItems".equalsIgnoreCase(categoryTag)) {

                    startOtherActivity(position, thirdItems);

                } else if ("accountItems".equalsIgnoreCase(categoryTag)) {
                    if(position == 0){
                        onAccountSetting();
                    } else if(position == 1){
                        onAboutClicked(null);
                    }
                }
            }
        }
    }

    /**
     * Renders a drawable at its intrinsic size into a new bitmap, ARGB_8888 unless the drawable is
     * opaque, in which case RGB_565. A drawable without an intrinsic size reports -1, which
     * createBitmap rejects; the exception is caught and null returned, and prepareList then skips
     * that app.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        try {

            Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565
                    );
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
    private void startOtherActivity(int postion, ArrayList<HashMap<String, Object>> items){
        // Launches the row's stored action restricted to its package. Rows lacking an action or
        // package, such as the sync and account entries, do nothing, and launch failures are
        // swallowed.
        if(items == null || postion> items.size()){
            return;
        }
        String action =(String) items.get(postion).get("action");
        String packagename =(String) items.get(postion).get("package_name");
        if(TextUtils.isEmpty(action) || TextUtils.isEmpty(packagename)){
            return;
        }
        try {
            Intent intent = new Intent(action);
            intent.setPackage(packagename);
            startActivity(intent);
        } catch (Exception e) {
        }

    }

    private void onUki() {
        // Opens the profile screen for the current account; the single-top flag reuses an instance
        // already at the top.
        Intent intent = new Intent(this, MyselfInformationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("current_account", curAccountName);
        startActivity(intent);
    }

    private void onStartSyncIt(View view) {
        // Launches sync settings by implicit action; a missing handler is caught and ignored.
        try {
            Intent intent = new Intent("com.lenovo.leos.cloud.sync.intent.action.SYNC_SETTING");
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked id with ids resolved by name; avatar and nickname
        // both open the profile screen.
        int id = v.getId();
        if (id == ResourceProxy.getResource(ApkAccountInfoActivity.this, "id", "service_syncit")) {
            onStartSyncIt(v);
        } else if (id == ResourceProxy.getResource(ApkAccountInfoActivity.this, "id", "rl_account_setting_other")) {
            onAboutClicked(v);
        } else if (id == ResourceProxy.getResource(ApkAccountInfoActivity.this, "id", "my_account_setting")) {
            onAccountSetting();
        } else if (id == ResourceProxy.getResource(ApkAccountInfoActivity.this, "id", "account_logo")) {
            onUki();
        } else if (id == ResourceProxy.getResource(ApkAccountInfoActivity.this, "id", "tv_alias")) {
            onUki();
        }
    }

    private void onAccountSetting() {
        Intent intent = new Intent(this, AccountInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("current_account", curAccountName);
        startActivity(intent);
    }

    private void onDeviceManagement() {
        // Opens device management through an action fixed to one package, passing the current
        // account.
        Intent intent = new Intent("com.lenovo.lsf.id.action.DEVICE_MANAGEMENT");
        intent.setPackage("com.lenovo.lsf");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("current_account", curAccountName);
        startActivity(intent);
    }
    
    private boolean checkFormatAndNetwork() {
        // True only when an account name is set and a network is available; otherwise the first
        // failing check's message is shown.
        boolean result = false;
        if (TextUtils.isEmpty(curAccountName))
            ErrorLocal("lenovouser_login_error7");
        else if (!NetworkUtil.hasNetwork(ApkAccountInfoActivity.this)) {
            ErrorLocal("lenovouser_register_sendfailure");
        } else {
            result = true;
        }

        return result;
    }

    public void onActive(View v) {
        // Starts activation only after the account and network checks pass.
        if (checkFormatAndNetwork()) {
            active();
        }
    }

    private void active() {
        // Names that pass Utility.isEmaiName go to mail activation, all others to phone
        // activation; both receive the account name.
        if (Utility.isEmaiName(curAccountName)) {
            Intent intent = new Intent(this, ActivationbyMailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("current_account", curAccountName);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ActivationbyPhoneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("current_account", curAccountName);
            startActivity(intent);
        }
    }
    
    final void setPassword() {
        //start modify password task
        tgt = DataCache.getInstance().getUserData(ApkAccountInfoActivity.this, "TgtData", curAccountName);
        if(TextUtils.isEmpty(tgt)){
            LogUtil.d(TAG, "tgt == null");
        }
        if (setPwdTask == null) {
            setPwdTask = new SetPasswordTask();
            setPwdTask.execute();
        }
    }

    final void onQrCode() {
        // The wizard opens while show_wizard is unset or true; once it is stored as false, the QR
        // screen opens directly.
        if (mHelper.getBoolean("show_wizard",true)) {
            Intent intent = new Intent("com.lenovo.lsf.account.QRCODE_WIZARD");
            intent.setPackage("com.lenovo.lsf.user");
            startActivity(intent);
        } else {
            Intent intent = new Intent("com.lenovo.lsf.account.QRCODE");
            intent.setPackage("com.lenovo.lsf.user");
            startActivity(intent);

        }

    }

    private void onAboutClicked(View v){
        // Opens the about screen through an action bound to a fixed package.
        Intent intent = new Intent("com.lenovo.lsf.lenovoid.action.SHOW_ABOUT");
        intent.setPackage("com.lenovo.lsf.user");
        startActivity(intent);
    }
}
