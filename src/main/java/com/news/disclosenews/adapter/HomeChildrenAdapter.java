package com.news.disclosenews.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.news.disclosenews.fragment.NewsFragment;
import com.news.disclosenews.molde.Channel;

import java.util.List;

/**
 * One NewsFragment page per channel of the news tab, titled by the channel name. HomeFragment
 * gives it its child fragment manager and fills it once the channels arrive.
 */
public class HomeChildrenAdapter extends FragmentPagerAdapter {

	private List<Channel> channels;

	public HomeChildrenAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return NewsFragment.newInstance(channels.get(position));
	}

	@Override
	public int getCount() {
		// No pages until setValue is called.
		return channels == null ? 0 : channels.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return channels.get(position).getCatname();
	}

	/**
	 * Keeps the caller's list; the caller calls notifyDataSetChanged afterwards.
	 */
	public void setValue(List<Channel> channels) {
		this.channels = channels;
	}

}
