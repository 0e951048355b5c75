/*
 * Runs the settings screen: a push-notification switch saved through ParameterUtils, links to the
 * contribute, feedback, about and app-download screens, and a logout entry. initData reads the
 * saved user once, and that copy decides whether logout is shown and supplies the uid and sid that
 * ExitTask sends. Logout clears the saved user, broadcasts userExit and finishes with RESULT_OK,
 * so a caller that started this screen for a result learns of it.
 */
package com.news.disclosenews.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.basic.BaseActivity;
import com.news.disclosenews.molde.ResultInfo;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.AsyncLoader;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.URLConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * @function：设置Activity
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private TextView info;
	private View infoButton;
	private View exit;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initViewEvent();
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.activity_title);
		info = (TextView) findViewById(R.id.setting_info);
		infoButton = findViewById(R.id.setting_info_button);
		exit = findViewById(R.id.setting_exit);
		title.setText(R.string.setting_activity);
	}

	@Override
	protected void initData() {
		showNotification();
		// Read once here, so a login or logout made elsewhere while this screen is open is not
		// seen until the screen is created again.
		userInfo = parameterUtils.getUserInfo();
		// Logout is offered only to a logged-in user, that is one with a saved user id.
		if (TextUtils.isEmpty(userInfo.getUserId())) {
			exit.setVisibility(View.GONE);
		} else {
			exit.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setEvent() {
		findViewById(R.id.activity_back).setOnClickListener(this);
		info.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		findViewById(R.id.setting_contribute_tv).setOnClickListener(this);
		findViewById(R.id.setting_feed_tv).setOnClickListener(this);
		findViewById(R.id.setting_about).setOnClickListener(this);
		findViewById(R.id.setting_app).setOnClickListener(this);
		exit.setOnClickListener(this);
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
		// One Intent serves every case that starts a screen, and each case sets only its own
		// target and extras.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		case R.id.setting_info:
		case R.id.setting_info_button:
			// 推送开关
			ParameterUtils.saveNotification(!ParameterUtils.getNotification());
			// Redraws the switch from the value just saved: a stored true is flipped to false, and
			// the button gets setting_off.
			showNotification();
			break;
		case R.id.setting_contribute_tv:
			intent.setClass(getContext(), ContributeActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_feed_tv:
			intent.setClass(getContext(), FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_about:
			// Any non-empty "use" turns ContributeActivity into the about page.
			intent.setClass(getContext(), ContributeActivity.class);
			intent.putExtra("use", "about");
			startActivity(intent);
			break;
		case R.id.setting_app:
			intent.setClass(getContext(), AppDownActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_exit:
			// The task shows its progress dialog with the given message until onPostExecute runs.
			new ExitTask(getActivity()).execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Chooses the switch drawable from the saved flag alone, so the same method draws the first
	 * state in initData.
	 */
	private void showNotification() {
		if (ParameterUtils.getNotification()) {
			infoButton.setBackgroundResource(R.drawable.setting_on);
		} else {
			infoButton.setBackgroundResource(R.drawable.setting_off);
		}
	}

	/**
	 * 退出登录
	 */
	class ExitTask extends AsyncLoader<Object, Object, ResultInfo> {

		public ExitTask(Activity context) {
			super(context, "正在退出......");
		}

		@Override
		protected ResultInfo doInBackground(Object... params) {
			// The request names the method logout and adds uid and sid from the copy read in
			// initData.
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "logout");
			map.put("uid", userInfo.getUserId());
			map.put("sid", userInfo.getSid());
			return request.exit(map);
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			// Dismisses the dialog opened by AsyncLoader.onPreExecute.
			super.onPostExecute(result);
			// The saved user is cleared whatever the server answers, so the user is logged out
			// on this device even when offline. An empty UserInfo removes every saved field.
			parameterUtils.saveUserInfo(new UserInfo());
			// Any receiver registered for userExit learns of the logout.
			sendBroadcast(new Intent(URLConstant.userExit));
			setResult(RESULT_OK);
			finish();
		}
	}
}
