/*
 * Reads the host's styling from manifest meta-data into a LenovoSetBean, then paints views with
 * it. Colour strings go to setDIYcolor, setDIYtextColor and setWindowStatusBarColor, and drawable
 * names go to setDIYBackground. Each painter does nothing for an empty value, so a bean with only
 * some fields set styles only those parts.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * Applies the host app's look to the account screens. The host sets it with manifest meta-data
 * "lenovoid:" + field name of LenovoSetBean (e.g. lenovoid:default_color = #0f66ad); without any
 * such entry loadingData gives null and the screens keep their own look.
 */
public final class LenovoSetingUtils {
    private static final String PREFIX = "lenovoid:";

    private LenovoSetingUtils() {
    }

    /**
     * Returns null both when the meta-data can't be read and when none of the seven keys is
     * present, so one null check tells a caller whether any styling was given.
     */
    public static LenovoSetBean loadingData(Context context) {
        Bundle meta;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (Exception e) {
            return null;
        }
        if (meta == null) {
            return null;
        }
        LenovoSetBean bean = new LenovoSetBean();
        bean.actionbar_color = getColorValue(meta, PREFIX + "actionbar_color");
        bean.default_color = getColorValue(meta, PREFIX + "default_color");
        bean.text_color = getColorValue(meta, PREFIX + "text_color");
        // Bundle.getString gives null for a value that isn't a string, so such an entry counts as
        // absent.
        bean.select_button_drawable = meta.getString(PREFIX + "select_button_drawable");
        bean.default_button_drawable = meta.getString(PREFIX + "default_button_drawable");
        bean.select_background = meta.getString(PREFIX + "select_background");
        bean.default_background = meta.getString(PREFIX + "default_background");
        if (bean.actionbar_color == null && bean.default_color == null && bean.text_color == null
                && bean.select_button_drawable == null && bean.default_button_drawable == null
                && bean.select_background == null && bean.default_background == null) {
            return null;
        }
        return bean;
    }

    /**
     * Colours may be stored as an Integer or a String. An Integer becomes eight hex digits with
     * alpha first, so 0xff0f66ad gives "#ff0f66ad". Because %x prints an int's raw bits, a
     * negative (opaque) colour still yields eight digits. Any other type gives null.
     */
    private static String getColorValue(Bundle meta, String key) {
        Object value = meta.get(key);
        if (value instanceof Integer) {
            return String.format(Locale.US, "#%08x", (Integer) value);
        }
        return value instanceof String ? (String) value : null;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for text it can't parse, and nothing
     * catches it here, so color must be a valid colour string.
     */
    public static void setDIYcolor(View view, String color) {
        if (view != null && !TextUtils.isEmpty(color)) {
            view.setBackgroundColor(Color.parseColor(color));
        }
    }

    public static void setDIYtextColor(TextView view, String color) {
        if (view != null && !TextUtils.isEmpty(color)) {
            view.setTextColor(Color.parseColor(color));
        }
    }

    public static void setDIYBackground(View view, Context context, String type, String name) {
        if (view == null || TextUtils.isEmpty(name)) {
            return;
        }
        // type is a resource type such as "drawable". getIdentifier gives 0 when the host has no
        // such entry, and the view then stays as it is.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id > 0) {
            view.setBackgroundResource(id);
        }
    }

    public static void setWindowStatusBarColor(Activity activity, String color) {
        // Setting the status bar colour needs API 21; older devices keep their own.
        if (!TextUtils.isEmpty(color) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.parseColor(color));
        }
    }
}
