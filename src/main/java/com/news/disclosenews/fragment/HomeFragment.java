/*
 * Builds the home screen: a tab strip over a ViewPager whose pages come from a channel list loaded
 * in the background. GetChannelTask takes the channels from the server when networkInfo is set and
 * from the local database otherwise. It replaces the stored channels with any non-empty result and
 * saves the catid of the channel named 推荐, which NewsFragment reads back for logged-out requests.
 * A favourites channel with mark 111 is then added, and the adapter and tab strip are refreshed.
 */
package com.news.disclosenews.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.news.disclosenews.R;
import com.news.disclosenews.activity.SearchActivity;
import com.news.disclosenews.activity.SettingActivity;
import com.news.disclosenews.adapter.HomeChildrenAdapter;
import com.news.disclosenews.basic.BaseApplication;
import com.news.disclosenews.basic.BaseFragment;
import com.news.disclosenews.data.SqliteOperation;
import com.news.disclosenews.molde.Channel;
import com.news.disclosenews.utils.AsyncLoader;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.ServiceRequest;
import com.viewpagerindicator.ChildTabIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;

	private ViewPager homeViewPage;

	private HomeChildrenAdapter adapter;

	private ChildTabIndicator tabPageIndicator;

	private ImageButton setting, right;

	ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is assigned before initViewEvent, because initView looks up every child view
		// inside it.
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		initViewEvent();
		return rootView;
	}

	@Override
	protected void initView() {
		homeViewPage = (ViewPager) rootView
				.findViewById(R.id.fragment_home_viewpage);
		tabPageIndicator = (ChildTabIndicator) rootView
				.findViewById(R.id.fragment_home_tabpage);
		right = (ImageButton) rootView.findViewById(R.id.home_right);
		setting = (ImageButton) rootView.findViewById(R.id.home_setting);
	}

	@Override
	protected void initData() {
		dataHelper = SqliteOperation.getInstance();
		parameterUtils = ParameterUtils.getInstance();
		request = ServiceRequest.getInstance();
		adapter = new HomeChildrenAdapter(getChildFragmentManager());
		homeViewPage.setAdapter(adapter);
		// The indicator is bound after the adapter is set; the adapter is still empty here, and
		// both are refreshed when GetChannelTask finishes.
		tabPageIndicator.setViewPager(homeViewPage);

		new GetChannelTask(getActivity()).execute();
	}

	@Override
	protected void setEvent() {
		right.setOnClickListener(this);
		setting.setOnClickListener(this);
		tabPageIndicator.setOnPageChangeListener(changeListener);
	}

	public static Fragment newInstance() {
		return new HomeFragment();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.home_setting:
			intent.setClass(getActivity(), SettingActivity.class);
			// Started through the activity, so request code 1998 arrives in the activity's
			// onActivityResult, not in this fragment's.
			getActivity().startActivityForResult(intent, 1998);
			break;
		case R.id.home_right:
			intent.setClass(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	class GetChannelTask extends AsyncLoader<Object, Object, List<Channel>> {

		public GetChannelTask(Activity context) {
			super(context, "读取数据中......");
		}

		@Override
		protected List<Channel> doInBackground(Object... params) {
			// Offline, the channels last saved by onPostExecute are returned instead.
			if (networkInfo) {
				return request.getChannel();
			}
			return dataHelper.getChannel();
		}

		@Override
		protected void onPostExecute(List<Channel> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				// Stored channels are deleted only when a non-empty list arrives, so an empty or
				// failed load keeps the previous copy for offline use.
				dataHelper.delChannel();
				for (Channel cha : result) {
					dataHelper.saveChannel(cha);
					// If several channels share this name, the catid of the last one is the one
					// kept.
					if (cha.getCatname().equals("推荐")) {
						saveChannal(cha.getCatid());
					}
				}
			}
			if (result == null) {
				result = new ArrayList<Channel>();
			}
			// the favourites tab is always appended last
			Channel cha = new Channel();
			cha.setCatid("");
			cha.setCatname("收藏");
			// Mark 111 is what NewsFragment tests to read saved favourites from the database
			// instead of the server, and to skip caching them.
			cha.setMark(111);
			// Added even when result is null or empty, so the pager has at least this one page.
			result.add(cha);
			adapter.setValue(result);
			adapter.notifyDataSetChanged();
			tabPageIndicator.notifyDataSetChanged();
		}

	}

	/**
	 * Writes the catid under key "channel" in the "channel" preferences; NewsFragment.getCatid
	 * reads it back, falling back to "1" when nothing has been saved.
	 */
	private void saveChannal(String tuiChannel) {
		// The application's context: the task may finish after this fragment has left its activity.
		SharedPreferences preferences = BaseApplication.getInstance().getSharedPreferences(
				"channel", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("channel", tuiChannel).commit();
	}

}
