/*
 * Hosts a tabbed file browser: a pager shows seven category pages and a tab indicator follows it.
 * createView finds the views. initData then fills the parallel title and page lists, attaches the
 * adapter and the indicator, and sets up the first page. CategoryPageListener records each tab
 * switch for analytics, marks the chosen page current and initializes it. Back presses go to the
 * current page.
 */
package com.lenovo.ledriver.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.base.BaseFragment;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.FragmentCache;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.view.MyViewPager;
import com.lenovo.ledriver.view.OnPageChangeListener;
import com.lenovo.ledriver.view.TabPageIndicator;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LedriverFragment extends BaseFragment {

    /**
     * fragments and titles are parallel lists: titles[i] labels the tab whose page is
     * fragments[i]. The adapter takes its count from titles and its pages from fragments, so both
     * must have the same length before the adapter is set.
     */
    List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    List<String> titles = new ArrayList<String>();
    private MyViewPager viewPager;
    private MyAdapter adapter;
    TabPageIndicator tabIndicator;
    static  final  String TAG= LedriverFragment.class.getSimpleName();
    private FragmentManager childFragmentManager;
    /**
     * Receives forwarded back presses. It stays null until initData runs and is then replaced on
     * each page selection.
     */
    BaseFragment currentFragment = null;
    /**
     * These are static, so they hold the views of the most recently created instance and are
     * overwritten each time createView runs.
     */
    public static LinearLayout titleLayout;
    public static ImageView headPortraitView;
    public static LinearLayout backLayout;
    public static TextView titleView;

    @Override
    public View createView(LayoutInflater inflater) {
        // initData uses viewPager and tabIndicator found here, so this must run before initData.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ledriver,null);
        viewPager = (MyViewPager) view.findViewById(R.id.viewPager);
        titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
        titleView = (TextView) view.findViewById(R.id.tv_ledriver_title);
        headPortraitView = (ImageView) view.findViewById(R.id.iv_headportrait);
        backLayout = (LinearLayout) view.findViewById(R.id.iv_back);
        tabIndicator = (TabPageIndicator) view.findViewById(R.id.tabPageIndicator);
        viewPager.setNoScroll(true);
        Log.e(TAG, "initView --");
        return view;
    }


    @Override
    public boolean handleBackPressed(int keyCode, KeyEvent event) {
        // Before initData picks a page, the key is not handled and false is returned.
        if (currentFragment!=null) {
            return currentFragment.handleBackPressed(keyCode, event);
        }
        return false;
    }

    @Override
    public void initData() {
        titles.add(ToastUtils.getString(R.string.fragment_all));
        titles.add(ToastUtils.getString(R.string.fragment_recent_upload));
        titles.add(ToastUtils.getString(R.string.fragment_picture));
        titles.add(ToastUtils.getString(R.string.fragment_document));
        titles.add(ToastUtils.getString(R.string.fragment_video));
        titles.add(ToastUtils.getString(R.string.fragment_music));
        titles.add(ToastUtils.getString(R.string.fragment_other));

        // Pages come from FragmentCache by key, and their order must match the titles above, from
        // "all" through "other".
        fragments.add((BaseFragment) FragmentCache.getFragment("type_allcontent"));
        fragments.add((BaseFragment) FragmentCache.getFragment("type_recent"));
        fragments.add((BaseFragment) FragmentCache.getFragment("type_picture"));
        fragments.add((BaseFragment) FragmentCache.getFragment("type_document"));
        fragments.add((BaseFragment) FragmentCache.getFragment("type_video"));
        fragments.add((BaseFragment) FragmentCache.getFragment("type_music"));
        fragments.add((BaseFragment) FragmentCache.getFragment("type_other"));

        childFragmentManager = getChildFragmentManager();

        // The adapter is built on the child fragment manager, so the pages are nested inside this
        // fragment.
        adapter = new MyAdapter(this, childFragmentManager);
        viewPager.setAdapter(adapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setCurrentItem(0);
        Log.e(TAG, "initData --");
        // The page listener is attached only after this, so page 0 gets no onPageSelected at
        // start. It is marked current here and its initData is called directly below.
        currentFragment = fragments.get(0);
        viewPager.setOnPageChangeListener(new CategoryPageListener(this));
        //进入首次调用 initData
        fragments.get(0).initData();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Reflection clears the private child-manager field after detach, so the next
            // getChildFragmentManager call builds a new manager instead of reusing the detached
            // one. If the field is missing or not writable, the failure is rethrown unchecked.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the current search keyword in Constant is copied
        // into its device id.
        if (!hidden) { // 不隐藏时自己的逻辑代码
            Log.e(TAG, "onHiddenChanged !hidden path:" + Constant.getSearchKeyword());
            Constant.setDeviceId(Constant.getSearchKeyword());
        }
    }

    static class CategoryPageListener implements OnPageChangeListener {
    	final LedriverFragment fragment;

    	CategoryPageListener(LedriverFragment fragment) {
    		super();
    		this.fragment = fragment;
    	}

    	@Override
    	public void onPageScrolled(int i, float v, int i1) {

    	}

    	@Override
    	public void onPageSelected(int i) {
    		Log.w(LedriverFragment.TAG, "viewPager onPageSelected ");
    		// 设置统计数据
    		ParamMap pm = new ParamMap();
    		// Positions 0 to 5 map to category labels. Position 6, the "other" tab, sends the
    		// event without a FileCategory extra.
    		if (i == 0) {
    			pm.putExtra("FileCategory", "All");
    		} else if (i == 1) {
    			pm.putExtra("FileCategory", "Latest");
    		} else if (i == 2) {
    			pm.putExtra("FileCategory", "Picture");
    		} else if (i == 3) {
    			pm.putExtra("FileCategory",
    					"Documentation");
    		} else if (i == 4) {
    			pm.putExtra("FileCategory", "Video");
    		} else if (i == 5) {
    			pm.putExtra("FileCategory", "Music");
    		}
    		AnalyticsTracker.getInstance().trackEvent("CloudDisk",
    				"Click_FileCategory_InCloudDisk", pm);

    		fragment.tabIndicator.setCurrentItem(i);
    		BaseFragment f = fragment.fragments.get(i);
    		fragment.currentFragment = f;
    		// initData runs on every selection, not only the first, so a revisited page is
    		// initialized again.
    		f.initData();
    	}

    	@Override
    	public void onPageScrollStateChanged(int i) {

    	}
    }

    /**
     * With seven titles, getCount returns 7 and positions 0 to 6 resolve to fragments 0 to 6.
     */
    static class MyAdapter extends FragmentPagerAdapter {
    	final LedriverFragment fragment;

    	public MyAdapter(final LedriverFragment fragment, FragmentManager fm) {
    		super(fm);
    		this.fragment = fragment;
    	}

    	@Override
    	public Fragment getItem(int position) {
    		return fragment.fragments.get(position);
    	}

    	@Override
    	public int getCount() {
    		return fragment.titles.size();
    	}

    	@Override
    	public CharSequence getPageTitle(int position) {
    		return fragment.titles.get(position);
    	}
    }
}
