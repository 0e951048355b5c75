/*
 * Shows a list of recommended apps that is empty at first and filled in by a background load.
 * initData attaches an empty ApplAdapter and starts GetAPPTask. When the task finishes with a
 * non-null list, it stores the list in appList and hands the same list to the adapter.
 * downListener reads a clicked view's tag as a row index into appList and opens that row's
 * download URL in an ACTION_VIEW activity.
 */
package com.news.disclosenews.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.adapter.ApplAdapter;
import com.news.disclosenews.basic.BaseActivity;
import com.news.disclosenews.molde.AppInfo;
import com.news.disclosenews.utils.AsyncLoader;

import java.util.List;

/**
 * @function：我推荐Activity
 */
public class AppDownActivity extends BaseActivity implements View.OnClickListener{
	
	ListView listView ;
	List<AppInfo> appList ;
	ApplAdapter adapter ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because the findViewById lookups in initView need it.
		setContentView(R.layout.activity_app);
		initViewEvent();
	}

	@Override
	protected void initView() {
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(R.string.setting_recommend);
		listView = (ListView) findViewById(R.id.app_list);
	}

	@Override
	protected void initData() {
		// The adapter starts with no rows, and GetAPPTask fills it after the request returns.
		adapter = new ApplAdapter(getContext());
		listView.setAdapter(adapter);
		new GetAPPTask(getActivity()).execute();
	}

	@Override
	protected void setEvent() {
		findViewById(R.id.bcak).setOnClickListener(this);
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
	
	public View.OnClickListener downListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag must hold the row index as text, so a tag of "2" selects appList.get(2).
			// appList is set only after a successful load.
			int position = Integer.parseInt(v.getTag().toString());
			Uri uri = Uri.parse(appList.get(position).getDownloadUrl()); 
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};
	
	/**
	 * @function：获取推荐应用列表
	 */
	class GetAPPTask extends AsyncLoader<Object, Object, List<AppInfo>> {

		public GetAPPTask(Activity context) {
			super(context);
		}

		@Override
		protected List<AppInfo> doInBackground(Object... params) {
			return request.getAppList();
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			super.onPostExecute(result);
			// A null result leaves the previous list and the adapter as they were.
			if(result!=null){
				appList = result;
				adapter.setValue(appList);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
