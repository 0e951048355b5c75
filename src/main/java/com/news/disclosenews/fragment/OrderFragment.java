/*
 * Shows a pull-to-refresh list of orders fetched from the server a page at a time by GetIndexTask.
 * The list restarts from page 1 on every onResume, on pull-down and on a REFRESORDER broadcast,
 * while pull-up asks for the current page and appends it. Tapping a row opens OrderDetailActivity
 * with that OrderInfo, and the search button opens SearchActivity. The last refresh time is kept
 * under the fixed key "title" in the "orderTime" preferences, the file NewsFragment also writes
 * its per-channel times to.
 */
package com.news.disclosenews.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.news.disclosenews.R;
import com.news.disclosenews.activity.OrderDetailActivity;
import com.news.disclosenews.activity.SearchActivity;
import com.news.disclosenews.adapter.OrderAdapter;
import com.news.disclosenews.basic.BaseFragment;
import com.news.disclosenews.molde.OrderInfo;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.AsyncLoader;
import com.news.disclosenews.utils.CommonUtils;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.ServiceRequest;
import com.news.disclosenews.utils.URLConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderFragment extends BaseFragment implements View.OnClickListener{
	private View view;
	
	private PullToRefreshListView listView;
	
	private ImageButton right;
	
	private OrderAdapter adapter;
	
	private TextView empty;
	
	/**
	 * Next page to request; onPostExecute advances it after any non-null result.
	 */
	private int page=1;
	
	private List<OrderInfo> orderInfos;
	
	private ILoadingLayout timeLayout;
	
	private SharedPreferences preferences;
	
	private RefreshReciver reciver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_order, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called here so getActivity() is available for the adapter and preferences that initData
		// sets up.
		initViewEvent();
	}
	
	@Override
	protected void initView() {
		listView=(PullToRefreshListView) view.findViewById(R.id.fragment_order_listview);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		right=(ImageButton) view.findViewById(R.id.order_right);
		empty=(TextView) view.findViewById(R.id.fragment_order_empty);
		timeLayout=listView.getLoadingLayoutProxy();
	}
	
	@Override
	protected void initData() {
		page=1;
		request=ServiceRequest.getInstance();
		parameterUtils=ParameterUtils.getInstance();
		adapter=new OrderAdapter(getActivity());
		listView.setAdapter(adapter);
		// The adapter gets the user as read at this moment.
		adapter.setUserInfo(parameterUtils.getUserInfo());
		
		preferences=getActivity().getSharedPreferences(
				"orderTime", Context.MODE_PRIVATE);
	}
	
	@Override
	protected void setEvent() {
		right.setOnClickListener(this);
		listView.setOnItemClickListener(listViewListener);
		listView.setOnRefreshListener(refreshListener);
	}

	public static OrderFragment newInstance() {
		return new OrderFragment();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.order_right:
			intent.setClass(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		reciver=new RefreshReciver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(URLConstant.REFRESORDER);
		getActivity().registerReceiver(reciver, filter);
		// Every resume reloads page 1, so returning from the detail or search screen shows a fresh
		// first page; the receiver registered just above is removed in onPause.
		page=1;
		new GetIndexTask(getActivity()).execute();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(reciver);
	}
	
	class GetIndexTask extends AsyncLoader<Object, Object, List<OrderInfo>>{

		public GetIndexTask(Activity context) {
			super(context);
			super.setShowProgress(false);
			// Set when the task is built, before the load, so the label shows the previous refresh
			// time.
			timeLayout.setLastUpdatedLabel(getOrderTime());
		}

		@Override
		protected List<OrderInfo> doInBackground(Object... params) {
			
			if (networkInfo) {
				Map<String, String> map=new HashMap<String, String>();
				map.put("m", "index");
				map.put("num", request.number);
				// As in NewsFragment, pageSize carries the page number: the second page sends "2".
				map.put("pageSize", page+"");
				// "0" is sent when no user is logged in
				String uid="0";
				UserInfo info=parameterUtils.getUserInfo();
				if (!TextUtils.isEmpty(info.getUserId())) {
					uid=info.getUserId();
				}
				map.put("uid", uid);
				return request.getOrder(map);
			}
			// Offline the task returns null, which onPostExecute treats as a load with no new
			// orders.
			return null;
		}

		@Override
		protected void onPostExecute(List<OrderInfo> result) {
			super.onPostExecute(result);
			listView.onRefreshComplete();
			if (orderInfos==null){
				orderInfos=new ArrayList<OrderInfo>();
			}
			// Page 1 clears the list and redraws before result is checked, so an offline or failed
			// first page leaves an empty list with the empty view shown.
			if (page==1) {
				orderInfos.clear();
				adapter.setValue(orderInfos);
				adapter.notifyDataSetChanged();
			}
			// Unlike NewsFragment, page advances on any non-null result, an empty one included:
			// page 2 returning no orders still moves page to 3.
			if (result!=null) {
				orderInfos.addAll(result);
				page++;
			}
			adapter.setValue(orderInfos);
			adapter.notifyDataSetChanged();
			if (orderInfos.size()==0) {
				listView.setEmptyView(empty);
			}
			// Written after every run, whatever the outcome.
			saveOrderTime();
		}
		
	}
	
	AdapterView.OnItemClickListener listViewListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent();
			intent.setClass(getActivity(), OrderDetailActivity.class);
			// position is offset by the pull-to-refresh header
			intent.putExtra("order", orderInfos.get(position-1));
			startActivity(intent);
		}
	};
	
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener=new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			page=1;
			new GetIndexTask(getActivity()).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetIndexTask(getActivity()).execute();
		}
	};
	
	private void saveOrderTime() {
		SharedPreferences.Editor editor=preferences.edit();
		editor.putLong("title", System.currentTimeMillis());
		editor.commit();
		editor.clear();
	}
	
	private String getOrderTime(){
		// Defaults to the current time when nothing has been saved yet.
		long time=preferences.getLong("title", System.currentTimeMillis());
		return "上次更新："+CommonUtils.refershTime(time);
	}
	
	class RefreshReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String ac=intent.getAction();
			// The constant comes first in equals, so a null action is simply ignored.
			if (URLConstant.REFRESORDER.equals(ac)) {
				page=1;
				new GetIndexTask(getActivity()).execute();
			}
		}
		
	}
}
