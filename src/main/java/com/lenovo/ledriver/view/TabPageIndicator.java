/*
 * Builds one text tab per adapter page when setViewPager is called, and becomes the pager's page
 * listener. Each selection, whether from a tap or a swipe, then runs setCurrentItem, which
 * recolours the tabs and scrolls the chosen one to the centre. The tabs are made only once, so
 * setViewPager must come after the pager has its adapter, and must be called again if the pages
 * change.
 */
package com.lenovo.ledriver.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ledriver.R;

/**
 * A row of tabs, one per page title of the pager's adapter; a tab tap shows its page, and the
 * current page's tab is marked.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
    private final LinearLayout tabLayout;
    private ViewPager viewPager;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        // The inner row wraps its content, so it can be wider than the screen and scroll.
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        viewPager = view;
        // setOnPageChangeListener fills the pager's single listener slot; listeners added with
        // addOnPageChangeListener still run.
        view.setOnPageChangeListener(this);
        tabLayout.removeAllViews();
        PagerAdapter adapter = view.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // 12 dp of padding on each side, for example 36 px at density 3.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Marks the tab of the page the pager already shows.
        setCurrentItem(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        // When called from onPageSelected, the item is already current, so the pager reports no
        // new selection and this does not loop.
        viewPager.setCurrentItem(item);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            tab.setSelected(i == item);
            tab.setTextColor(getResources().getColor(i == item ? R.color.c3 : R.color.color_4a4a4a));
        }
        View selected = tabLayout.getChildAt(item);
        if (selected != null) {
            // Scrolls so the tab's centre lines up with the view's centre; a 100 px tab at left
            // 400 in a 300 px view scrolls to 300. Before layout the widths are 0, and this
            // scrolls to the tab's left edge only.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
