/*
 * Marker interface: a page indicator is simply a ViewPager page change listener.
 */
package com.lenovo.ledriver.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

}
