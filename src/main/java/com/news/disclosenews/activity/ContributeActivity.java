/*
 * Shows either the about text or the contribution instructions with a contact email. A non-empty
 * "use" extra selects about mode: the email view is hidden and the about text comes from a string
 * resource. Otherwise onResume fetches JSON with "tougao" and "email" keys when the network is up,
 * shows the values and caches them in the "location" preferences. Offline, or when that JSON can't
 * be read, the cached values are shown, as empty text when nothing was ever saved.
 */
package com.news.disclosenews.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.basic.BaseActivity;
import com.news.disclosenews.utils.AsyncLoader;
import com.news.disclosenews.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function：投稿Activity
 */
public class ContributeActivity extends BaseActivity implements View.OnClickListener {

	private TextView tougao ;
	private TextView email ;
	private TextView title ;
	private String useText ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contribute);
		initViewEvent();
	}
	
	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.title);
		tougao = (TextView) findViewById(R.id.contribute_describe);
		email = (TextView) findViewById(R.id.email);
	}

	@Override
	protected void initData() {
		useText =  getIntent().getStringExtra("use");
		// Any non-empty value switches to about mode. The value itself is not used.
		if(!TextUtils.isEmpty(useText)){
			email.setVisibility(View.GONE);
			title.setText(R.string.setting_about);
		}else {
			title.setText(R.string.setting_contribute);
		}
	}

	@Override
	protected void setEvent() {
		findViewById(R.id.bcak).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The content is set in onResume, so it is loaded again each time the screen returns to
		// the foreground.
		if(!TextUtils.isEmpty(useText)){
			// The eight leading spaces indent the first line of the paragraph.
			tougao.setText("        "+getResources().getString(R.string.about_message));
		}else {
			if(CommonUtils.isNetworkAvailable()){
				new GetTouGaoTask(getActivity()).execute();
			}else {
				getEmail();
			}
		}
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
		case R.id.bcak:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void saveEmail(String touGao,String emailText){
		SharedPreferences preferences = getSharedPreferences("location", Context.MODE_PRIVATE);
		preferences.edit().putString("tougao", touGao).putString("email", emailText).commit();
	}
	
	private void getEmail(){
		SharedPreferences preferences = getSharedPreferences("location", Context.MODE_PRIVATE);
		String touGao = preferences.getString("tougao", "");
		tougao.setText("        "+touGao);
		email.setText(preferences.getString("email", ""));
		// Linkify makes addresses tappable, and stripUnderlines runs afterwards so the link spans
		// already exist.
		Linkify.addLinks(email, Linkify.EMAIL_ADDRESSES);
		CommonUtils.stripUnderlines(email);
	}

	class GetTouGaoTask extends AsyncLoader<Object, Object, String>{

		public GetTouGaoTask(Activity context) {
			super(context);
		}

		@Override
		protected String doInBackground(Object... params) {
			return request.getTouGao();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty response leaves the views untouched and does not fall back to the
			// cache.
			if(!TextUtils.isEmpty(result)){
				try {
					JSONObject object = new JSONObject(result);
					// getString throws if either key is missing, so nothing is cached unless both are
					// present; the last saved copy is shown instead.
					String touGao = object.getString("tougao");
					String emailText = object.getString("email");
					tougao.setText("        "+touGao);
					email.setText(emailText);
					Linkify.addLinks(email, Linkify.EMAIL_ADDRESSES);
					CommonUtils.stripUnderlines(email);
					saveEmail(touGao, emailText);
				} catch (JSONException e) {
					e.printStackTrace();
					getEmail();
				}
			}
		}
	}
}
