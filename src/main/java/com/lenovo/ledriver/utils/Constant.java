/*
 * Holds process-wide static state: user token, device id, search keyword and UI flags, each with a
 * plain getter and setter. It also holds storage paths built from external storage when the class
 * first loads, column lists for media queries, and share targets.
 */
package com.lenovo.ledriver.utils;

import android.os.Environment;

import com.ledriver.R;
import com.lenovo.ledriver.base.BaseApplication;

public class Constant {

    /**
     * Whether the cloud tab is in batch selection. Public as well as settable through
     * setSelectMode, so writes can bypass the setter.
     */
    public static boolean selectMode = false;
    /**
     * Public and null until setUserToken is called; callers may also write it directly.
     */
    public static String userToken;
    private static boolean folderOpened = false;
    private static boolean debugMode = false;
    private static String deviceId;
    //云影相册文件夹路径
    public static final String cloudRootPath = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/"
            + BaseApplication.getInstance().getResources().getString(R.string.lenovo_cloud)
            + "/";
    /**
     * 搜索记录保存路径
     */
    public static final String searchHistoryPath = Environment.getExternalStorageDirectory()
            .getPath()
            + "/ledriverSearchHistory/";

    public static void setUserToken(String token) {
        Constant.userToken = token;
    }

    public static String getUserToken() {
        return Constant.userToken;
    }

    /**
     * The field is public, so readers of isSelectMode also see direct writes that skip this
     * setter.
     */
    public static void setSelectMode(boolean flag) {
        Constant.selectMode = flag;
    }

    /**
     * deviceId stays null until this is called.
     */
    public static void setDeviceId(String deviceId) {
        Constant.deviceId = deviceId;
    }

    public static void setFolderOpened(boolean flag) {
        Constant.folderOpened = flag;
    }

    public static boolean isSelectMode() {
        return Constant.selectMode;
    }

    public static boolean isFolderOpened() {
        return Constant.folderOpened;
    }

    public static void setSearchKeyword(String keyword) {
        Constant.searchKeyword = keyword;
    }

    public static String getDeviceId() {
        return Constant.deviceId;
    }

    public static String getSearchKeyword() {
        return Constant.searchKeyword;
    }

    public static void setDebugMode(boolean mode) {
        Constant.debugMode = mode;
    }

    public static boolean isDebugMode() {
        return Constant.debugMode;
    }

    /**
     * Projection for media queries: display name, latitude and longitude, row id, bucket id and
     * bucket name, file path and date taken.
     */
    public static final String[] mediaQueryColumns = {
            "_display_name",
            "latitude", "longitude",
            "_id", "bucket_id",
            "bucket_display_name",
            "_data", "datetaken",
    };
    /**
     * Shorter projection with only the row id and file path.
     */
    public static final String[] imageQueryColumns = {
            "_id", "_data",
    };
    /**
     * Starts non-null, unlike userToken and deviceId; static field order does not affect the
     * accessors above.
     */
    private static String searchKeyword = "";

    /**
     * 分享类型
     */
    public enum SHARE_TYPE {
        /**
         * Targets a share action can choose between.
         */
        WEIXIN, QQ, WEIBO, LINK
    }

}
