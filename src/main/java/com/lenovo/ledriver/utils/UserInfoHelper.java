/*
 * Fills views with the signed-in account's data through LenovoIDApi. loadAvatar requests account
 * info asynchronously, then on the activity's UI thread logs alias and gender and sets the avatar
 * bitmap. showUserName reads the user name synchronously and sets it. Both rely on the Activity
 * passed to the constructor.
 */
package com.lenovo.ledriver.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ledriver.callback.ImageLoader;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnUkiInfoListener;
import com.lenovo.lsf.lenovoid.UkiInfo;

/**
 * 用户信息帮助类
 */
public class UserInfoHelper implements ImageLoader {
    Activity activity;
    static String TAG = "UserInfoUtils";

    public UserInfoHelper(Activity activity) {
        this.activity = activity;
    }

    @Override
    //加载头像
    public void loadAvatar(final ImageView imageView) {
        LenovoIDApi.getUkiInfo(activity, new OnUkiInfoListener() {

            @Override
            public void onResult(final UkiInfo info) {
                // The result is posted to the activity's UI thread before any view is touched.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        String errorcode = info.getErrorcode();
                        // An empty or null error code counts as success; otherwise only the error
                        // is logged and the image view is left unchanged.
                        if (TextUtils.isEmpty(errorcode)) {
                            String alias = info.getAlias();
                            if (!TextUtils.isEmpty(alias)) {
                                Log.d(TAG, "getUkiInfo alias :" + alias);
                            } else {
                                Log.d(TAG, "getUkiInfo alias not set");
                            }

                            String gender = info.getGender();
                            if (!TextUtils.isEmpty(gender)) {
                                Log.d(TAG, "getUkiInfo gender :" + gender);
                            } else {
                                Log.d(TAG, "getUkiInfo gender not set");
                            }

                            Bitmap avatar = info.getAvatar();
                            // A missing avatar leaves whatever image the view already shows; a
                            // null imageView is tolerated and simply skipped.
                            if (avatar != null) {
                                if (imageView != null) {
                                    imageView.setImageBitmap(avatar);
                                }
                            } else {
                                Log.d(TAG, "getUkiInfo Avatar not set");
                            }

                        } else {
                            Log.e(TAG, "getUkiInfo Error :" + errorcode);
                        }
                    }
                });
            }
        }, "app-realm.example");
    }

    @Override
    public void showUserName(TextView textView) {
        String userName = LenovoIDApi.getUserName(activity);
        // Only null is rejected, so an empty name still clears the text view; a null textView is
        // logged, not thrown.
        if (null != userName) {
            if (textView != null) {
                textView.setText(userName);
            } else {
                Log.e(TAG, "textView is null");
            }
        } else {
            Log.e(TAG, "username is null");
        }
    }

}
