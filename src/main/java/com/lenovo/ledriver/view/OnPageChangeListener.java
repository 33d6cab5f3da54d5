package com.lenovo.ledriver.view;

import android.support.v4.view.ViewPager;

/**
 * Page change listener of the category pager (LazyViewPager).
 */
public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
}
