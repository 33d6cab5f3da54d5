/*
 * Holds one section for CategoryAdapter: a header title, the Adapter that supplies the section's
 * rows, and a type string. CategoryAdapter attaches that string as a tag to every view it returns
 * for the section. All three fields can be replaced through setters.
 */
package com.lenovo.lsf.lenovoid.ui.widget;

import android.widget.Adapter;

public class Category {
    private Adapter mAdapter;
    private String mCategroy_type;
    private String mTitle;

    public Category(String title, Adapter adapter, String mCategroy_type) {
        this.mTitle = title;
        this.mAdapter = adapter;
        this.mCategroy_type = mCategroy_type;
    }

    public Adapter getAdapter() {
        return this.mAdapter;
    }

    public String getCategroy_type() {
        return this.mCategroy_type;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setAdapter(Adapter adapter) {
        this.mAdapter = adapter;
    }

    public void setCategroy_type(String categroyType) {
        this.mCategroy_type = categroyType;
    }

    public void setTile(String title) {
        this.mTitle = title;
    }
}
