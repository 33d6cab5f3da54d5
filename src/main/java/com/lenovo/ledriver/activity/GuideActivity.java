/*
 * Runs a three-page onboarding pager. It clears the "is_open_main_activity_key" preference and
 * marks the current page with a highlighted dot. The last page links to AboutDetailActivity and
 * has an experience button that records an analytics event and starts login through LoginHelper.
 * The LenovoID API is released in onDestroy.
 */
package com.lenovo.ledriver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.utils.LoginHelper;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.ledriver.utils.ScreenAdapter;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 *
 */

public class GuideActivity extends Activity implements OnPageChangeListener, View.OnClickListener {
    private static final String TAG = GuideActivity.class.getSimpleName();

    /**
     * The three inflated page views in display order; they are kept for the activity's lifetime
     * and reused by the adapter.
     */
    private List<View> pageViews;
    private View pageOne;
    private View pageTwo;
    private View pageThree;
    private Button experienceButton;
    private Button experienceButtonFirst;
    private TextView serverText;
    private ImageView dotOne, dotTwo, dotThree;
    private ViewPager guidePager;
    private LinearLayout serverLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.activity_guide, null);
        ScreenAdapter.adaptView(view);
        setContentView(view);
        // Stores false under this key every time the guide is created.
        PrefsUtils.putValue(this, "is_open_main_activity_key", false);
        initViews();
        setupPager();
    }

    private void initViews() {
        guidePager = (ViewPager) findViewById(R.id.vp_guide);
        dotOne = (ImageView) findViewById(R.id.iv_oval_1);
        dotTwo = (ImageView) findViewById(R.id.iv_oval_2);
        dotThree = (ImageView) findViewById(R.id.iv_oval_3);
        serverLayout = (LinearLayout) findViewById(R.id.ll_server);
        experienceButtonFirst = (Button) findViewById(R.id.btn_experence);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Pages one and two are inflated plainly; only page three and the root layout pass through
        // ScreenAdapter.adaptView.
        pageOne = inflater.inflate(R.layout.guide_layout_one, null);
        pageTwo = inflater.inflate(R.layout.guide_layout_two, null);
        pageThree = inflater.inflate(R.layout.guide_layout_three, null);
        ScreenAdapter.adaptView(pageThree);
        serverText = (TextView) pageThree.findViewById(R.id.tv_server);
        // The activity layout and page three both have a view with id btn_experence; this field is
        // the one on page three, which is why onClick compares views by reference.
        experienceButton = (Button) pageThree.findViewById(R.id.btn_experence);
        serverText.setOnClickListener(this);
        experienceButton.setOnClickListener(this);
    }

    private void setupPager() {
        pageViews = new ArrayList<View>();
        pageViews.add(pageOne);
        pageViews.add(pageTwo);
        pageViews.add(pageThree);
        // onPageSelected is not called for the first page shown, so the first dot is highlighted
        // here by hand.
        dotOne.setImageResource(R.drawable.oval2);
        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(pageViews);
        guidePager.setAdapter(guidePagerAdapter);
        guidePager.setOnPageChangeListener(this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // oval2 marks the current page and oval1 the others; for example, swiping to position 1
        // highlights only dotTwo. Positions other than 0 to 2 leave the dots unchanged.
        switch (position) {
            case 0:
                dotOne.setImageResource(R.drawable.oval2);
                dotTwo.setImageResource(R.drawable.oval1);
                dotThree.setImageResource(R.drawable.oval1);
                break;
            case 1:
                dotOne.setImageResource(R.drawable.oval1);
                dotTwo.setImageResource(R.drawable.oval2);
                dotThree.setImageResource(R.drawable.oval1);
                break;
            case 2:
                dotOne.setImageResource(R.drawable.oval1);
                dotTwo.setImageResource(R.drawable.oval1);
                dotThree.setImageResource(R.drawable.oval2);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        // Identity checks select the page-three widgets; clicks from other views do nothing.
        if (view == serverText) {
            startActivity(new Intent(this, AboutDetailActivity.class));
        } else if (view == experienceButton) {
            AnalyticsTracker.getInstance().trackEvent("Cloud_MainPage", "Click_Experience");
            // Login is started with the caller tag "GuideActivity"; what happens after login is
            // decided inside LoginHelper.
            LoginHelper loginHelper = LoginHelper.getInstance(this,
                    true, null, "GuideActivity");
            loginHelper.login();
        }
    }

    class GuidePagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public GuidePagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
       }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the LenovoID API when the guide is destroyed.
        LenovoIDApi.unInit(this);
    }

}
