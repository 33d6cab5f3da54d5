/*
 * Routes the user without showing a screen of its own. In onCreate it works out the current
 * account name and the calling app's package and signing key from the launching intent. In
 * onResume it forwards to an account-details screen if a name was found, or to a login screen
 * otherwise, and then finishes itself. The name comes from a string extra, then from a parcelable
 * Account looked up in a cache, and finally from the single-user auth helper chosen by whether the
 * caller is an APK. Fields filled in onCreate are only read in onResume, so the activity lifecycle
 * order matters here.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.ui.AccountInfoActivity;
import com.lenovo.lsf.lenovoid.ui.ApkAccountInfoActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.SSOSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;

public class PsUserSettingActivity extends Activity {

    private static final String TAG = "PsUserSettingActivity";
    private String rid = null;
    private String mCallAppname = null;
    private String mPackageName;
    private String mAppSign;
    private String mAccountname = null;
	private Account account = null;
	private String source = null;
	protected boolean isUserCenter = false;

    @Override  
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        AnalyticsDataHelper.initAnalyticsTracker(this);
        Intent intent = getIntent();
        
        try{
            // Any exception is only logged, so the parcelable Account under the same "account" key
            // is tried next.
            mAccountname = intent.getStringExtra("account");
        } catch (Exception e) {
            LogUtil.d(TAG, e.toString());
        }
        
        if (mAccountname == null) {
            try {
                account = (Account) intent.getParcelableExtra("account");
                if (account != null) {
                    mAccountname = DataCache.getInstance().getValue(PsUserSettingActivity.this, "LenovoUser",
                            "UserName", account);
                }
            } catch (Exception ee) {
                LogUtil.d(TAG, ee.toString());
            }
            
            // Last resort: the SSO helper for APK callers, the normal helper otherwise. Either may
            // still leave the name null, and that null leads to the login screen.
            if (mAccountname == null) {
                if (Utility.isCalledByAPK(PsUserSettingActivity.this))
                    mAccountname = SSOSingleUserAuth.getUserName(PsUserSettingActivity.this);
                else
                    mAccountname = NormalSingleUserAuth.getUserName(PsUserSettingActivity.this);
            }
        }
        
        mCallAppname = intent.getStringExtra("appName");
        mPackageName = intent.getStringExtra("appPackageName");
        mAppSign = intent.getStringExtra("appSign");
		source = intent.getStringExtra("source");
		if(!TextUtils.isEmpty(source))
    		DeviceInfoUtil.setSource(source);
		// Only when the caller sent neither package nor signature are they derived from source.
		// Example: "android:com.example.app-1.0" splits into "android:com.example.app" and "1.0",
		// giving package "com.example.app" and that package's installed signing key.
		if (mPackageName == null && mAppSign == null) {
			if (!TextUtils.isEmpty(source)) {
				String ss[] = source.split("-");
				if (ss != null && ss.length >= 2) {
					mPackageName = ss[0].substring("android:".length());
					mAppSign = getPublickey();
				}
			}
		}
        rid = intent.getStringExtra("rid");
        LogUtil.d(TAG, "mCallAppname = "+ mCallAppname);
        LogUtil.d(TAG, "mPackageName = "+ mPackageName);
        LogUtil.d(TAG, "mAppSign = "+ mAppSign);
        LogUtil.d(TAG, "source = "+ source);
    }  

    @Override  
    protected void onResume() {
        super.onResume();
        if (mAccountname != null) {
            Intent intent = null;
            // isUserCenter chooses which details screen opens, and it is also forwarded under the
            // "isuercenter" key.
            if(isUserCenter)
				intent = new Intent(this, ApkAccountInfoActivity.class);
			else
				intent = new Intent(this, AccountInfoActivity.class);
            intent.putExtra("rid", rid);
            intent.putExtra("isuercenter", isUserCenter);
            intent.putExtra("current_account", mAccountname);
            // REORDER_TO_FRONT brings an existing instance of the target forward instead of
            // stacking a new one. Finishing right after keeps this routing activity off the back
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            PsUserSettingActivity.this.finish();
        } else {
            // No account name means login is needed, so the caller's package, signature and app
            // name go along for the login flow.
            Intent intent = new Intent(this, PsLoginActivity.class);
            intent.putExtra("rid", rid);
            intent.putExtra("isuercenter", isUserCenter);
            intent.putExtra("appPackageName", mPackageName);
            intent.putExtra("appSign", mAppSign);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("CallPackageName", mCallAppname);
            startActivity(intent);
            PsUserSettingActivity.this.finish();
        }
    }    

    /**
     * Returns the public key from the first signing certificate of mPackageName. The result is
     * null if the package is missing, has no signatures, or any step throws, because every
     * exception is swallowed.
     */
    private String getPublickey() {
        String key = null;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(mPackageName, PackageManager.GET_SIGNATURES);
            Signature[] signs = info.signatures;
            byte[] cert = signs[0].toByteArray();
            key = Utility.getPublicKey(cert);
        } catch (Exception e) {
        }
        return key;
    }

}
