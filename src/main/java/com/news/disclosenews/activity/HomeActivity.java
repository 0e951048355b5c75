package com.news.disclosenews.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.news.disclosenews.R;
import com.news.disclosenews.adapter.SearchPagerAdapter;
import com.news.disclosenews.basic.BaseActivity;
import com.news.disclosenews.fragment.HomeFragment;
import com.news.disclosenews.fragment.OrderFragment;
import com.news.disclosenews.fragment.UserFragment;
import com.news.disclosenews.molde.SearchFrag;
import com.news.disclosenews.utils.URLConstant;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 主页面，包含新闻、订阅和我的三个标签
 */
public class HomeActivity extends BaseActivity {

	/** Index of the me tab in the pager. */
	private static final int USER_PAGE = 2;

	private ViewPager viewPager;
	private TabPageIndicator pageIndicator;
	private SearchPagerAdapter pagerAdapter;
	private UserFragment userFragment;
	private PageChange pageChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViewEvent();
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
	}

	@Override
	protected void initData() {
		pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
		// The order matters: index 2 (USER_PAGE) is the me tab. R.java has no string for the
		// news and me titles, so those two are written here.
		ArrayList<SearchFrag> list = new ArrayList<SearchFrag>(3);
		SearchFrag frag = new SearchFrag();
		frag.setTitle("新闻");
		frag.setFragment(HomeFragment.newInstance());
		list.add(frag);
		frag = new SearchFrag();
		frag.setTitle(getString(R.string.order_name));
		frag.setFragment(OrderFragment.newInstance());
		list.add(frag);
		frag = new SearchFrag();
		frag.setTitle("我的");
		userFragment = UserFragment.newInstance();
		frag.setFragment(userFragment);
		list.add(frag);
		pagerAdapter.setValue(list);
		viewPager.setAdapter(pagerAdapter);
		pageIndicator.setViewPager(viewPager);
	}

	@Override
	protected void setEvent() {
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// HomeFragment starts the settings screen through this activity, so its result (1998)
		// lands here. The me tab is handed it as the result of the settings screen it starts
		// itself (2005), which shows the current login state. A me tab without a view builds
		// the current state when it is next shown.
		if (requestCode == 1998 && userFragment.getView() != null) {
			userFragment.onActivityResult(2005, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered while this screen is in front only; paired with onPause.
		pageChange = new PageChange();
		IntentFilter filter = new IntentFilter();
		filter.addAction(URLConstant.pagechage);
		registerReceiver(pageChange, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(pageChange);
	}

	/**
	 * The login links of the news and subscription tabs send pagechage; the me tab's login form
	 * answers it.
	 */
	class PageChange extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (URLConstant.pagechage.equals(intent.getAction())) {
				viewPager.setCurrentItem(USER_PAGE);
			}
		}
	}
}
