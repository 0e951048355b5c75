/*
 * Lets a signed-in user change their nickname. The current nick comes from the stored user info,
 * and the entered text is first checked with the server. Only when that check returns code 0 is a
 * second request sent to set the nick. The two nested tasks run in sequence and share the
 * activity's newNick and userInfo fields. A successful update (code 1) writes the nick back to
 * local storage and finishes with RESULT_OK.
 */
package com.news.disclosenews.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.basic.BaseActivity;
import com.news.disclosenews.molde.ResultInfo;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.AsyncLoader;
import com.news.disclosenews.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class SetNickActivity extends BaseActivity implements View.OnClickListener{

	private TextView nickShow,title;
	private EditText input;
	private Button submit;
	private UserInfo userInfo;
	/**
	 * Holds the trimmed input captured on submit. Both background tasks read it later, so it must
	 * be set before CheckNickTask starts.
	 */
	private String newNick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_nick);
		initViewEvent();
	}
	
	@Override
	protected void initView() {
		nickShow=(TextView) findViewById(R.id.set_nick_text);
		input=(EditText) findViewById(R.id.set_nick_input);
		submit=(Button) findViewById(R.id.set_nick_submit);
		title=(TextView) findViewById(R.id.activity_title);
	}

	@Override
	protected void initData() {
		title.setText("设置昵称");
		userInfo=parameterUtils.getUserInfo();
		String nick=userInfo.getNick();
		// A stored nick that is the literal string "null" is shown as empty; only the label
		// changes, and userInfo keeps its value.
		if("null".equals(nick)){
			nick="";
		}
		nickShow.setText("原昵称:"+nick);
	}

	@Override
	protected void setEvent() {
		submit.setOnClickListener(this);
		findViewById(R.id.activity_back).setOnClickListener(this);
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
		if(v==submit){
			newNick=input.getText().toString().trim();
			// Rejects empty input and input equal to the stored nick, so an unchanged name never
			// reaches the server.
			if(TextUtils.isEmpty(newNick)||newNick.equals(userInfo.getNick())){
				CommonUtils.showToast(getContext(), "请输入新昵称");
			}else{
				new CheckNickTask(getActivity()).execute();
			}
		}
		// Checked separately from submit and by id, because the back view is not held in a field.
		if(v.getId()==R.id.activity_back){
			finish();
		}
	}
	
	class CheckNickTask extends AsyncLoader<String, Object, ResultInfo>{

		public CheckNickTask(Activity context) {
			super(context, "正在保存新昵称.....");
		}

		@Override
		protected ResultInfo doInBackground(String... params) {
			Map<String,String> map=new HashMap<String, String>();
			map.put("nn",newNick);
			return request.checkNick(map);
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			if(result!=null){
				// Code 0 lets the update go ahead; any other code is reported as a name already in
				// use. Chaining the update here means it starts only after the check succeeds.
				if(result.getCode()==0){
					new UpdateNickTask(getActivity()).execute();
				}else{
					CommonUtils.showToast(getContext(), "该昵称已被使用，请重新输入");
				}
			}else{
				CommonUtils.showToast(getContext(), "提交失败,稍后重试");
			}
		}
		
	}

	class UpdateNickTask extends AsyncLoader<String, Object, ResultInfo>{

		public UpdateNickTask(Activity context) {
			super(context, "正在保存新昵称.....");
		}

		@Override
		protected ResultInfo doInBackground(String... params) {
			Map<String,String> map=new HashMap<String, String>();
			// The session id identifies the user, and the nick comes from the shared newNick
			// field.
			map.put("sid", userInfo.getSid());
			map.put("nn",newNick);
			
			return request.setNick(map);
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			if(result!=null){
				CommonUtils.showToast(getContext(), result.getMessage());
				// Local info changes only on code 1, so a refusal leaves the saved nick as it was
				// while the server's message is still shown.
				if(result.getCode()==1){
					userInfo.setNick(newNick);
					parameterUtils.saveUserInfo(userInfo);
					setResult(RESULT_OK);
					finish();
				}
			}else{
				CommonUtils.showToast(getContext(), "提交失败,稍后重试");
			}
		}
		
	}
	
}
