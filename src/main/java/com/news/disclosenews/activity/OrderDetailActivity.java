/*
 * Shows one followed account's profile and a paged list of its news, and lets the user subscribe
 * or unsubscribe. initData reads the OrderInfo passed in the intent, fills the header, sets the
 * button image from its status and starts GetDetailTask. Pull-to-refresh reruns the same task:
 * pull-down resets page first, pull-up keeps it. GetDetailTask and the refresh listener share
 * page, time and infos, so each load either replaces or extends the list the adapter shows.
 * OrderTask reads the status field and writes it back after a successful call, which keeps the
 * button image in step. userInfo, reloaded in onResume, decides whether a click needs a login
 * first.
 */
package com.news.disclosenews.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.news.disclosenews.R;
import com.news.disclosenews.adapter.NewsListAdapter;
import com.news.disclosenews.basic.BaseActivity;
import com.news.disclosenews.molde.NewsInfo;
import com.news.disclosenews.molde.OrderInfo;
import com.news.disclosenews.molde.ResultInfo;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.AsyncLoader;
import com.news.disclosenews.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订阅详情页面
 * 
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private TextView orderView;
	private TextView readView;
	private TextView wordView;
	private TextView des;
	private PullToRefreshListView refreshListView;
	private OrderInfo orderInfo;//订阅信息
	/**
	 * Next page to request, starting at 1. GetDetailTask advances it only after a non-empty
	 * result, and pull-down resets it to 1.
	 */
	private int page = 1;
	/**
	 * Request timestamp in whole seconds, fixed when the activity is created and sent unchanged
	 * with every page, including after a pull-down; e.g. 5000 ms gives "5".
	 */
	private String time = (System.currentTimeMillis() / 1000) + "";
	/**
	 * Accumulated items shown in the list. It stays null until the first load returns, and the
	 * item click listener indexes into it.
	 */
	private List<NewsInfo> infos;
	private NewsListAdapter listAdapter;//列表适配器
	private Button orderButton;
	/**
	 * Current user, reloaded in onResume so that a login made in UserLoginActivity is seen when
	 * this screen returns. onClick reads it.
	 */
	private UserInfo userInfo;
	private Button back;
	private ImageView icon;
	private TextView empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initViewEvent();
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.detail_title);
		orderView = (TextView) findViewById(R.id.detail_order);
		readView = (TextView) findViewById(R.id.detail_read);
		wordView = (TextView) findViewById(R.id.detail_word);
		des = (TextView) findViewById(R.id.detail_des);
		refreshListView = (PullToRefreshListView) findViewById(R.id.detail_listview);
		orderButton = (Button) findViewById(R.id.detail_order_button);
		back = (Button) findViewById(R.id.bcak);
		icon = (ImageView) findViewById(R.id.order_image);
		empty = (TextView) findViewById(R.id.order_empty);
	}

	@Override
	protected void initData() {
		// The intent must carry a serializable OrderInfo under "order"; every later step reads
		// this object.
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("order");
		listAdapter = new NewsListAdapter(getContext());
		refreshListView.setAdapter(listAdapter);
		title.setText(orderInfo.getAuthor());
		// Each stat line shows a gray label followed by the red number from OrderInfo, rendered
		// through Html.fromHtml.
		String htmlOrder = "<font color=\"#999999\">" + getString(R.string.detail_order) + " </font><font color=\"#cc3131\">" + orderInfo.getFansNum()
				+ "</font>";
		orderView.setText(Html.fromHtml(htmlOrder));
		String htmlRead = "<font color=\"#999999\">" + getString(R.string.detail_read) + " </font><font color=\"#cc3131\">" + orderInfo.getReadNum()
				+ "</font>";
		readView.setText(Html.fromHtml(htmlRead));
		String htmlWord = "<font color=\"#999999\">" + getString(R.string.detail_word) + " </font><font color=\"#cc3131\">" + orderInfo.getPostNum()
				+ "</font>";
		wordView.setText(Html.fromHtml(htmlWord));
		ImageLoader.getInstance().displayImage(orderInfo.getAvatar(), icon, options, new ImageListener());
		des.setText(orderInfo.getIntro());
		// Status "1" means already subscribed, so the button shows the unsubscribe image. Any
		// other value, null included, shows the subscribe image. OrderTask flips the same field
		// and image.
		if ("1".equals(orderInfo.getStatus())) {
			orderButton.setBackgroundResource(R.drawable.oredr_exit);
		} else {
			orderButton.setBackgroundResource(R.drawable.order);
		}
		// The first load runs with page still at 1.
		new GetDetailTask(getActivity()).execute();
	}

	@Override
	protected void setEvent() {
		orderButton.setOnClickListener(this);
		back.setOnClickListener(this);
		refreshListView.setOnRefreshListener(listener);
		refreshListView.setOnItemClickListener(itemClickListener);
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
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, not only at creation, so the login state is current after
		// coming back from the login screen.
		userInfo = parameterUtils.getUserInfo();
	}

	@Override
	public void onClick(View v) {
		if (v == orderButton) {// 订阅
			// An empty user id counts as logged out. The click then only offers the login dialog
			// and sends no request.
			if (TextUtils.isEmpty(userInfo.getUserId())) {// 未登录
				showLoginDialog();
			} else {//订阅或退订
				new OrderTask(getActivity()).execute();
			}
		}
		if (v == back) {
			finish();
		}
	}

	/**
	 * 显示登录对话框
	 */
	@SuppressLint("InflateParams")
	private void showLoginDialog() {
		AlertDialog.Builder builder = CommonUtils.resolveDialogTheme(getContext());
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.dialog_message, null);
		// The shared message layout is reused with its title hidden. Its login button opens
		// UserLoginActivity, and onResume picks up the new user when this screen returns.
		view.findViewById(R.id.dialog_title).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.dialog_message)).setText("请先登录再进行订阅!");
		builder.setView(view);
		builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(getContext(), UserLoginActivity.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), NewsDetailActivity.class);
			// Row positions are one ahead of infos, so row 1 opens infos.get(0).
			intent.putExtra("info", infos.get(position - 1));
			startActivity(intent);
		}
	};
	/**
	 * 列表刷新
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting page makes the next result replace the list instead of appending to it.
			page = 1;
			new GetDetailTask(getActivity()).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up keeps page, which already points past the last loaded page, so the result is
			// appended.
			new GetDetailTask(getActivity()).execute();
		}
	};

	/**
	 * 获取详情
	 * 
	 * 
	 */
	class GetDetailTask extends AsyncLoader<Object, Object, List<NewsInfo>> {

		public GetDetailTask(Activity context) {
			super(context, "正在获取内容......");
		}

		@Override
		protected List<NewsInfo> doInBackground(Object... arg0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "getFeedUid");
			map.put("uid", orderInfo.getUid());
			map.put("num", request.number);
			map.put("time", time);
			// The page number is sent under the "pageSize" key. num comes from the shared request
			// object, and time is the value fixed at creation.
			map.put("pageSize", page + "");
			return request.getList(map);
		}

		@Override
		protected void onPostExecute(List<NewsInfo> result) {
			super.onPostExecute(result);
			// Ends the refresh state first, whatever the result, so failed and empty loads also
			// stop it.
			refreshListView.onRefreshComplete();
			if (infos == null) {
				infos = new ArrayList<NewsInfo>();
			}
			// A null or empty result changes nothing: page is not advanced and the list is kept,
			// so a later pull-up asks for the same page again. Otherwise the old items are cleared
			// on page 1, then page goes up by one and the new items are appended. For example, a
			// pull-down that returns 10 items leaves infos with 10 items and page at 2.
			if (result != null && result.size() > 0) {
				if (page == 1) {
					infos.clear();
				}
				page++;
				infos.addAll(result);
				listAdapter.setValue(infos);
				listAdapter.notifyDataSetChanged();
			}
			// The empty view depends on the total kept, not on this result, so an empty pull-up
			// after earlier items keeps the list visible.
			if (infos.size() == 0) {
				empty.setVisibility(View.VISIBLE);
				refreshListView.setEmptyView(empty);
			} else {
				empty.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Rounds the avatar's corners once it has loaded; a null bitmap is set as it is.
	 */
	class ImageListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			Bitmap bitmap = loadedImage;
			if (loadedImage != null) {
				bitmap = CommonUtils.getRoundCornerImage(loadedImage);
			}
			((ImageView) view).setImageBitmap(bitmap);
		}
	}

	class OrderTask extends AsyncLoader<String, String, ResultInfo> {

		public OrderTask(Activity context) {
			super(context, "提交操作......");
		}

		@Override
		protected ResultInfo doInBackground(String... param) {
			Map<String, String> map = new HashMap<String, String>();
			// A status of "1" unsubscribes. Any other status subscribes, as the button shows. uid is
			// the current user and fuid is the followed account.
			if (!"1".equals(orderInfo.getStatus())) {
				map.put("m", "feed");
			} else {
				map.put("m", "unfeed");
			}
			map.put("uid", userInfo.getUserId());
			map.put("fuid", orderInfo.getUid());
			return request.order(map);
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			// Only code 1 counts as success. Then status and button image flip together, so the
			// next click sends the opposite method. Any other code, or null, leaves both
			// unchanged.
			if (result != null && result.getCode() == 1) {
				if (!"1".equals(orderInfo.getStatus())) {
					orderInfo.setStatus("1");
					CommonUtils.showToast(getContext(), "订阅成功");
					orderButton.setBackgroundResource(R.drawable.oredr_exit);
				} else {
					orderInfo.setStatus("0");
					CommonUtils.showToast(getContext(), "退订成功");
					orderButton.setBackgroundResource(R.drawable.order);
				}
			}
		}
	}
}
