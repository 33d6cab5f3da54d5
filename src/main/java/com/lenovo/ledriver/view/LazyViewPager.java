/*
 * Wraps whatever adapter is set in an inner adapter that builds a real page only for the current
 * position and hands out placeholders everywhere else. Each page selection calls
 * notifyDataSetChanged. getItemPosition then reports the placeholder at the new position, and any
 * real page away from it, as gone, so the pager drops the old page and asks again for the new one.
 * The made map remembers which position each real page was built for.
 */
package com.lenovo.ledriver.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager that holds only the page shown: the pages beside it stay empty, and a page left is
 * taken down, so each is made afresh when it is selected.
 */
public class LazyViewPager extends ViewPager {
    private LazyAdapter lazyAdapter;

    public LazyViewPager(Context context) {
        super(context);
        init();
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Registered in both constructors before any adapter exists; selection alone triggers the
        // swap, whether it comes from a swipe or from setCurrentItem.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (lazyAdapter != null) {
                    lazyAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The pager holds the wrapper, so getAdapter returns it and not the adapter passed in.
        lazyAdapter = adapter == null ? null : new LazyAdapter(adapter);
        super.setAdapter(lazyAdapter);
    }

    /** Stands in for a page not made yet. */
    private static final class Unmade {
        /**
         * Kept so getItemPosition can tell when this slot becomes the current one.
         */
        final int position;

        Unmade(int position) {
            this.position = position;
        }
    }

    private final class LazyAdapter extends PagerAdapter {
        final PagerAdapter pages;
        /**
         * Maps each real page object to the position it was built for, so a page that is no longer
         * current can be recognised and removed.
         */
        final Map<Object, Integer> made = new HashMap<Object, Integer>();

        LazyAdapter(PagerAdapter pages) {
            this.pages = pages;
            // Changes in the wrapped adapter are passed on, so the pager reads its counts and
            // positions again.
            pages.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return pages.getCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.getPageTitle(position);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            pages.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages the pager preloads beside the current one get a placeholder and are not built.
            if (position != getCurrentItem()) {
                return new Unmade(position);
            }
            Object page = pages.instantiateItem(container, position);
            made.put(page, position);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The wrapped adapter never built placeholders, so they are not passed to it for
            // destruction.
            if (!(object instanceof Unmade)) {
                made.remove(object);
                pages.destroyItem(container, position, object);
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (!(object instanceof Unmade)) {
                pages.setPrimaryItem(container, position, object);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            pages.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A placeholder owns no view, so no child view ever matches it.
            return !(object instanceof Unmade) && pages.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            if (object instanceof Unmade) {
                // When a placeholder's position becomes current, POSITION_NONE makes the pager
                // destroy it and call instantiateItem again, which now builds the real page.
                return ((Unmade) object).position == getCurrentItem() ? POSITION_NONE : POSITION_UNCHANGED;
            }
            Integer position = made.get(object);
            // A real page whose position is no longer current is reported gone and destroyed;
            // going from page 0 to page 1 removes page 0 and builds page 1, while the current page
            // defers to the wrapped adapter.
            return position != null && position != getCurrentItem() ? POSITION_NONE : pages.getItemPosition(object);
        }

        @Override
        public Parcelable saveState() {
            // Only the wrapped adapter saves and restores state; placeholders hold none.
            return pages.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            pages.restoreState(state, loader);
        }
    }
}
