/*
 * Runs the launch splash screen, which hands off to HomeActivity after five seconds or when the
 * user taps. On a run that FileUtils.isFrist reports for the installed version, the author block
 * is hidden. On other runs, the screen shows the picture and author block saved by the previous
 * launch. In both cases GetTask fetches fresh StartInfo, saveStartInfo writes it to the "welcom"
 * preferences, and DownLoadAd passes its image URL to request.saveAd, so new content first appears
 * on the next launch. A launcher shortcut is requested once, and a "shortcut" flag in the "login"
 * preferences records that.
 */
package com.news.disclosenews.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.basic.BaseActivity;
import com.news.disclosenews.molde.OrderInfo;
import com.news.disclosenews.molde.StartInfo;
import com.news.disclosenews.utils.CommonUtils;
import com.news.disclosenews.utils.FileUtils;

public class WelcomeActivity extends BaseActivity {
	private ImageView imageView;
	private ImageView bottomImage;
	private TextView nameTextView;
	private TextView infoTextView;
	private RelativeLayout layout;
	/**
	 * Created during instantiation on the main thread, so it posts to the main looper; postDelayed
	 * and every removeCallbacks must use this same handler and the same runnable instance.
	 */
	private Handler mHandler = new Handler();
	private StartInfo startInfo;
	/**
	 * Result of FileUtils.isFrist for the current version; while true, startInfo stays null.
	 */
	private boolean isFrist;
	/**
	 * Only a starting value; initData overwrites it with CommonUtils.getVersionName before isFrist
	 * or the runnable read it.
	 */
	private String versionName = "2.0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initViewEvent();
	}

	@Override
	protected void initView() {
		imageView = (ImageView) findViewById(R.id.welcome_bg);
		bottomImage = (ImageView) findViewById(R.id.welcome_bottom);
		nameTextView = (TextView) findViewById(R.id.welcome_name);
		infoTextView = (TextView) findViewById(R.id.welcome_des);
		layout = (RelativeLayout) findViewById(R.id.welcome_layout);
	}

	/**
	 * Broadcasts the launcher's install-shortcut action and then sets the "shortcut" flag, whether
	 * or not any launcher acted on the broadcast.
	 */
	private void addShortcutToDesktop() {
		// 创建快捷方式的Intent
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutIntent.putExtra("duplicate", false);
		String shortPlot = getResources().getString(R.string.app_name);
		// 需要显示的名称
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortPlot);
		// 快捷图片
		Parcelable ico = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.ic_launcher);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ico);
		// getClass() makes the shortcut open this splash activity, marked as a MAIN/LAUNCHER
		// entry.
		Intent intent = new Intent(this, getClass());
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// 点击快捷方式的操作
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// 最后发送广播
		sendBroadcast(shortcutIntent);
		SharedPreferences preferences=getSharedPreferences("login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putBoolean("shortcut", true);
		editor.commit();
	}

	/**
	 * Returns false until addShortcutToDesktop has stored the flag, so the request is sent at most
	 * once per stored preferences.
	 */
	public boolean isShortcutInstalled(){
		SharedPreferences preferences=getSharedPreferences("login",
				Context.MODE_PRIVATE);
		boolean inStall=preferences.getBoolean("shortcut", false);
		return inStall;
	}
	
	@Override
	protected void initData() {
		// Timed exit to HomeActivity; both tap paths and onDestroy cancel it with removeCallbacks so
		// Home is not started twice, or after Back.
		mHandler.postDelayed(runnable, 5000);
		if(!isShortcutInstalled()){
			addShortcutToDesktop();
		}
		// Must run before isFrist, because both it and saveFristState in the runnable are keyed by
		// this version string.
		versionName=CommonUtils.getVersionName(getContext());
		isFrist = FileUtils.isFrist(versionName);
		if (isFrist) {
			layout.setVisibility(View.GONE);
		} else {
			// getInfo returns empty strings for keys never saved, so startInfo is non-null on this
			// branch even before any fetch has succeeded.
			startInfo = getInfo();
			String path = getLocal();
			// An empty "imagelocal" path skips decoding and leaves the layout's own background
			// image.
			if (!TextUtils.isEmpty(path)) {
				Bitmap bm=BitmapFactory.decodeFile(path,getOption());
				imageView.setImageBitmap(bm);
			}
			// The author block shows only when a previous fetch stored a non-empty author.
			if (!TextUtils.isEmpty(startInfo.getAuthor())) {
				layout.setVisibility(View.VISIBLE);
			} else {
				layout.setVisibility(View.GONE);
			}
			findViewById(R.id.welcome_line).setVisibility(View.GONE);
			findViewById(R.id.welcome_check).setVisibility(View.GONE);
			nameTextView.setVisibility(View.GONE);
			infoTextView.setVisibility(View.GONE);
		}
		// Runs on both branches, so even a first run stores content for the next launch.
		new GetTask().execute();
	}

	/**
	 * Decoding options for the cached splash picture: inJustDecodeBounds ends up false, so
	 * decodeFile returns pixels, in ARGB_8888 without dithering.
	 */
	private BitmapFactory.Options getOption(){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		opt.inSampleSize =0;
		opt.inJustDecodeBounds = false;
		opt.inDither = false; // Disable Dithering mode
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return opt;
	}
	@Override
	protected void setEvent() {
		imageView.setOnClickListener(clickListener);
		bottomImage.setOnClickListener(clickListener);
	}

	/**
	 * Shared by both images: the bottom image always goes straight to HomeActivity, and the main
	 * picture opens the author's detail once startInfo is loaded.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// On the first run startInfo is not loaded and no author is shown, so the picture opens
			// the main screen too.
			if (v == bottomImage || startInfo == null) {
				mHandler.removeCallbacks(runnable);
				Intent intent = new Intent();
				intent.setClass(getContext(), HomeActivity.class);
				startActivity(intent);
				finish();
			} else {
				mHandler.removeCallbacks(runnable);
				Intent intent = new Intent();
				intent.setClass(getContext(), HomeActivity.class);
				// HomeActivity is started before OrderDetailActivity, so it sits under the detail
				// screen.
				startActivity(intent);
				intent.setClass(getContext(), OrderDetailActivity.class);
				// Copies the cached author fields into the OrderInfo extra that
				// OrderDetailActivity receives; the status is not set.
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.setAuthor(startInfo.getAuthor());
				orderInfo.setAvatar(startInfo.getAvatar());
				orderInfo.setFansNum(startInfo.getFansNum());
				orderInfo.setIntro(startInfo.getIntro());
				orderInfo.setPostNum(startInfo.getPostNum());
				orderInfo.setReadNum(startInfo.getReadNum());
				orderInfo.setUid(startInfo.getUid());
				intent.putExtra("order", orderInfo);
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * Only this timed path calls saveFristState; the tap paths in clickListener go to HomeActivity
	 * without recording the version.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			FileUtils.saveFristState(versionName);
			startActivity(new Intent(getContext(), HomeActivity.class));
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving by Back before the timed exit must not open the main screen afterwards.
		mHandler.removeCallbacks(runnable);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	/**
	 * A null result, for example from a failed request, leaves the saved preferences unchanged and
	 * starts no download.
	 */
	class GetTask extends AsyncTask<Object, Object, StartInfo> {

		@Override
		protected StartInfo doInBackground(Object... params) {
			return request.getWelcome();
		}

		@Override
		protected void onPostExecute(StartInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				saveStartInfo(result);
				new DownLoadAd().execute(result.getImg());
			}
		}

	}

	/**
	 * Keeps request.saveAd off the main thread; the returned empty string is ignored.
	 */
	class DownLoadAd extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			request.saveAd(params[0]);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * The eight keys written here must match those read by getInfo, or the fields read back as
	 * empty strings.
	 */
	private void saveStartInfo(StartInfo info) {
		SharedPreferences preferences = getSharedPreferences("welcom",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("img", info.getImg());
		editor.putString("uid", info.getUid());
		editor.putString("avatar", info.getAvatar());
		editor.putString("author", info.getAuthor());
		editor.putString("intro", info.getIntro());
		editor.putString("postNum", info.getPostNum());
		editor.putString("readNum", info.getReadNum());
		editor.putString("fansNum", info.getFansNum());
		editor.commit();
		editor.clear();
	}

	private StartInfo getInfo() {
		SharedPreferences preferences = getSharedPreferences("welcom",
				Context.MODE_APPEND);
		StartInfo info = new StartInfo();
		info.setImg(preferences.getString("img", ""));
		info.setUid(preferences.getString("uid", ""));
		info.setAvatar(preferences.getString("avatar", ""));
		info.setAuthor(preferences.getString("author", ""));
		info.setIntro(preferences.getString("intro", ""));
		info.setPostNum(preferences.getString("postNum", ""));
		info.setReadNum(preferences.getString("readNum", ""));
		info.setFansNum(preferences.getString("fansNum", ""));
		return info;
	}
	
	/**
	 * Reads the "imagelocal" path from the "login" preferences, or "" when it was never stored.
	 */
	private String getLocal(){
		SharedPreferences preferences=getSharedPreferences("login",
				Context.MODE_PRIVATE);
		String img=preferences.getString("imagelocal", "");
		return img;
	}
}
