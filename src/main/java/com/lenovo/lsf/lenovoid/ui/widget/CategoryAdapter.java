/*
 * Flattens a list of Category sections into one list adapter. Each section takes one header row
 * followed by its child adapter's rows, so a section with n items spans n + 1 positions. Every
 * position method walks the sections in order and subtracts each span until the position falls
 * inside one section. It then answers for the header itself, or delegates to the child adapter
 * with the position minus one. Subclasses supply only the header view, through getTitleView.
 */
package com.lenovo.lsf.lenovoid.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CategoryAdapter extends BaseAdapter {
    /**
     * Each constructor looks up this resource id and getView uses it as the tag key; being static,
     * every instance shares the value set last.
     */
    public static int CategoryPosition = -1;
    private List<Category> categories;

    public CategoryAdapter(Context context) {
        this.categories = new ArrayList<>();
        CategoryPosition = ResourceProxy.getIdentifier(context, "id", "categroy_type");
    }

    public void addCategory(String title, Adapter adapter, String categroyType) {
        // Sections are shown in the order they are added.
        this.categories.add(new Category(title, adapter, categroyType));
    }

    /**
     * Returns the index of the section containing position, header included. With sections of 2
     * and 3 items, positions 0 to 2 give 0 and positions 3 to 6 give 1. A position past the end
     * returns the number of sections.
     */
    public int getCategory(int position) {
        Iterator it = this.categories.iterator();
        int remaining = position;
        int index = 0;
        while (it.hasNext()) {
            Category category = (Category) it.next();
            if (remaining == 0 || remaining < category.getAdapter().getCount() + 1) {
                break;
            }
            remaining -= category.getAdapter().getCount() + 1;
            index++;
        }
        return index;
    }

    /**
     * Returns the row index inside the section's own adapter, or -1 for a header row or a position
     * past the end. With the sections above, position 5 leaves 2 after the first section and so
     * gives 1.
     */
    public int getCategoryPosition(int position) {
        Iterator it = this.categories.iterator();
        int remaining = position;
        while (it.hasNext()) {
            Category category = (Category) it.next();
            if (remaining == 0) {
                break;
            } else if (remaining < category.getAdapter().getCount() + 1) {
                return remaining - 1;
            } else {
                remaining -= category.getAdapter().getCount() + 1;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        Iterator it = this.categories.iterator();
        int count = 0;
        while (it.hasNext()) {
            count += ((Category) it.next()).getAdapter().getCount() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Iterator it = this.categories.iterator();
        int remaining = position;
        Object obj = null;
        while (it.hasNext()) {
            Category category = (Category) it.next();
            if (remaining == 0) {
                obj = category;
                break;
            } else if (remaining < category.getAdapter().getCount() + 1) {
                obj = category.getAdapter().getItem(remaining - 1);
                break;
            } else {
                remaining -= category.getAdapter().getCount() + 1;
            }
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        Iterator it = this.categories.iterator();
        int remaining = position;
        int typeOffset = 1;
        int viewType = -1;
        while (it.hasNext()) {
            Category category = (Category) it.next();
            if (remaining == 0) {
                viewType = 0;
                break;
            } else if (remaining < category.getAdapter().getCount() + 1) {
                viewType = category.getAdapter().getItemViewType(remaining - 1) + typeOffset;
                break;
            } else {
                remaining -= category.getAdapter().getCount() + 1;
                typeOffset += category.getAdapter().getViewTypeCount();
            }
        }
        return viewType;
    }

    /**
     * categoryIndex is the zero-based index of the section, counted by getView.
     */
    protected abstract View getTitleView(String title, int categoryIndex, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Iterator it = this.categories.iterator();
        int categoryIndex = 0;
        int remaining = position;
        while (it.hasNext()) {
            Category category = (Category) it.next();
            int count;
            if (remaining == 0) {
                view = getTitleView(category.getTitle(), categoryIndex, view, viewGroup);
                view.setTag(CategoryPosition, category.getCategroy_type());
                return view;
            } else if (remaining < category.getAdapter().getCount() + 1) {
                view = category.getAdapter().getView(remaining - 1, view, viewGroup);
                view.setTag(CategoryPosition, category.getCategroy_type());
                return view;
            } else {
                count = category.getAdapter().getCount() + 1;
                categoryIndex++;
                remaining -= count;
            }
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        Iterator it = this.categories.iterator();
        int count = 1;
        while (it.hasNext()) {
            count += ((Category) it.next()).getAdapter().getViewTypeCount();
        }
        return count;
    }
}
