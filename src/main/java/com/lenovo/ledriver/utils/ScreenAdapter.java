/*
 * Rescales views laid out for a fixed design size to the real screen. initScreen must run first,
 * because it stores the screen and design sizes and a scaleFactor, and adaptView does nothing
 * while the stored screen size is below 1. adaptView walks a view tree depth-first. It scales text
 * by scaleFactor, horizontal sizes by screenWidth/designWidth and vertical sizes by
 * screenHeight/designHeight. Each call scales the current values again, so applying it twice to
 * the same view compounds the change.
 */
package com.lenovo.ledriver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ScreenAdapter {
    /**
     * Static and shared, so the most recent initScreen call sets the sizes for every later
     * adaptation.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int designWidth;
    private static int designHeight;
    private static double scaleFactor;

    public static int scaleWidth(int orignWidth) {
        // Values below 2, including 0, 1 and negative layout constants, pass through unchanged;
        // otherwise 1080 screen and 720 design width give scaleWidth(100) = 1080*100/720 = 150,
        // with the multiply done before the integer divide.
        if (orignWidth < 2) {
            return orignWidth;
        }
        return screenWidth * orignWidth / designWidth;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Looks up the platform's status bar dimension by name; if it is absent or lookup
            // throws, the result stays 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void initScreen(Activity activity, boolean includeStatusBar, int designWidth, int designHeight) {
        if (activity == null) {
            return;
        }
        if ((designWidth < 1) || (designHeight < 1)) {
            return;
        }

        Display display = activity.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // When true, the status bar height is removed from the usable height that vertical scaling
        // uses.
        if (includeStatusBar) {
            screenHeight -= getStatusBarHeight(activity);
        }

        ScreenAdapter.screenWidth = screenWidth;
        ScreenAdapter.screenHeight = screenHeight;
        ScreenAdapter.designWidth = designWidth;
        ScreenAdapter.designHeight = designHeight;

        // Ratio of diagonals: design 720x1280 gives about 1468.6, screen 1080x1920 gives about
        // 2202.9, so scaleFactor is 1.5.
        double designSize = Math.sqrt(Math.pow(ScreenAdapter.designWidth, 2.0D) + Math.pow(ScreenAdapter.designHeight, 2.0D));
        double screenSize = Math.sqrt(Math.pow(ScreenAdapter.screenWidth, 2.0D) + Math.pow(ScreenAdapter.screenHeight, 2.0D));
        scaleFactor = (screenSize / designSize);
    }

    public static void adaptView(View view) {
        if (view == null) {
            return;
        }
        if ((screenWidth < 1) || (screenHeight < 1)) {
            return;
        }

        adaptTextSize(view);
        adaptLayoutSize(view);
        adaptPadding(view);
        adaptMargins(view);

        // Recursion through adaptChildren reaches every non-null descendant.
        if ((view instanceof ViewGroup)) {
            adaptChildren((ViewGroup) view);
        }
    }

    private static void adaptChildren(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child != null) {
                adaptView(child);
            }
        }
    }

    /**
     * Same rule as scaleWidth on the vertical axis: 1920 screen and 1280 design height turn 40
     * into 60.
     */
    public static int scaleHeight(int orignHeight) {
        if (orignHeight < 2) {
            return orignHeight;
        }
        return screenHeight * orignHeight / designHeight;
    }

    public static void adaptMargins(View view) {
        // Only layouts whose params carry margins are touched; the others are left as they are.
        if ((view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.leftMargin = scaleWidth(layoutParams.leftMargin);
                layoutParams.topMargin = scaleHeight(layoutParams.topMargin);
                layoutParams.rightMargin = scaleWidth(layoutParams.rightMargin);
                layoutParams.bottomMargin = scaleHeight(layoutParams.bottomMargin);
            }
        }
    }

    public static void adaptPadding(View view) {
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();

        view.setPadding(
                scaleWidth(paddingLeft),
                scaleHeight(paddingTop),
                scaleWidth(paddingRight),
                scaleHeight(paddingBottom));
    }

    public static void adaptLayoutSize(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            // Only positive sizes are scaled, so match-parent and wrap-content values, which are
            // negative, keep their meaning.
            if ((layoutParams.width > 0)) {
                layoutParams.width = scaleWidth(layoutParams.width);
            }
            if ((layoutParams.height > 0)) {
                layoutParams.height = scaleHeight(layoutParams.height);
            }
        }
    }

    public static void adaptTextSize(View view) {
        if ((view instanceof TextView)) {
            // getTextSize is in pixels, and unit 0 passed to setTextSize is the raw pixel unit, so
            // the scaled pixel value is applied directly.
            double textSize = ((TextView) view).getTextSize() * scaleFactor;
            ((TextView) view).setIncludeFontPadding(false);
            ((TextView) view).setTextSize(0, (float) textSize);
        }
    }
}
