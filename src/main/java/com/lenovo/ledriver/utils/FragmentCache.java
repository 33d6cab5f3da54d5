/*
 * Keeps one LeDriverContentFragment per type string. The first request creates and stores it, and
 * later requests return that same instance, since nothing here removes entries.
 */
package com.lenovo.ledriver.utils;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

import com.lenovo.ledriver.fragment.LeDriverContentFragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentCache {
    @SuppressLint("UseSparseArrays")
    private static Map<String, Fragment> fragmentCache = new HashMap<String, Fragment>();

    public static Fragment getFragment(String type) {
        Fragment fragment = fragmentCache.get(type);
        if (fragment == null) {
            fragment = LeDriverContentFragment.newInstance(type);
            fragmentCache.put(type, fragment);
        }
        return fragment;
    }
}
