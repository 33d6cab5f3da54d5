package com.lenovo.ledriver.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Serves pages from the owner's lists; the count follows titles, so fragments must hold at least
 * as many entries.
 */
class LedriverFragment$MyAdapter extends FragmentPagerAdapter {
	final LedriverFragment fragment;

	public LedriverFragment$MyAdapter(final LedriverFragment fragment, FragmentManager fm) {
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
