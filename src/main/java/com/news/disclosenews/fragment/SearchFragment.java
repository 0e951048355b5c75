/*
 * Runs a paged search and shows the results in a pull-to-refresh list. Type 0 matches news items
 * by title, and type 1 matches order items by author. initData binds the adapter for the type and
 * starts a search with empty text. searchInfo resets the page counter and list for a new text,
 * then each SearchTask sends the text and current page to ServiceRequest, appends any returned
 * items, advances the page and records the completion time in shared preferences. Pull gestures
 * rerun the last text for the next page, and tapping a row opens that item's detail screen.
 */
package com.news.disclosenews.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.news.disclosenews.R;
import com.news.disclosenews.activity.NewsDetailActivity;
import com.news.disclosenews.activity.OrderDetailActivity;
import com.news.disclosenews.adapter.NewsListAdapter;
import com.news.disclosenews.adapter.OrderAdapter;
import com.news.disclosenews.basic.BaseFragment;
import com.news.disclosenews.molde.NewsInfo;
import com.news.disclosenews.molde.OrderInfo;
import com.news.disclosenews.utils.AsyncLoader;
import com.news.disclosenews.utils.CommonUtils;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.ServiceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private PullToRefreshListView refreshListView;
	private NewsListAdapter listAdapter;
	private List<NewsInfo> newsList;
	private OrderAdapter orderAdapter;
	private List<OrderInfo> orderInfos;

	/**
	 * Set as the list's empty view when the active list has no entries after a search.
	 */
	private TextView empty;// 对不起，没有查询到相关数据
	/**
	 * 0 selects title search over news and 1 selects author search over orders; any other value
	 * binds no adapter and requests nothing.
	 */
	private int type;
	private String searthText;// 需要查询的内容
	/**
	 * Next page number to request, sent under the pageSize key and incremented only after a
	 * non-null result, so a failed load retries the same page.
	 */
	private int newsIndex = 1;
	private int orderIndex = 1;
	/**
	 * Seconds since the epoch, fixed when the fragment is created and sent unchanged with every
	 * title-search page.
	 */
	private String time = String.valueOf(System.currentTimeMillis() / 1000);
	private ILoadingLayout layout;// 下拉刷新的控制部件
	private SharedPreferences preferences;// 紀錄上次的查詢时间

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search, container, false);
		initViewEvent();
		return view;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initView() {
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.search_listview);
		// BOTH enables pull-down and pull-up, and the single OnRefreshListener set in setEvent
		// handles the two gestures the same way.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		empty = (TextView) view.findViewById(R.id.no_empty);
		layout = refreshListView.getLoadingLayoutProxy();
	}

	@Override
	protected void initData() {
		request = ServiceRequest.getInstance();
		parameterUtils = ParameterUtils.getInstance();
		listAdapter = new NewsListAdapter(getActivity());
		orderAdapter = new OrderAdapter(getActivity());
		// Holds the time of the last completed search for each type, under the keys title and
		// author.
		preferences = getActivity().getSharedPreferences("searchtime",
				Context.MODE_PRIVATE);
		// refreshListView is dereferenced here, so initView must already have run.
		if (type == 0) {
			refreshListView.setAdapter(listAdapter);
		}
		if (type == 1) {
			refreshListView.setAdapter(orderAdapter);
		}
		/**
		 * 进入此界面就直接查询
		 */
		newsIndex = 1;
		orderIndex = 1;
		// Searches straight away with empty text so the list is filled on entry.
		searchInfo(getActivity(), "");
	}

	@Override
	protected void setEvent() {
		refreshListView.setOnItemClickListener(itemClickListener);
		refreshListView.setOnRefreshListener(onRefreshListener);
	}

	/**
	 * Type is written straight to the field rather than to fragment arguments; onSaveInstanceState
	 * and onCreate carry it across recreation, and without them a recreated instance would fall
	 * back to type 0.
	 */
	public static Fragment newInstace(int type) {
		SearchFragment fragment = new SearchFragment();
		fragment.type = type;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}

	/**
	 * 具体查询方法
	 * 
	 * @param text 需要查询的内容
	 */
	public void searchInfo(Activity context, String text) {
		// Kept so that pull-to-refresh can request further pages for the same text.
		searthText = text;
		// Only the active type's counter and list are reset, so the new task's results replace the
		// previous search instead of extending it.
		if (type == 0) {
			newsIndex = 1;
			if (newsList != null) {
				newsList.clear();
			}
		}
		if (type == 1) {
			orderIndex = 1;
			if (orderInfos != null) {
				orderInfos.clear();
			}
		}
		new SearchTask(context).execute(text);
	}

	/**
	 * 查询操作
	 */
	public class SearchTask extends AsyncLoader<String, Object, Object> {
		public SearchTask(Activity context) {
			super(context, "正在查询......");
			// The blocking progress is shown only for a first page; for example, after page 1
			// loads the index is 2, so later pulls load behind the list's own indicator.
			if (type == 1 ? orderIndex == 1 : newsIndex == 1)
				setShowProgress(true);
			else
				setShowProgress(false);
			// The label shows the previously stored time, read here before onPostExecute saves the
			// new one.
			layout.setLastUpdatedLabel(getSearchTime());
		}

		@Override
		protected Object doInBackground(String... params) {
			Object object = null;
			Map<String, String> map = new HashMap<String, String>();
			if (type == 1) {
				// 作者搜索
				map.put("m", "search");
				map.put("author", params[0]);
				map.put("num", request.number);
				map.put("uid", parameterUtils.getUserInfo().getUserId());
				// The page number travels under the pageSize key, while the count per page comes
				// from request.number.
				map.put("pageSize", orderIndex + "");
				object = request.getOrder(map);
			} else if (type == 0) {
				// 标题搜索
				map.put("m", "getSearch");
				map.put("title", params[0]);
				map.put("time", time);
				map.put("pageSize", newsIndex + "");
				map.put("num", request.number);
				object = request.getList(map);
			}
			return object;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Ends the pull animation whether or not data arrived.
			refreshListView.onRefreshComplete();
			// The lists are created only when the first task finishes, so searchInfo has nothing
			// to clear before then.
			if (newsList == null) {
				newsList = new ArrayList<NewsInfo>();
			}
			if (orderInfos == null) {
				orderInfos = new ArrayList<OrderInfo>();
			}
			// A null result leaves both the list and the page index as they were.
			if (result != null) {
				if (type == 0) {
					newsIndex++;
					// The result is cast to the list type matching the request made in
					// doInBackground for this type.
					newsList.addAll((List<NewsInfo>) result);
					listAdapter.setValue(newsList);
					listAdapter.notifyDataSetChanged();
				}
				if (type == 1) {
					orderIndex++;
					orderInfos.addAll((List<OrderInfo>) result);
					orderAdapter.setValue(orderInfos);
					orderAdapter.notifyDataSetChanged();
				}
			}
			// When the list has no entries at all, the empty view shows the not-found message.
			if (type == 0 && newsList.size() == 0) {
				empty.setText("对不起，没有查询到相关数据");
				refreshListView.setEmptyView(empty);
			}
			if (type == 1 && orderInfos.size() == 0) {
				empty.setText("对不起，没有查询到相关数据");
				refreshListView.setEmptyView(empty);
			}
			// The time is saved even when the request returned nothing.
			saveSearchTime();
		}

	}

	/**
	 * 记录本次查询的时间
	 */
	private void saveSearchTime() {
		SharedPreferences.Editor editor = preferences.edit();
		if (type == 0) {
			editor.putLong("title", System.currentTimeMillis());
		}
		if (type == 1) {
			editor.putLong("author", System.currentTimeMillis());
		}
		editor.commit();
		editor.clear();
	}

	/**
	 * 取得上次的刷新时间
	 */
	private String getSearchTime() {
		// The current time is the fallback when no search has been recorded for this type.
		long time = 0;
		if (type == 0) {
			time = preferences.getLong("title", System.currentTimeMillis());
		}
		if (type == 1) {
			time = preferences.getLong("author", System.currentTimeMillis());
		}
		return "上次更新：" + CommonUtils.refershTime(time);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			// 跳转到详情
			Intent intent = new Intent();
			if (type == 0) {
				intent.setClass(getActivity(), NewsDetailActivity.class);
				// Row positions run one ahead of list indices: tapping the first row gives
				// position 1 and reads element 0.
				intent.putExtra("info", newsList
						.get(position - 1));
			}
			if (type == 1) {
				intent.setClass(getActivity(), OrderDetailActivity.class);
				intent.putExtra("order", orderInfos
						.get(position - 1));
			}
			startActivity(intent);
		}
	};

	PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Reuses the last search text and the current page index, so either pull direction
			// appends the next page to the list.
			new SearchTask(getActivity()).execute(searthText);
		}
	};
}
