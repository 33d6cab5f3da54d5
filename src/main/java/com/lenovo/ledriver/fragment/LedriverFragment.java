package com.lenovo.ledriver.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.lenovo.ledriver.view.TabPageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts seven category pages in a non-swipeable pager; titles and fragments are parallel lists and
 * must stay in the same order and length.
 */
public class LedriverFragment extends BaseFragment {

    /**
     * Index i here must match titles index i and the analytics index in the page listener.
     */
    List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    List<String> titles = new ArrayList<String>();
    private MyViewPager viewPager;
    private LedriverFragment$MyAdapter adapter;
    TabPageIndicator tabIndicator;
    static  final  String TAG= LedriverFragment.class.getSimpleName();
    private FragmentManager childFragmentManager;
    /**
     * Receives back presses; null until initData runs, so back is not consumed before then.
     */
    BaseFragment currentFragment = null;
    /**
     * Static views are overwritten on every createView, so only the latest instance's views are
     * reachable.
     */
    public static LinearLayout titleLayout;
    public static ImageView headPortraitView;
    public static LinearLayout backLayout;
    public static TextView titleView;

    @Override
    public View createView(LayoutInflater inflater) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ledriver,null);
        viewPager = (MyViewPager) view.findViewById(R.id.viewPager);
        titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
        titleView = (TextView) view.findViewById(R.id.tv_ledriver_title);
        headPortraitView = (ImageView) view.findViewById(R.id.iv_headportrait);
        backLayout = (LinearLayout) view.findViewById(R.id.iv_back);
        tabIndicator = (TabPageIndicator) view.findViewById(R.id.tabPageIndicator);
        // Swiping is off, so pages change only through the tab indicator.
        viewPager.setNoScroll(true);
        Log.e(TAG, "initView --");
        return view;
    }


    @Override
    public boolean handleBackPressed(int keyCode, KeyEvent event) {
        // Delegates to the visible page; false lets the caller handle back itself.
        if (currentFragment!=null) {
            return currentFragment.handleBackPressed(keyCode, event);
        }
        return false;
    }

    @Override
    public void initData() {
        titles.add(ToastUtils.getString2(R.string.fragment_all));
        titles.add(ToastUtils.getString2(R.string.fragment_recent_upload));
        titles.add(ToastUtils.getString2(R.string.fragment_picture));
        titles.add(ToastUtils.getString2(R.string.fragment_document));
        titles.add(ToastUtils.getString2(R.string.fragment_video));
        titles.add(ToastUtils.getString2(R.string.fragment_music));
        titles.add(ToastUtils.getString2(R.string.fragment_other));

        // Pages come from a shared cache, so the same instances are reused across calls; calling
        // initData twice would append duplicates.
        fragments.add((BaseFragment) FragmentCache.getFragment("type_allcontent"));
        fragments.add((BaseFragment) FragmentCache.getFragment("type_recent"));
        fragments.add((BaseFragment) FragmentCache.getFragment("type_picture"));
        fragments.add((BaseFragment) FragmentCache.getFragment("type_document"));
        fragments.add((BaseFragment) FragmentCache.getFragment("type_video"));
        fragments.add((BaseFragment) FragmentCache.getFragment("type_music"));
        fragments.add((BaseFragment) FragmentCache.getFragment("type_other"));

        // Pages live under the child manager so they are scoped to this fragment.
        childFragmentManager = getChildFragmentManager();

        adapter = new LedriverFragment$MyAdapter(this, childFragmentManager);
        viewPager.setAdapter(adapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setCurrentItem(0);
        Log.e(TAG, "initData --");
        // The listener is not told about the initial page, so page 0 is set current and loaded by
        // hand here.
        currentFragment = fragments.get(0);
        viewPager.setOnPageChangeListener(new LedriverFragment$1(this));
        //进入首次调用 initData
        fragments.get(0).initData();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the support library's private child manager by reflection so a later attach
        // starts with a fresh one; a renamed field fails loudly with RuntimeException.
        try {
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
        // On becoming visible, the search keyword is copied into the device id.
        if (!hidden) { // 不隐藏时自己的逻辑代码
            Log.e(TAG, "onHiddenChanged !hidden path:" + Constant.getSearchKeyword());
            Constant.setDeviceId(Constant.getSearchKeyword());
        }
    }
}
