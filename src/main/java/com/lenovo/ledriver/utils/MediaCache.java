/*
 * Keeps one shared static list, and every method locks on the class, so update replaces the whole
 * contents in one step where clear then addAll would be two.
 */
package com.lenovo.ledriver.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The local files the all-files browser last listed at the top of the storage.
 */
public class MediaCache {
    private static final List<LocalFile> files = new ArrayList<LocalFile>();

    public static synchronized void clear() {
        files.clear();
    }

    public static synchronized void addAll(List<LocalFile> list) {
        files.addAll(list);
    }

    public static synchronized void update(List<LocalFile> list) {
        files.clear();
        files.addAll(list);
    }
}
