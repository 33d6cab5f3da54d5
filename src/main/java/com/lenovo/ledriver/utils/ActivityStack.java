package com.lenovo.ledriver.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    /**
     * Shared static list; addActivity skips duplicates and drops finishing activities, and
     * finishAllActivities empties the list.
     */
    public static List<Activity> activities = new LinkedList<Activity>();

    public static void finishAllActivities() {
        // Calls finish on every activity and then empties the list.
        for (Activity a : activities) {
            a.finish();
        }
        activities.clear();
    }

    public static void addActivity(Activity a) {
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        if (!activities.contains(a)) {
            activities.add(a);
        }
    }
}
