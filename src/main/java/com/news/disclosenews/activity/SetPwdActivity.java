/*
 * Takes a phone number from the launching intent, runs a resend countdown, and lets the user enter
 * a code and a password twice. Once the local checks pass, it posts a request with the phone,
 * password and code. On code 1 it builds a fresh UserInfo, uses the returned data as a token to
 * fetch the user id, saves the result and finishes with RESULT_OK. The countdown Runnable and
 * handler are shared by initData, the resend button and onDestroy, and the time field holds the
 * countdown state.
 */
package com.news.disclosenews.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.news.disclosenews.R;
import com.news.disclosenews.basic.BaseActivity;
import com.news.disclosenews.molde.ResultInfo;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.AsyncLoader;
import com.news.disclosenews.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener{
	private TextView title;
	private ImageButton back;
	private TextView showPhone;
	private EditText authEdit,fristEdit,secondEdit;
	private Button sendAuth,submit;
	private String phone;
	/**
	 * Seconds left before resend is allowed. It is decremented before display, so a start of 60
	 * first shows 59.
	 */
	private int time=60;
	private Handler handler=new Handler();
	private UserInfo userInfo;
	/**
	 * Ticks once per second by reposting itself. At 0 it stops and re-enables the resend button;
	 * otherwise it keeps the button disabled. Starting from 60, the button unlocks after the first
	 * 500 ms delay plus 59 further one-second ticks.
	 */
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
			time--;
			sendAuth.setText(time+"后重新发送");
			if(time==0){
				handler.removeCallbacks(runnable);
				sendAuth.setText("重新发送");
				sendAuth.setEnabled(true);
			}else{
				sendAuth.setEnabled(false);
				handler.postDelayed(runnable, 1000);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pwd);
		initViewEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the Runnable does not touch views after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
	}
	
	
	@Override
	protected void initView() {
		title=(TextView)findViewById(R.id.activity_title);
		back=(ImageButton) findViewById(R.id.activity_back);
		showPhone=(TextView) findViewById(R.id.set_phone);
		title.setText(R.string.set_pwd);
		authEdit=(EditText) findViewById(R.id.input_auth_code);
		fristEdit=(EditText) findViewById(R.id.input_frist_pwd);
		secondEdit=(EditText) findViewById(R.id.input_second_pwd);
		sendAuth=(Button) findViewById(R.id.reset_auth_code);
		submit=(Button) findViewById(R.id.set_submit);
	}

	@Override
	protected void initData() {
		// The phone is shown here and later sent both for the code and as the account. The
		// countdown starts on entry, before any resend click.
		phone=getIntent().getStringExtra("phone");
		showPhone.setText(phone);
		handler.postDelayed(runnable, 500);
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
		sendAuth.setOnClickListener(this);
		submit.setOnClickListener(this);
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
		case R.id.reset_auth_code:
			// Sends a new code and restarts the countdown from 60.
			time=60;
			handler.postDelayed(runnable, 500);
			new SendAuthCodTask(getActivity()).execute();
			break;
		case R.id.set_submit:
			checkInfo();
			break;

		case R.id.activity_back:
			finish();
		    break;
		default:
			break;
		}
	}
	
	/**
	 * Validates in a fixed order and shows only the first failure. All fields are trimmed first,
	 * so "abc123 " and "abc123" count as equal, while "abc12" (5 characters) fails the length
	 * rule.
	 */
	private void checkInfo(){
		String auth=authEdit.getText().toString().trim();
		String pass=fristEdit.getText().toString().trim();
		String second=secondEdit.getText().toString().trim();
		if(TextUtils.isEmpty(auth)){
			Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(pass)){
			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(pass.length()<6){
			Toast.makeText(getApplicationContext(), "密码不能少于6位", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(second)||!pass.equals(second)){
			Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		}else{
			submit.setBackgroundResource(R.drawable.submiting);
			// Argument order matters, because RegisterTask reads params[0], params[1] and
			// params[2] as phone, password and code.
			new RegisterTask(getActivity()).execute(phone,pass,auth);
		}
	}

	class SendAuthCodTask extends AsyncLoader<Object, Object, ResultInfo>{

		public SendAuthCodTask(Activity context) {
			super(context, "正在发送验证码......");
		}

		@Override
		protected ResultInfo doInBackground(Object... params) {
			// Sends the phone taken from the intent; the result only produces a toast and does not
			// change the countdown.
			return request.sendAuthCode(phone);
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			submit.setBackgroundResource(R.drawable.set_sub_selector);
			if(result!=null){
				CommonUtils.showToast(getContext(), result.getMessage());
			}
		}
		
	}
	
	class RegisterTask extends AsyncLoader<String, String, ResultInfo>{

		public RegisterTask(Activity context) {
			super(context, "正在注册");
		}

		@Override
		protected ResultInfo doInBackground(String... params) {
			Map<String,String> map=new HashMap<String, String>();
			map.put("u", params[0]);
			map.put("k", params[1]);
			map.put("cert", params[2]);
			map.put("comefrom", "16");
			map.put("pf", "2");
			return request.registerInfo(map);
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			submit.setBackgroundResource(R.drawable.set_sub_selector);
			if(result!=null){
				CommonUtils.showToast(getContext(), result.getMessage());
				// Only code 1 goes on to login. The new UserInfo holds just the returned user name
				// as its nick until LoginTask adds the id.
				if(1==result.getCode()){
					userInfo=new UserInfo();
					userInfo.setNick(result.getUserName());
					// The returned data string becomes the token for the user-info request.
					new LoginTask(getActivity()).execute(result.getData());
				}
			}
		}

	}
	
	class LoginTask extends AsyncLoader<String, String, UserInfo>{

		public LoginTask(Activity context) {
			super(context, "正在登录");
		}

		@Override
		protected UserInfo doInBackground(String... params) {
			Map<String,String> postMap=new HashMap<String, String>();
			postMap.put("token",params[0]);
			return request.getUserInfo(postMap);
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if(result!=null){
				// Only the user id is copied from the fetched info into the object built after
				// registration. A null result leaves the activity open with no message.
				userInfo.setUserId(result.getUserId());
				parameterUtils.saveUserInfo(userInfo);
				setResult(RESULT_OK);
				finish();
			}
		}
		
	}
}
