/*
 * Shows one channel's news as a pull-to-refresh list, fetched page by page. getNewsTask picks the
 * source: favourites (mark 111) come from the local database, and other channels query the server
 * through AsyncHttpClient when the network is available, or read cached items otherwise. Every
 * result goes through showInfos, which replaces or extends the shared list, caches non-favourites
 * items, advances page and records the refresh time. UserLoginBroadcast, registered between
 * onResume and onPause, reloads mark-1 channels on login or logout, since their request and login
 * prompt depend on the user.
 */
package com.news.disclosenews.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.news.disclosenews.R;
import com.news.disclosenews.activity.NewsDetailActivity;
import com.news.disclosenews.adapter.NewsListAdapter;
import com.news.disclosenews.basic.BaseApplication;
import com.news.disclosenews.basic.BaseFragment;
import com.news.disclosenews.data.SqliteOperation;
import com.news.disclosenews.molde.Channel;
import com.news.disclosenews.molde.NewsInfo;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.CommonUtils;
import com.news.disclosenews.utils.JsonParas;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.ServiceRequest;
import com.news.disclosenews.utils.URLConstant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NewsFragment extends BaseFragment {

	private Channel channel;

	private View view;

	private PullToRefreshListView refreshListView;

	private NewsListAdapter listAdapter;

	private TextView empty;

	private LinearLayout needLayout;

	private TextView loginBtn;

	private JsonParas jsonParas;

	private URLConstant urlConstant;

	private AsyncHttpClient client;

	/**
	 * The number of the next page to fetch. For example, after pages 1 and 2 load, it is 3.
	 */
	private int page = 1;

	private List<NewsInfo> list;

	private ILoadingLayout timeLayout;

	private String time;

	private UserLoginBroadcast broadcast;

	private SharedPreferences preferences;

	private UserInfo userInfo;

	public static NewsFragment newInstance(Channel channel) {
		NewsFragment fragment = new NewsFragment();
		// The channel is set directly rather than through arguments, so onSaveInstanceState stores
		// it and onCreate and onActivityCreated restore it; a fragment recreated by the system
		// through the empty constructor would otherwise have a null channel at the first getMark.
		fragment.channel = channel;
		return fragment;
	}

	public NewsFragment() {
		// Seconds since the epoch, taken once; every server request from this instance sends the
		// same value, whatever the page.
		time = String.valueOf(System.currentTimeMillis() / 1000);
		client = new AsyncHttpClient();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search, container, false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (null != savedInstanceState) {
			channel = (Channel)savedInstanceState.getSerializable("channel");
		}
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (null != savedInstanceState) {
			channel = (Channel)savedInstanceState.getSerializable("channel");
		}
		
		// Run here rather than in onCreateView because initData needs getActivity() for the
		// adapter and preferences, and the channel has been restored by now.
		initViewEvent();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("channel", channel);
	}

	@Override
	protected void initView() {
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.search_listview);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		needLayout = (LinearLayout) view.findViewById(R.id.user_unlogin_layout);
		loginBtn = (TextView) view.findViewById(R.id.need_button);
		empty = (TextView)view.findViewById(R.id.no_empty);
		timeLayout = refreshListView.getLoadingLayoutProxy();
	}

	@Override
	protected void initData() {
		// Reset so a rebuilt view starts from page 1 and replaces, rather than extends, the list.
		page = 1;
		sqliteHelper = SqliteOperation.getInstance();
		dataHelper = SqliteOperation.getInstance();
		parameterUtils = ParameterUtils.getInstance();
		request = ServiceRequest.getInstance();
		urlConstant = URLConstant.getInstance();
		jsonParas = JsonParas.getInstance();
		listAdapter = new NewsListAdapter(getActivity());
		refreshListView.setAdapter(listAdapter);
		
		listAdapter.setChannel(channel);
		
		// The same "orderTime" file OrderFragment writes to; here the keys are channel catids,
		// there a fixed key.
		preferences = getActivity().getSharedPreferences("orderTime",
				Context.MODE_PRIVATE);

		getNewsTask();

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.need_button:
				Intent intent = new Intent();
				// Sends the URLConstant.pagechage broadcast; this fragment does not listen for
				// that action itself.
				intent.setAction(URLConstant.pagechage);
				getActivity().sendBroadcast(intent);
				break;

			default:
				break;
			}
		}
	};

	PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down restarts at page 1, which makes showInfos replace the list; pull-up keeps
			// page, so the next page is appended.
			page = 1;
			getNewsTask();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			getNewsTask();
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), NewsDetailActivity.class);
			// position is offset by the pull-to-refresh header
			intent.putExtra("info", list.get(position - 1));
			// Started from the fragment, so request code 2014 comes back to this fragment's
			// onActivityResult.
			startActivityForResult(intent, 2014);
		}
	};
	
	@Override
	protected void setEvent() {
		refreshListView.setOnItemClickListener(itemClickListener);
		refreshListView.setOnRefreshListener(onRefreshListener);
		loginBtn.setOnClickListener(clickListener);

	}

	@Override
	public void onResume() {
		super.onResume();
		showUser();
		// A new receiver each resume, removed in onPause, so login changes and refresh requests
		// are handled only while resumed; showUser runs first to catch a login or logout made
		// while paused.
		broadcast = new UserLoginBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(URLConstant.userExit);
		filter.addAction(URLConstant.userLogin);
		filter.addAction(URLConstant.REFRESHNEWS);
		getActivity().registerReceiver(broadcast, filter);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(broadcast);
	}

	private void showUser() {
		userInfo = parameterUtils.getUserInfo();
		// Only mark-1 channels depend on login: with a user id the list is shown, without one the
		// prompt appears with underlined login text and the list's visibility is left as it was.
		if (channel.getMark() == 1) {
			if (!TextUtils.isEmpty(userInfo.getUserId())) {
				needLayout.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
			} else {
				needLayout.setVisibility(View.VISIBLE);
				String str = getString(R.string.login);
				loginBtn.setText(Html.fromHtml("<u>" + str + "</u>"));
			}
		}
	}

	private String getCatid() {
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"channel", Context.MODE_PRIVATE);
		return preferences.getString("channel", "1");
	}

	private void saveNewsTime() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(channel.getCatid(), System.currentTimeMillis());
		editor.commit();
		editor.clear();
	}

	private String getNewsTime() {
		// With nothing saved for this catid the default is the current time, so a first load is
		// labelled as updated now.
		long time = preferences.getLong(channel.getCatid(),
				System.currentTimeMillis());
		return "上次更新：" + CommonUtils.refershTime(time);
	}

	private void getNewsTask() {
		empty.setVisibility(View.GONE);
		// The label shows the previous refresh time, read before showInfos overwrites it.
		timeLayout.setLastUpdatedLabel(getNewsTime());
		// For example, mark 111 reads favourites page 1 from the database, mark 0 online asks the
		// server, and mark 0 offline reads page 1 cached for the channel's catid.
		if (channel.getMark() == 111) {
			List<NewsInfo> list = sqliteHelper.getCollect(page);
			showInfos(list);
		} else {
			if (CommonUtils.isNetworkAvailable()) {
				getInfosFromNet();
			} else {
				List<NewsInfo> list = sqliteHelper.getNewsInfos(
						channel.getCatid(), page);
				showInfos(list);
			}
		}
	}

	private void getInfosFromNet() {
		RequestParams map = new RequestParams();
		// Logged out, a mark-1 channel asks getList for the catid saved by HomeFragment; logged
		// in, it asks getFeed with the uid. Mark 2 asks getRank and mark 0 getList for the
		// channel's own catid; any other mark sends only the shared parameters below.
		if (channel.getMark() == 1) {
			UserInfo userInfo = parameterUtils.getUserInfo();
			if (TextUtils.isEmpty(userInfo.getUserId())) {
				String catid = getCatid();
				map.put("m", "getList");
				map.put("catid", catid);
			} else {
				map.put("m", "getFeed");
				map.put("uid", userInfo.getUserId());
			}
		}
		if (channel.getMark() == 2) {
			map.put("m", "getRank");
			map.put("catid", channel.getCatid());
		}
		if (channel.getMark() == 0) {
			map.put("m", "getList");
			map.put("catid", channel.getCatid());
		}
		map.put("num", request.number);
		map.put("time", time);
		// pageSize carries the page number, not a size: the third page sends "3".
		map.put("pageSize", page + "");
		client.get(urlConstant.URL, map, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decoded with the platform's default charset.
				String json = new String(responseBody);
				Log.d("test", "---channel " + channel.getCatname());
				try {
					// getList gives null for text that is not a list, which ends the refresh with
					// the list unchanged; anything thrown while showing ends it with a message, as a
					// failed request does.
					List<NewsInfo> list = jsonParas.getList(json);
					showInfos(list);
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast(BaseApplication.getInstance(), "请重试");
					showInfos(null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The application's context: the answer may come after this page has left its
				// activity.
				CommonUtils.showToast(BaseApplication.getInstance(), "请重试");
				showInfos(null);
			}
		});

	}

	private void showInfos(List<NewsInfo> result) {
		Handler handler = new Handler();
		handler.postAtTime(new Runnable() {

			@Override
			public void run() {
				refreshListView.onRefreshComplete();
			}
		}, 1000);

		// Created on first use and kept for the fragment's life; the adapter is given this same
		// list each time.
		if (list == null) {
			list = new ArrayList<NewsInfo>();
		}

		// A null result, from a failed request or an exception, leaves list and page untouched and
		// only redraws.
		if (result != null) {
			// Page 1 replaces the list and later pages append to it; an empty page 1 empties it, so
			// nothing of an earlier load stays shown.
			if (page == 1) {
				list.clear();
			}
			// For example, page 1 with 10 items gives a list of 10 and page 2; a pull-up with 10
			// more gives 20 and page 3; a pull-up with none shows a toast and page stays 3.
			if (result.size() > 0) {
				if (channel.getMark() != 111) {
					// Items are written under the channel's catid, which the offline branch of
					// getNewsTask reads back page by page.
					for (NewsInfo in : result) {
						sqliteHelper.saveNewsInfo(in, channel.getCatid());
					}
				}
				// The page number advances only on a non-empty result, so an empty page is
				// requested again on the next pull.
				page++;
				list.addAll(result);
			} else {
				if (channel.getMark() != 111)
					CommonUtils.showToast(getActivity(), "没有更多数据");
			}
		}

		listAdapter.setValue(list);
		listAdapter.notifyDataSetChanged();

		// The empty view is attached only when the list ends up empty, with separate text for
		// favourites and news.
		if (list.size() == 0) {
			if (channel.getMark() != 111) {
				empty.setText("暂时没有资讯内容");
			} else {
				empty.setText("暂时没有收藏内容");
			}
			refreshListView.setEmptyView(empty);
		}
		// Recorded after every load, failed ones included, so the label reflects the last attempt.
		saveNewsTime();
	}

	class UserLoginBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String ac = intent.getAction();
			if (ac.equals(URLConstant.userLogin)
					|| ac.equals(URLConstant.userExit)) {
				// Only mark-1 channels reload: their request switches between getList and getFeed
				// with the login, so the list restarts at page 1.
				if (channel.getMark() == 1) {
					showUser();
					page = 1;
					getNewsTask();
				}
			}

			// REFRESHNEWS only redraws rows from the current list; nothing is fetched.
			if (ac.endsWith(URLConstant.REFRESHNEWS)) {
				listAdapter.notifyDataSetChanged();
			}
		}

	}

}
