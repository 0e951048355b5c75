package com.news.disclosenews.molde;

import android.support.v4.app.Fragment;

/**
 * A page of the search screen: its tab title and fragment.
 */
public class SearchFrag {

	private String title;
	private Fragment fragment;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

}
