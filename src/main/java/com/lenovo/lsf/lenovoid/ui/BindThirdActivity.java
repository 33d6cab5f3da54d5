package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.ServerInfo;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LenovoSetingUtils;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

public class BindThirdActivity extends BaseActivity {
    private String type;
    private String rid;
    private String tid;
    private String username;
    /**
     * Set lazily by getSchame. processThirdCallback reads its length, so getSchame must run before
     * it; both callers do that.
     */
    private static String scheme = null;
    private TextView bindedTips;
    private ImageView bindedImg;
    private Button bindedBtn;
    private RelativeLayout mTitleLayout;
    /**
     * Default base URL. The worker thread in getUrlServerAndBind overwrites it before doBind
     * appends BIND_THIRD_ACCOUNTS_URL to it.
     */
    String urlServer = "https://uss.account.example/";
    ProgressDialog processDialog;
    private final static String BIND_THIRD_ACCOUNTS_URL = "wsdk/ssostatussingle.jhtml";
    /**
     * Passed to startActivityForResult in doBind and matched again in onActivityResult.
     */
    private static final int REQUEST_THIRDLOGIN_CODE = 1;
    private static final String TAG = "BindThirdActivity";
    /**
     * Created in onCreate. The worker thread in getUrlServerAndBind posts SERVER_URL_GOT to it,
     * and MyHandler reacts to that message.
     */
    Handler handler = null;
    private static final int SERVER_URL_GOT = 2;

    @Override
    public String getCustomTitle() {
        // Maps the bindType extra to a view variant from 1 to 4 and a title resource. For example,
        // "sina_tobind" gives initViews(4), which sets up a next-step button with action "tobind".
        // A null or unknown type returns "" and leaves the views unconfigured, because
        // equalsIgnoreCase on a literal returns false for null.
        String title = "";
          if ("qqsns_binded".equalsIgnoreCase(type)) {
              initViews(1);
              title = getResources().getString(stringInternal("string_qq"));
          } else if ("qqsns_tobind".equalsIgnoreCase(type)) {
              initViews(2);
              title = getResources().getString(stringInternal("title_bindthird_qq"));
          } else if ("sina_binded".equalsIgnoreCase(type)) {
              initViews(3);
              title = getResources().getString(stringInternal("string_sina_webo"));
          } else if ("sina_tobind".equalsIgnoreCase(type)) {
              initViews(4);
              title = getResources().getString(stringInternal("title_bindthird_sina"));
          }
        return title;
    }

    /**
     * Carries the platform and action for one button. Both accepted actions forward the same
     * arguments to bindThird, and any other action string is ignored.
     */
    class BindOnClickListener implements View.OnClickListener {
        private String type;
        private String action;

        BindOnClickListener(String type, String action) {
            this.type = type;
            this.action = action;
        }

