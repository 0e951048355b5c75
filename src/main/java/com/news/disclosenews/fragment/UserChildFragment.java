/*
 * Shows the signed-in user's subscriptions or saved favourites in a pull-to-refresh list.
 * Subscriptions (type 0) come from the server with method cache, and favourites (type 1) are read
 * page by page from the local SQLite store. GetUserHaveTask loads one page for the current type:
 * when the page counter is 1 the list is replaced, otherwise the page is appended, and the counter
 * advances after each non-null result. onResume, pull-down, the subscription callback and the
 * ADDORDER broadcast all reset the counter to 1 and reload, while pull-up loads the next page. The
 * receiver lives between onResume and onPause.
 */
package com.news.disclosenews.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.news.disclosenews.R;
import com.news.disclosenews.activity.NewsDetailActivity;
import com.news.disclosenews.activity.OrderDetailActivity;
import com.news.disclosenews.adapter.NewsListAdapter;
import com.news.disclosenews.adapter.OrderAdapter;
import com.news.disclosenews.basic.BaseFragment;
import com.news.disclosenews.data.SqliteOperation;
import com.news.disclosenews.molde.NewsInfo;
import com.news.disclosenews.molde.OrderInfo;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.AsyncLoader;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.ServiceRequest;
import com.news.disclosenews.utils.URLConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserChildFragment extends BaseFragment {
	private View view;
	private PullToRefreshListView listView;
	private int type;
	private OrderAdapter adapter;
	private List<OrderInfo> orderInfos;
	private List<NewsInfo> newsInfos;

	/**
	 * Next page to load for subscriptions and favourites respectively; a value of 1 means the next
	 * result replaces the list.
	 */
	private int orderPage = 1;
	private int favPage = 1;

	private NewsListAdapter listAdapter;

	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts only cause reloads while
	 * the fragment is resumed.
	 */
	private OrderChageBraodCastReciver chageBraodCastReciver;

	private TextView empty;// 没有相关信息

	private UserInfo userInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the search screen layout for its list and its empty-text view.
		view = inflater.inflate(R.layout.fragment_search, container, false);
		initViewEvent();
		return view;
	}

	@Override
	protected void initView() {
		listView = (PullToRefreshListView) view
				.findViewById(R.id.search_listview);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		empty = (TextView) view.findViewById(R.id.no_empty);
	}

	@Override
	protected void initData() {
		request = ServiceRequest.getInstance();
		parameterUtils = ParameterUtils.getInstance();
		sqliteHelper = SqliteOperation.getInstance();
		adapter = new OrderAdapter(getActivity());
		// The callback makes every subscription change reload this list.
		adapter.setOrderBack(back);
		listAdapter = new NewsListAdapter(getActivity());
		// Any type other than 0 gets the news adapter.
		if (type == 0) {
			listView.setAdapter(adapter);
		} else {
			listView.setAdapter(listAdapter);
		}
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

	@Override
	protected void setEvent() {
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(refreshListener);
		listAdapter.setRemoveListener(removeCollect);
	}

	/**
	 * Type is kept in a field rather than in arguments; onSaveInstanceState and onCreate preserve
	 * it across recreation.
	 */
	public static Fragment newInstace(int type) {
		UserChildFragment fragment = new UserChildFragment();
		fragment.type = type;
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new receiver is created on each resume to pair with the unregister in onPause.
		chageBraodCastReciver = new OrderChageBraodCastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(URLConstant.ADDORDER);
		getActivity().registerReceiver(chageBraodCastReciver, filter);

		userInfo = parameterUtils.getUserInfo();
		// Without a user id the lists are emptied and nothing is loaded; the null checks cover a
		// resume before any task has created the lists.
		if (TextUtils.isEmpty(userInfo.getUserId())) {
			if (orderInfos != null) {
				orderInfos.clear();
				adapter.setValue(orderInfos);
				adapter.notifyDataSetChanged();
			}
			if (newsInfos != null) {
				newsInfos.clear();
				listAdapter.setValue(newsInfos);
				listAdapter.notifyDataSetChanged();
			}
		} else {
			if (type == 0) {
				orderPage = 1;
			}
			if (type == 1) {
				favPage = 1;
			}
			// Reloads from page 1 every time the screen resumes, picking up changes made
			// elsewhere.
			new GetUserHaveTask(getActivity()).execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here stops broadcasts from reaching the fragment while it is paused.
		getActivity().unregisterReceiver(chageBraodCastReciver);
	}

	/**
	 * 取得订阅或收藏列表
	 */
	class GetUserHaveTask extends AsyncLoader<Object, Object, Object> {
		public GetUserHaveTask(Activity context) {
			super(context);
		}

		@Override
		protected Object doInBackground(Object... params) {
			Object object = null;
			Map<String, String> map = new HashMap<String, String>();
			if (type == 0) {
				// 订阅
				map.put("m", "cache");
				// The user id is read at request time, so it reflects any sign-in made since
				// onResume.
				map.put("uid", parameterUtils.getUserInfo().getUserId());
				map.put("pageSize", orderPage + "");
				map.put("num", request.number);
				object = request.getOrder(map);
			} else if (type == 1) {
				// 收藏
				object = sqliteHelper.getCollect(favPage);
			}
			return object;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The lists are created on the first completed load; until then onResume and
			// removeCollect skip them through their null checks.
			if (orderInfos == null) {
				orderInfos = new ArrayList<OrderInfo>();
			}
			if (newsInfos == null) {
				newsInfos = new ArrayList<NewsInfo>();
			}
			listView.onRefreshComplete();
			// A null result leaves the list and counter unchanged, though the empty message still
			// appears if the list is empty.
			if (result != null) {
				if (type == 0) {
					// Page 1 marks a reset load; for example, pull-down sets orderPage to 1, the
					// result replaces the list and orderPage becomes 2, then a pull-up appends
					// page 2.
					if (orderPage == 1) {
						orderInfos.clear();
					}
					orderPage++;
					orderInfos.addAll((List<OrderInfo>) result);
					adapter.setValue(orderInfos);
					adapter.notifyDataSetChanged();
				}
				if (type == 1) {
					if (favPage == 1) {
						newsInfos.clear();
					}
					favPage++;
					newsInfos.addAll((List<NewsInfo>) result);
					listAdapter.setValue(newsInfos);
					listAdapter.notifyDataSetChanged();
				}
			}
			if (type == 0 && orderInfos.size() == 0) {
				empty.setText("您还没有订阅内容");
				listView.setEmptyView(empty);
			}
			if (type == 1 && newsInfos.size() == 0) {
				empty.setText("您还没有收藏内容");
				listView.setEmptyView(empty);
			}
		}
	}

	/**
	 * Public reload from page 1; unlike onResume, it leaves the lists untouched when no user is
	 * signed in.
	 */
	public void getInfos() {
		userInfo = parameterUtils.getUserInfo();
		if (!TextUtils.isEmpty(userInfo.getUserId())) {
			if (type == 0) {
				orderPage = 1;
			}
			if (type == 1) {
				favPage = 1;
			}
			new GetUserHaveTask(getActivity()).execute();
		}
	}

	OrderAdapter.OrderCallBack back = new OrderAdapter.OrderCallBack() {
		/**
		 * 订阅操作的回调，重新加载列表
		 */
		@Override
		public void orderBack(int index, OrderInfo orderInfo) {
			// Notifies other screens through REFRESORDER before reloading this list from page 1.
			getActivity().sendBroadcast(new Intent(URLConstant.REFRESORDER));
			if (type == 0) {
				orderPage = 1;
			}
			if (type == 1) {
				favPage = 1;
			}
			new GetUserHaveTask(getActivity()).execute();
		}
	};
	/**
	 * 移除收藏列表
	 */
	NewsListAdapter.RemoveCollect removeCollect = new NewsListAdapter.RemoveCollect() {
		@Override
		public void removeInfo(NewsInfo info) {
			if (type == 1 && newsInfos != null) {
				// Only the favourites list is changed, and the item to remove is matched with
				// equals.
				newsInfos.remove(info);
				listAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * 点击条目跳转到详情
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent();
			if (type == 0) {
				intent.setClass(getActivity(), OrderDetailActivity.class);
				// Position is offset by one: the first row arrives as position 1 and maps to
				// element 0.
				intent.putExtra("order", orderInfos
						.get(position - 1));
			}
			if (type == 1) {
				intent.setClass(getActivity(), NewsDetailActivity.class);
				intent.putExtra("info", newsInfos
						.get(position - 1));
			}
			startActivity(intent);
		}
	};
	/**
	 * pull refresh操作
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (type == 0) {
				orderPage = 1;
			}
			if (type == 1) {
				favPage = 1;
			}
			new GetUserHaveTask(getActivity()).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up keeps the counter, fetching the page after the last one loaded and appending
			// it.
			new GetUserHaveTask(getActivity()).execute();
		}

	};

	class OrderChageBraodCastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// ADDORDER is the only registered action, and it triggers a reload from page 1.
			if (action.equals(URLConstant.ADDORDER)) {
				if (type == 0) {
					orderPage = 1;
				}
				if (type == 1) {
					favPage = 1;
				}
				new GetUserHaveTask(getActivity()).execute();
			}
		}

	}
}
