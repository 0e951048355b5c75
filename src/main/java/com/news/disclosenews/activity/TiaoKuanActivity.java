/*
 * Shows the service terms: a fixed layout with a titled bar whose back button closes the screen,
 * and no data to load.
 */
package com.news.disclosenews.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.basic.BaseActivity;

/**
 * @function：服务条款，由注册页面打开
 */
public class TiaoKuanActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private ImageButton back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiaokuan);
		initViewEvent();
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.activity_title);
		back = (ImageButton) findViewById(R.id.activity_back);
		// The title view has the shared activity_title id, so each screen sets its own text in
		// initView.
		title.setText(R.string.service_order);
	}

	@Override
	protected void initData() {
		// The terms text comes with the layout, in a ScrollView.
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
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
		// Only back has this activity as its listener, so a click on any other view leaves the
		// screen open.
		if (v == back) {
			finish();
		}
	}
}
