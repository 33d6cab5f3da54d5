/*
 * Holds a count and a total set in the constructor; only count has a getter and setter.
 */
package com.lenovo.ledriver.netdisk.sdk.message;

public class Counter {
    private int count;

    private int total;

    public Counter(int max, int v) {
        total = max;
        count = v;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
