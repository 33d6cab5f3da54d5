package com.lenovo.lps.reaper.sdk.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the analytics SDK's parameter map (the SDK is not served): extra values by key, plus
 * numbered (index, key, value) slots.
 */
public class ParamMap {
    private final Map<String, String> extras = new LinkedHashMap<String, String>();
    private final Map<Integer, String[]> slots = new TreeMap<Integer, String[]>();

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public void put(int index, String key, String value) {
        slots.put(index, new String[] {key, value});
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(extras.toString());
        for (Map.Entry<Integer, String[]> slot : slots.entrySet()) {
            sb.append(' ').append(slot.getKey()).append(':').append(slot.getValue()[0]).append('=').append(slot.getValue()[1]);
        }
        return sb.toString();
    }
}
