package com.news.disclosenews.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.news.disclosenews.R;
import com.news.disclosenews.basic.BaseApplication;
import com.news.disclosenews.fragment.UserChildFragment;

/**
 * The me tab's two pages: my subscriptions (type 0) and my favourites (type 1).
 */
public class UserFragmentAdapter extends FragmentPagerAdapter {

	private static final int[] TITLES = { R.string.order_name, R.string.shoucan };

	public UserFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// The position is the UserChildFragment type: 0 subscriptions, 1 favourites.
		return UserChildFragment.newInstace(position);
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return BaseApplication.getInstance().getString(TITLES[position]);
	}

}