        public void onClick(View v) {
            if (v.getId() == id("bindedthird_btn")) {
                if ("tobind".equalsIgnoreCase(action)) {
                    bindThird(type, action);
                } else if ("unbind".equalsIgnoreCase(action)) {
                    bindThird(type, action);
                } 
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        type = intent.getStringExtra("bindType");
        username = intent.getStringExtra("username");
        rid = ConfigManager.getInstance().getRealmID();
        // Read from the extras and passed with the ticket to LenovoIdServerApi.unbindThird in
        // ssoUnbind.
        tid = intent.getStringExtra("tid");
        setContentView(layout("com_lenovo_lsf_activity_bind_third"));
        mTitleLayout = (RelativeLayout) findViewById(id("title_layout"));
        initFromConfig();

        handler = new MyHandler(this);
    }

    /**
     * Applies colours and the button drawable from the saved settings, and does nothing if none
     * are loaded. A null actionbar_color falls back to default_color for both the title bar and
     * the status bar. A null select_button_drawable falls back to default_button_drawable.
     */
    private void initFromConfig() {
        LenovoSetBean data = LenovoSetingUtils.loadingData(this);
        if (data != null) {
            if (data.actionbar_color == null) {
                LenovoSetingUtils.setDIYcolor(mTitleLayout, data.default_color);
                LenovoSetingUtils.setWindowStatusBarColor(this,
                        data.default_color);
            } else {
                LenovoSetingUtils.setWindowStatusBarColor(this,
                        data.actionbar_color);
                LenovoSetingUtils.setDIYcolor(mTitleLayout,
                        data.actionbar_color);
            }
            if (data.select_button_drawable == null) {
                LenovoSetingUtils.setDIYBackground(bindedBtn, this, "drawable",
                        data.default_button_drawable);
            } else {
                LenovoSetingUtils.setDIYBackground(bindedBtn, this, "drawable",
                        data.select_button_drawable);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AnalyticsDataHelper.initAnalyticsTracker(this);
        // Only data that starts with the callback scheme is processed. Any other intent is just
        // passed to super.
        final String dataString = intent.getDataString();
        String scheme = getSchame(this);
        if ((null != dataString) && dataString.startsWith(scheme)) {
            processThirdCallback(dataString);
        }
        super.onNewIntent(intent);
    }

    /**
     * Returns the fixed callback scheme and caches it in the static field. The context argument is
     * not used.
     */
    private static String getSchame(Context context) {
        if (null == scheme) {
            scheme = "openapp.lenovoid://";
        }
        return scheme;
    }

    /**
     * Queries the server URL on a plain thread and sends the bind type to the main thread through
     * handler, where MyHandler calls doBind. urlServer is written before sendMessage, so doBind
     * builds its URL from the value just queried.
     */
    private void getUrlServerAndBind(final String bindType) {
        new Thread() {
            @Override
            public void run() {
                urlServer = ServerInfo.queryServerUrl(BindThirdActivity.this,
                        "uss");
                Message message = new Message();
                message.what = SERVER_URL_GOT;
                message.obj = bindType;
                handler.sendMessage(message);
                super.run();
            }
        }.start();
    }

    /**
     * The type codes match getCustomTitle. Codes 1 and 2 keep the layout's default image, while 3
     * and 4 swap in the sina drawable. Codes 1 and 3 set up the unbind button, and 2 and 4 the
     * next-step button for "tobind".
     */
    private void initViews(int type) {
        bindedTips = (TextView) findViewById(id("bindedthird_tips"));
        bindedImg = (ImageView) findViewById(id("bindedthird_img"));
        bindedBtn = (Button) findViewById(id("bindedthird_btn"));
        switch (type) {
            case 1:
                bindedTips.setText(this.getResources().getString(
                        stringInternal("unbindtips_qq")));
                bindedBtn.setText(this.getResources().getString(
                        stringInternal("unbind")));
                bindedBtn.setOnClickListener(new BindOnClickListener("qqsns",
                        "unbind"));
                break;
            case 2:
                bindedTips.setText(this.getResources().getString(
                        stringInternal("tobindtips_qq")));
                bindedBtn.setText(this.getResources().getString(
                        stringInternal("string_next_step")));
                bindedBtn.setOnClickListener(new BindOnClickListener("qqsns",
                        "tobind"));
                break;
            case 3:
                bindedImg.setImageResource(ResourceProxy.getResource(this,
                        "drawable", "com_lenovo_lsf_bind_sina"));
                bindedTips.setText(this.getResources().getString(
                        stringInternal("unbindtips_sina")));
                bindedBtn.setText(this.getResources().getString(
                        stringInternal("unbind")));
                bindedBtn.setOnClickListener(new BindOnClickListener("sina",
                        "unbind"));
                break;
            case 4:
                bindedImg.setImageResource(ResourceProxy.getResource(this,
                        "drawable", "com_lenovo_lsf_bind_sina"));
                bindedTips
                        .setText(this.getResources().getString(
                                stringInternal("tobindtips_sina")));
                bindedBtn.setText(this.getResources().getString(
                        stringInternal("string_next_step")));
                bindedBtn.setOnClickListener(new BindOnClickListener("sina",
                        "tobind"));
                break;
            default:
                break;
        }
    }

    private void processThirdCallback(final String dataString) {
        String authData = dataString.substring(dataString
                .indexOf("openapp.lenovoid://") + scheme.length());
        try {
            Toast.makeText(this, URLDecoder.decode(authData, "UTF-8"),
                    Toast.LENGTH_SHORT).show();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Records an analytics event for the click, then routes the action. For either platform,
     * "unbind" always calls ssoUnbind, whatever the SSO check returns. "tobind" starts the
     * server-URL lookup when the SSO check returns false. Any platform other than "qqsns" goes
     * through the "sina" branch.
     */
    final void bindThird(String platform, String action) {
        // to check if sso is ok
        if ("qqsns".equalsIgnoreCase(platform)) {
            if ("unbind".equalsIgnoreCase(action)) {
                AnalyticsDataHelper.trackEvent(
                        "lenovoid_login",
                        "clk_qq_unbind");
            } else {
                AnalyticsDataHelper.trackEvent(
                        "lenovoid_login",
                        "clk_qq_bind");
            }
            boolean ifSsoOK = DeviceInfoUtil.canQQSsoLogin(this);
            if (ifSsoOK) {
                if ("unbind".equalsIgnoreCase(action)) {
                    ssoUnbind(platform);
                }
            } else {
                if ("unbind".equalsIgnoreCase(action)) {
                    ssoUnbind(platform);
                } else {
                    getUrlServerAndBind("qqsns");
                }
            }
        } else {
            if ("unbind".equalsIgnoreCase(action)) {
                AnalyticsDataHelper.trackEvent(
                        "lenovoid_login",
                        "clk_sina_unbind");
            } else {
                AnalyticsDataHelper.trackEvent(
                        "lenovoid_login",
                        "clk_sina_bind");
            }
            boolean ifSsoOK = DeviceInfoUtil.canWeiSsoLogin(this);
            if (ifSsoOK) {
                if ("unbind".equalsIgnoreCase(action)) {
                    ssoUnbind(platform);
                }
            } else {
                if ("unbind".equalsIgnoreCase(action)) {
                    ssoUnbind(platform);
                } else {
                    getUrlServerAndBind("sina");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles an OK result for the request started in doBind. The data string is then
        // checked against the scheme like in onNewIntent.
        if (Activity.RESULT_OK == resultCode
                && REQUEST_THIRDLOGIN_CODE == requestCode) {
            String schama = getSchame(this);
            String dataString = data.getDataString();
            if ((null != dataString) && dataString.startsWith(schama)) {
                processThirdCallback(dataString);
            }
        }
    }

    /**
     * The singleAuth argument is the bind type carried by the handler message. The ticket is read
     * from the cached "TgtData" for the current username. lsf_version is the app's version when
     * Utility.isCalledByAPK returns true, and the SDK version otherwise.
     */
    final void doBind(String singleAuth) {
        String ticket = DataCache.getInstance().getUserData(this,
                "TgtData", username);
        String appVersion = "";
        if (Utility.isCalledByAPK(this)) {
            appVersion = DeviceInfoUtil.getAppVersion(this);
        } else {
            appVersion = DeviceInfoUtil.getSDKVersion();
        }
        String logurl = urlServer + BIND_THIRD_ACCOUNTS_URL + "?ticket="
                + ticket + "&lsf_version=" + appVersion + "&lang="
                + DeviceInfoUtil.getLanguage(this) + "&singleAuth="
                + singleAuth;
        // the ticket is a credential and stays out of the log
        LogUtil.i(TAG, urlServer + BIND_THIRD_ACCOUNTS_URL);
        // The web view's result comes back to onActivityResult under REQUEST_THIRDLOGIN_CODE.
        Intent logIntent = new Intent(BindThirdActivity.this,
                ThirdLoginWebView.class);
        logIntent.putExtra("url", logurl);
        startActivityForResult(logIntent, REQUEST_THIRDLOGIN_CODE);
    }

    /**
     * The ticket is read on the main thread and passed to execute as ticket, tid and type, in that
     * order. doInBackground unpacks these by position, so the two orders must stay the same.
     * onPreExecute creates processDialog before the background work starts, and onPostExecute
     * dismisses it.
     */
    private void ssoUnbind(final String type) {
        String ticket = DataCache.getInstance().getUserData(this,
                "TgtData", username);
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                String tgt = params[0];
                String tid = params[1];
                String type = params[2];
                return LenovoIdServerApi
                        .unbindThird(BindThirdActivity.this, tgt, tid, type);
            }

            @Override
            protected void onPostExecute(Integer result) {
                processDialog.dismiss();
                // A result of 0 is success. Any other value shows the unbind-failed error, and the
                // activity finishes in both cases.
                if (result == 0) {
                    Toast.makeText(
                            BindThirdActivity.this,
                            BindThirdActivity.this.getResources().getString(
                                    stringInternal("unbind_success")),
                            Toast.LENGTH_SHORT).show();
                } else {
                    ErrorNet(stringInternal("unbind_failed"));
                }
                finish();
            }

            @Override
            protected void onPreExecute() {
                processDialog = new ProgressDialog(BindThirdActivity.this);
                DialogUtil.showLoadingDialog(
                        BindThirdActivity.this,
                        processDialog,
                        BindThirdActivity.this.getResources().getString(
                                stringInternal("unbind_doing")));
                super.onPreExecute();
            }
        }.execute(ticket, tid, type);
    }

    /**
     * Holds the activity through a WeakReference, so a pending message does not keep it alive. If
     * the activity is gone, the message is dropped.
     */
    static class MyHandler extends Handler {
        private final WeakReference<BindThirdActivity> mActivity;

        MyHandler(BindThirdActivity activity) {
            mActivity = new WeakReference<BindThirdActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BindThirdActivity activity = mActivity.get();
            if (activity != null) {
                if (msg.what == SERVER_URL_GOT) {
                    String type = (String) (msg.obj);
                    activity.doBind(type);
                }
                super.handleMessage(msg);
            }
        }
    }
}
