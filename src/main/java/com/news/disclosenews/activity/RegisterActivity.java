/*
 * Starts phone registration. It validates the entered number and the terms checkbox, asks the
 * server whether the number is free, has the server send a code, then opens SetPwdActivity with
 * the number. The steps are chained: checkPhone launches CheckPhoneTask, whose success launches
 * SendAuthCodTask, whose success starts SetPwdActivity with request 1000. phoneNumber is captured
 * once in checkPhone and shared by both tasks. When SetPwdActivity returns RESULT_OK, this
 * activity hands RESULT_OK to its own caller and closes.
 */
package com.news.disclosenews.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.news.disclosenews.R;
import com.news.disclosenews.basic.BaseActivity;
import com.news.disclosenews.molde.ResultInfo;
import com.news.disclosenews.utils.AsyncLoader;
import com.news.disclosenews.utils.CommonUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	private TextView title;
	private ImageButton back;
	private Button registerSubmit;
	private EditText phone;
	/**
	 * The number as typed, untrimmed. It is set in checkPhone and used by both tasks.
	 */
	private String phoneNumber;
	private CheckBox checkBox;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViewEvent();
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.activity_title);
		back = (ImageButton) findViewById(R.id.activity_back);
		phone = (EditText) findViewById(R.id.register_phone);
		checkBox = (CheckBox) findViewById(R.id.register_view_check);
		registerSubmit = (Button) findViewById(R.id.register_submit);
		title.setText(R.string.regider);
		// The terms box starts checked, so the terms check fails only if the user unchecks it.
		checkBox.setChecked(true);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
		registerSubmit.setOnClickListener(this);
		// Tapping the terms text opens TiaoKuanActivity.
		findViewById(R.id.register_view_tiankaun).setOnClickListener(this);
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
		switch (v.getId()) {
		case R.id.register_view_tiankaun:
			startActivity(new Intent(getContext(), TiaoKuanActivity.class));
			break;
		case R.id.register_submit:
			checkPhone();
			break;
		case R.id.activity_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void checkPhone() {
		phoneNumber = phone.getText().toString();
		// Checks run in order and stop at the first failure: blank after trimming, then the format
		// check on the untrimmed text, then the terms box.
		if (TextUtils.isEmpty(phoneNumber.trim())) {
			Toast.makeText(getApplicationContext(), "电话号码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (!CommonUtils.isMobileNum(phoneNumber)) {
			Toast.makeText(getApplicationContext(), "电话号码格式不对",
					Toast.LENGTH_SHORT).show();
		} else if (!checkBox.isChecked()) {
			Toast.makeText(getApplicationContext(), "请接受服务条款",
					Toast.LENGTH_SHORT).show();
		} else {
			// The authing image marks a request in progress. Every path that ends the chain
			// restores get_code_selector.
			registerSubmit.setBackgroundResource(R.drawable.authing);
			new CheckPhoneTask(getActivity()).execute();
		}
	}
	
	/**
	 * 验证手机号码是否注册
	 *
	 */
	 class CheckPhoneTask extends AsyncLoader<Object, Object, ResultInfo> {
		 public CheckPhoneTask(Activity context) {
			 		super(context, "验证手机号......");
		}
		 @Override
		protected ResultInfo doInBackground(Object... paramArray) {
			return request.checkPhone(phoneNumber);
		}
		 @Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			// Code 0 is taken to mean the number is free, and the flow goes on to send the code.
			// Any other code shows the server message, and a null result only restores the button.
			if (result != null && result.getCode() == 0) {
				new SendAuthCodTask(getActivity()).execute();
			} else {
				if (result != null) {
					CommonUtils.showToast(getContext(), result.getMessage());
				}
				registerSubmit.setBackgroundResource(R.drawable.get_code_selector);
			}
		}
	 }
	/**
	 * 发送验证码异步
	 *
	 */
	 class SendAuthCodTask extends AsyncLoader<Object, Object, ResultInfo> {
		 public SendAuthCodTask(Activity context) {
			 		super(context, "正在发送验证码......");
		 }
		 @Override
		protected ResultInfo doInBackground(Object... paramArray) {
			 return request.sendAuthCode(phoneNumber);	
		}
		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			// The button is restored before the result is examined, so it is reset on null, on
			// failure and on success.
			registerSubmit.setBackgroundResource(R.drawable.get_code_selector);
			if (result != null) {
				CommonUtils.showToast(getContext(), result.getMessage());
				// Only code 1 opens SetPwdActivity, but the server message is shown for every
				// non-null result.
				if (result.getCode() == 1) {
					Intent intent = new Intent();
					intent.putExtra("phone", phoneNumber);
					intent.setClass(getContext(), SetPwdActivity.class);
					startActivityForResult(intent, 1000);
				}
			}
		}
	 }
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from request 1000 closes this screen. A cancel leaves the user here to
		// try again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1000:
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
		}

	}
}
