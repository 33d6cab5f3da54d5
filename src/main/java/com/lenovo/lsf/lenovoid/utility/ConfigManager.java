/*
 * Reads app settings from the running package's manifest meta-data and keeps them in one shared
 * instance. init(context) must run before the getters return anything read; until then the realm
 * id and app name are null, both third-party login flags are true and the multi-user flag is
 * false. isOversea reads its own meta-data key through a separate static path. clean() drops the
 * shared instance, so the next getInstance() starts again from those defaults and needs init
 * again.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ConfigManager {
    private static ConfigManager instance = null;
    private static boolean isOverSea = false;
    private static boolean isOverSeaChecked = false;

    private String realmID;
    private String thirdPartyAppName;
    private boolean hasTencentQQ = true;
    private boolean hasSinaWeibo = true;
    private boolean hasMultiUser = false;

    private ConfigManager() {

    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }

        return instance;
    }

    private void getMetaData(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                // The realm id comes from the first key, and from the second only when the first
                // is absent; toString accepts whatever value type the manifest entry was parsed
                // to.
                Object idObj = bundle
                        .get(Constants.REALM_FIRST_KEY);
                if (null == idObj) {
                    idObj = bundle
                            .get(Constants.REALM_SECOND_KEY);
                }
                if (null != idObj) {
                    realmID = idObj.toString();
                }

                Object tencentQQObj = bundle
                        .get(Constants.HAS_TENCENT_QQ);
                if (null != tencentQQObj) {
                    // Only the text "false", in any case, turns a login flag off, and only "true"
                    // turns multi-user on; other values leave the current setting, and a later
                    // init never turns a flag back.
                    if ("false".equalsIgnoreCase(tencentQQObj.toString())) {
                        hasTencentQQ = false;
                    }
                }

                Object sinaWeiboObj = bundle
                        .get(Constants.HAS_SINA_WEIBO);
                if (null != sinaWeiboObj) {
                    if ("false".equalsIgnoreCase(sinaWeiboObj.toString())) {
                        hasSinaWeibo = false;
                    }
                }

                Object multiUserObj = bundle
                        .get(Constants.HAS_MULTI_USER);
                if (null != multiUserObj) {
                    if ("true".equalsIgnoreCase(multiUserObj.toString())) {
                        hasMultiUser = true;
                    }
                }

                Object appNameObj = bundle
                        .get(Constants.THIRDPARTY_APP_NAME);
                if (null != appNameObj) {
                    thirdPartyAppName = appNameObj.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only printed, so every field keeps what it held before.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getRealmID() {
        return realmID;
    }

    public boolean hasTencentQQ() {
        return hasTencentQQ;
    }

    public boolean hasSinaWeibo() {
        return hasSinaWeibo;
    }

    public boolean hasMultiUser() {
        return hasMultiUser;
    }

    public static boolean isCanSSO(Context context) {
        return Utility.canSsoLogin(context);
    }

    /**
     * Unlike the other keys this value must be exactly "true"; while isOverSeaChecked is false the
     * flag is reset and read again on each call.
     */
    public static synchronized boolean isOversea(Context context) {
        if (!isOverSeaChecked) {
            isOverSea = false;
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo;
            try {
                appInfo = pm.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    Object obj = bundle
                            .get(Constants.LENOVO_ID_OVERSEA);
                    if (null != obj) {
                        if ("true".equals(obj.toString())) {
                            isOverSea = true;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isOverSea;
    }

    public String getThirdPartyAppName() {
        return thirdPartyAppName;
    }

    public void init(Context context) {
        getMetaData(context);
    }

    public void clean() {
        // Uses the same class lock as the static synchronized getInstance(); callers already
        // holding the old instance keep using it.
        synchronized (ConfigManager.class) {
            instance = null;
        }
    }
}
