/*
 * Hosts two search tabs, articles at index 0 and media at index 1, each a SearchFragment that
 * receives the same keyword. initData builds the pager adapter and binds the indicator. The search
 * button and clearing the input both call searchInfo on both fragments. The soft keyboard is
 * hidden on a tab change, on a touch outside the focused EditText, and when the pagechage
 * broadcast arrives, which also opens the login screen. The receiver is registered only between
 * onResume and onPause.
 */
package com.news.disclosenews.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.news.disclosenews.R;
import com.news.disclosenews.adapter.SearchPagerAdapter;
import com.news.disclosenews.basic.BaseActivity;
import com.news.disclosenews.fragment.SearchFragment;
import com.news.disclosenews.molde.SearchFrag;
import com.news.disclosenews.utils.CommonUtils;
import com.news.disclosenews.utils.URLConstant;
import com.news.disclosenews.widget.CustomViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 搜索页面，包含文章和媒体两个搜索标签
 * 
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private CustomViewPager searchPager;
	private TabPageIndicator pageIndicator;
	private EditText editText;
	private Button searchButton;
	private SearchPagerAdapter searchPagerAdapter;
	private InputMethodManager imm;
	private Button back;
	private PageChange pageChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initViewEvent();
	}

	@Override
	protected void initView() {
		searchPager = (CustomViewPager) findViewById(R.id.search_pager);
		pageIndicator = (TabPageIndicator) findViewById(R.id.search_indicator);
		editText = (EditText) findViewById(R.id.search_input);
		searchButton = (Button) findViewById(R.id.search_button);
		back = (Button) findViewById(R.id.bcak);
	}

	@Override
	protected void initData() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		searchPagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
		// Order matters: onClick and the text watcher fetch fragments by index 0 and 1, so these
		// positions must stay articles first, then media.
		ArrayList<SearchFrag> list = new ArrayList<SearchFrag>(2);
		SearchFrag searchFrag = new SearchFrag();
		searchFrag.setTitle("文章");
		searchFrag.setFragment(SearchFragment.newInstace(0));// 文章搜索fragment
		list.add(searchFrag);
		searchFrag = new SearchFrag();
		searchFrag.setTitle("媒体");
		searchFrag.setFragment(SearchFragment.newInstace(1));// 媒体搜索fragment
		list.add(searchFrag);
		searchPagerAdapter.setValue(list);
		searchPager.setAdapter(searchPagerAdapter);
		pageIndicator.setViewPager(searchPager);
	}

	@Override
	protected void setEvent() {
		searchButton.setOnClickListener(this);
		back.setOnClickListener(this);
		// The listener is set on the indicator, which was bound to the pager in initData.
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// 当页面改变时隐藏输入键盘
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String keyword = arg0.toString();
				// A search runs here only when the box is cleared, and then both tabs get the
				// empty keyword. Typed text searches nothing until the button is pressed.
				if (TextUtils.isEmpty(keyword)) {// 当输入的关键字为空时，直接搜索
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					SearchFragment fragment = (SearchFragment) searchPagerAdapter.getItem(0);
					fragment.searchInfo(getActivity(), keyword);
					fragment = (SearchFragment) searchPagerAdapter.getItem(1);
					fragment.searchInfo(getActivity(), keyword);
				}
			}
		});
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
	public void onClick(View v) {
		if (v == searchButton) {
			// The button trims the keyword and refuses a blank one. The text watcher, by contrast,
			// passes the empty string through.
			String keyword = editText.getText().toString().trim();
			if (!TextUtils.isEmpty(keyword)) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				SearchFragment fragment = (SearchFragment) searchPagerAdapter.getItem(0);
				fragment.searchInfo(getActivity(), keyword);
				fragment = (SearchFragment) searchPagerAdapter.getItem(1);
				fragment.searchInfo(getActivity(), keyword);
			} else {
				CommonUtils.showToast(getContext(), "请输入搜索关键字!");
			}
		}
		if (v == back) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is registered on every resume and unregistered in onPause, so broadcasts
		// reach it only while this screen is resumed.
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

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and the event is always passed on, so the touch still
		// reaches its target after the keyboard is hidden.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its
	 * bounds. For example, a field at left 20 and top 100, 300 wide and 50 high, spans 20 to 320
	 * and 100 to 150. A touch at (200, 120) keeps the keyboard, and one at (200, 200) hides it.
	 * The comparisons are strict, so a touch exactly on an edge counts as outside. A null focus or
	 * a focused view that is not an EditText returns false.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	class PageChange extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The keyboard is hidden for any broadcast delivered here, but only the pagechage
			// action opens UserLoginActivity.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			String action = intent.getAction();
			if (action.equals(URLConstant.pagechage)) {
				Intent sintent = new Intent();
				sintent.setClass(getContext(), UserLoginActivity.class);
				startActivity(sintent);
			}
		}
	}
}
