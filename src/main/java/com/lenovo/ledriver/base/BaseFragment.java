/*
 * Gives fragments a fixed order: onAttach keeps the context, onCreateView defers to createView
 * with only the inflater, and initData runs in onActivityCreated, when both the view and the host
 * activity exist. handleBackPressed is not an Android override, so it runs only when host code
 * passes key events to it. The accessors forward to getters of a MainActivity host.
 */
package com.lenovo.ledriver.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.ledriver.activity.MainActivity;

/**
 * Base of the app's fragments: onCreateView returns createView, initData runs once the view
 * exists; Back at the top level leaves the screen. The bar accessors hand out MainActivity's
 * normal bar, selection title and tool bar.
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whatever createView returns becomes the fragment's view; the container and the saved
        // state are not passed on.
        return createView(inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public abstract View createView(LayoutInflater inflater);

    public void initData() {
    }

    public boolean handleBackPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes the whole host activity, not just this fragment; returning true marks the
            // key as handled.
            getActivity().finish();
            return true;
        }
        // Any other key returns false, so the caller can handle it.
        return false;
    }

    /**
     * Every accessor casts getActivity to MainActivity: hosting in another activity throws
     * ClassCastException, and calling before attach or after detach gives null and then a
     * NullPointerException.
     */
    public RelativeLayout getHeaderLayout() {
        return ((MainActivity) getActivity()).getMainBtnLayout();
    }

    public LinearLayout getSearchLayout() {
        return ((MainActivity) getActivity()).getSelectTitleLayout();
    }

    /**
     * Each accessor forwards to a MainActivity getter whose name differs, for example
     * getContentLayout to getRgBtnLayout and getToolbarLayout to getRgBtnLinearLayout, so go by
     * the getter, not the accessor name.
     */
    public RelativeLayout getContentLayout() {
        return ((MainActivity) getActivity()).getRgBtnLayout();
    }

    public LinearLayout getToolbarLayout() {
        return ((MainActivity) getActivity()).getRgBtnLinearLayout();
    }

    public LinearLayout getFooterLayout() {
        return ((MainActivity) getActivity()).getDeleteTitleLayout();
    }

    /**
     * The three TextView accessors map, in order, to getCancelSelectText, getSelectAllText and
     * getSelectedText.
     */
    public TextView getTitleText() {
        return ((MainActivity) getActivity()).getCancelSelectText();
    }

    public TextView getSubtitleText() {
        return ((MainActivity) getActivity()).getSelectAllText();
    }

    public TextView getStatusText() {
        return ((MainActivity) getActivity()).getSelectedText();
    }

    public RelativeLayout getDrawerLayout() {
        return ((MainActivity) getActivity()).getDownloadLayout();
    }

    public RelativeLayout getMenuLayout() {
        return ((MainActivity) getActivity()).getShareLayout();
    }

    public RelativeLayout getBannerLayout() {
        return ((MainActivity) getActivity()).getDeleteLayout();
    }

    public RelativeLayout getOverlayLayout() {
        return ((MainActivity) getActivity()).getMoreLayout();
    }
}
