package com.lenovo.ledriver.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    /**
     * Shared static list; addActivity skips duplicates, and entries are never removed, so finished
     * activities stay referenced.
     */
    public static List<Activity> activities = new LinkedList<Activity>();

    public static void finishAllActivities() {
        // Calls finish on every activity but leaves them in the list.
        for (Activity a : activities) {
            a.finish();
        }
    }

    public static void addActivity(Activity a) {
        if (!activities.contains(a)) {
            activities.add(a);
        }
    }
}
