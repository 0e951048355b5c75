/*
 * Shows one news item, received as a NewsInfo extra under "info", in a WebView, with a bottom bar
 * for commenting, opening the comment list, praising, collecting and sharing. initView finds the
 * views; initData then fills them from newsInfo, reads the praise flag and collect state, and
 * calls initShare and getCommentNumber. setEvent routes every click to onClick, which dispatches
 * to the share, collect, praise and comment-input helpers. The praise flag lives in the "news"
 * SharedPreferences keyed by the article's aid, collected items and posted comments go to
 * sqliteHelper, and network work runs in AsyncLoader tasks or the async HTTP client.
 */
package com.news.disclosenews.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.news.disclosenews.R;
import com.news.disclosenews.basic.BaseActivity;
import com.news.disclosenews.molde.CommentInfo;
import com.news.disclosenews.molde.NewsInfo;
import com.news.disclosenews.molde.ResultInfo;
import com.news.disclosenews.utils.AsyncLoader;
import com.news.disclosenews.utils.CommonUtils;
import com.news.disclosenews.utils.VoiceImpl;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 新闻详情的activity
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private TextView write;
	private TextView msgView;
	private TextView zanView;
	private ImageButton shareButton;
	private Button collectButton;
	/**
	 * Share service, built in initShare and reused by openshare and onActivityResult, so both need
	 * initShare to have run first.
	 */
	private UMSocialService mController;

	private Dialog dialog;
	private AnimationDrawable animation;
	/**
	 * Article shown by this screen. Set once in initData and read by nearly every handler below.
	 */
	private NewsInfo newsInfo;
	private InputMethodManager imm;
	/**
	 * One client for the whole activity, used only by getCommentNumber.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	private EditText pinglunEditText;
	private TextView fabuTextView;
	private TextView cancelTextView;
	private ImageView yuyinImageView;

	/**
	 * Comment input panel. onKeyDown checks whether it is visible to decide if a key press closes
	 * it.
	 */
	private RelativeLayout inputLayout;

	public RelativeLayout yuyinRelativeLayout;

	private ImageView volumImage;

	/**
	 * Created in initShare rather than initView, yet closeInputView calls stopVoice on it, so the
	 * input helpers rely on initShare having run.
	 */
	private VoiceImpl voiceImpl;
	private SocializeConfig config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		initViewEvent();
	}

	@Override
	protected void initView() {
		webView = (WebView) findViewById(R.id.detail_web);
		write = (TextView) findViewById(R.id.news_input);
		msgView = (TextView) findViewById(R.id.news_message_number);
		zanView = (TextView) findViewById(R.id.news_zan);
		shareButton = (ImageButton) findViewById(R.id.news_share);
		collectButton = (Button) findViewById(R.id.news_favrite);
		inputLayout = (RelativeLayout) findViewById(R.id.informationweb_pinglun_rela);

		pinglunEditText = (EditText) findViewById(R.id.informationweb_pinlun_edittext);
		yuyinRelativeLayout = (RelativeLayout) findViewById(R.id.yuyinpinglun_layout);
		cancelTextView = (TextView) findViewById(R.id.informationweb_pinglun_cancel);
		fabuTextView = (TextView) findViewById(R.id.informationweb_pinlun_fabu);
		yuyinImageView = (ImageView) findViewById(R.id.informationweb_pinlunyuyin_button);
		volumImage = (ImageView) findViewById(R.id.yuyinvolum_image);
		// The voice button starts hidden, and nothing in this class makes it visible again.
		yuyinImageView.setVisibility(View.GONE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initData() {
		// Link taps stay inside this WebView instead of opening another app.
		webView.setWebViewClient(new HelloWebViewClient());
		webView.setWebChromeClient(new ChromeClient());

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// A cached copy is used whenever one exists, even if stale; the network is hit only on a
		// cache miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// The launching intent must carry a NewsInfo under "info"; without it the next line throws
		// on null.
		newsInfo = (NewsInfo) getIntent().getSerializableExtra("info");

		if (!TextUtils.isEmpty(newsInfo.getUrl())) {
			webView.loadUrl(newsInfo.getUrl());
		}
		zanView.setText(newsInfo.getSharetimes());
		msgView.setText(newsInfo.getCommentNum());

		// If this article was already praised on this device, the count is shown one higher and
		// highlighted. Example: sharetimes "12" shows "13". A non-numeric count is left as raw
		// text but still highlighted.
		if (getState()) {
			zanView.setSelected(true);
			zanView.setTextColor(getResources().getColor(R.color.red_title_bg));
			try {
				int num = Integer.parseInt(newsInfo.getSharetimes());
				zanView.setText((num + 1) + "");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The collect button's selected state mirrors whether the local database already holds
		// this article.
		boolean has = sqliteHelper.checkCollect(newsInfo);
		if (has) {
			collectButton.setSelected(true);
		}

		// initShare also creates voiceImpl and imm, which the input panel methods need.
		initShare();
		getCommentNumber();
	}

	private void initShare() {
		// Gets the share service for the "com.news.share" descriptor and trims its platform list.
		mController = UMServiceFactory.getUMSocialService("com.news.share",
				RequestType.SOCIAL);
		config = mController.getConfig();
		// QZone is removed from the share panel even though a QZone SSO handler is registered a
		// few lines below.
		config.removePlatform(SHARE_MEDIA.RENREN);
		config.removePlatform(SHARE_MEDIA.DOUBAN);
		config.removePlatform(SHARE_MEDIA.QZONE);
		config.removePlatform(SHARE_MEDIA.EMAIL);
		config.removePlatform(SHARE_MEDIA.SMS);

		config.setDefaultShareLocation(false);
		config.setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT,
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);

		// 添加新浪SSO授权
		config.setSsoHandler(new SinaSsoHandler());
		// 添加QQ、QQ空间SSO授权
		config.setSsoHandler(new QZoneSsoHandler(getActivity(), QZONE, QZONEKEY));
		// 添加腾讯微博SSO授权
		config.setSsoHandler(new TencentWBSsoHandler());
		// Voice input writes into the comment box and drives the volume image.
		voiceImpl = new VoiceImpl(getApplicationContext(), pinglunEditText,
				volumImage);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void setEvent() {
		shareButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		write.setOnClickListener(this);
		msgView.setOnClickListener(this);
		zanView.setOnClickListener(this);

		fabuTextView.setOnClickListener(this);
		cancelTextView.setOnClickListener(this);
		yuyinImageView.setOnClickListener(this);
		collectButton.setOnClickListener(this);

		findViewById(R.id.news_back).setOnClickListener(this);
		// Any touch on the page closes the comment panel. Returning false lets the WebView still
		// scroll and follow links.
		webView.setOnTouchListener(onTouchListener);

	}

	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			closeInputView();
			return false;
		}
	};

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
		// The first three checks compare view identity. Those views' ids are not in the switch, so
		// they fall through to its default branch.
		if (v == fabuTextView) {
			sendComment();
		}

		if (v == cancelTextView || v == webView) {
			closeInputView();
		}
		if (v == yuyinImageView) {
			showVoiceInput();
		}
		switch (v.getId()) {
		case R.id.news_back:
			finish();
			break;
		case R.id.news_share:
			openshare();
			break;
		case R.id.news_favrite:
			saveCollent();
			break;
		case R.id.news_input:
			showInputView();
			break;
		case R.id.news_message_number:
			// Opens the comment list with the article's comment URL, title and aid.
			Intent intent = new Intent();
			intent.setClass(getContext(), CommentListActivity.class);
			intent.putExtra("docurl", newsInfo.getCommentUrl());
			intent.putExtra("docTitle", newsInfo.getTitle());
			intent.putExtra("newsId", newsInfo.getAid());
			startActivity(intent);
			break;
		case R.id.news_zan:
			// Praise works once per article per device. The first press saves the flag, bumps the
			// shown count and posts it to the server. Later presses only show a toast, because
			// getState now returns true.
			if (getState()) {
				CommonUtils.showToast(getContext(), "已经赞过了");
			} else {
				savePraiseState();
				try {
					int num = Integer.parseInt(newsInfo.getSharetimes());
					zanView.setText((num + 1) + "");
					zanView.setSelected(true);
					zanView.setTextColor(getResources().getColor(
							R.color.red_title_bg));
				} catch (Exception e) {
					e.printStackTrace();
				}
				new PutPraiseTask(getActivity())
						.execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles the article in the local collection and flips the button's selected state to match.
	 */
	private void saveCollent() {
		boolean has = sqliteHelper.checkCollect(newsInfo);
		if (has) {
			sqliteHelper.delCollect(newsInfo);
			collectButton.setSelected(false);
		} else {
			sqliteHelper.saveCollect(newsInfo);
			collectButton.setSelected(true);
		}
	}

	/**
	 * Builds share content for the default panel and Tencent Weibo, WeChat and WeChat Circle, then
	 * opens the share panel. The text is the title in corner brackets followed by the share URL.
	 * Example: title "A", URL "u" gives "「A」u". Each target uses the image from getImgNum1 when
	 * getImgNum is above zero, else the launcher icon.
	 */
	private void openshare() {
		if (null != newsInfo) {
			String url = newsInfo.getShareUrl();
			String title = "「" + newsInfo.getTitle() + "」" + url;
			mController.setShareContent(title);

			// 设置分享图片
			if (newsInfo.getImgNum() > 0) {
				UMImage localImage = new UMImage(getContext(),
						newsInfo.getImgNum1());
				mController.setShareImage(localImage);
			} else {
				mController.setShareImage(new UMImage(getContext(),
						R.drawable.ic_launcher));
			}

			TencentWbShareContent tencentContent = new TencentWbShareContent();
			tencentContent.setShareContent(title);

			if (newsInfo.getImgNum() > 0) {
				UMImage localImage = new UMImage(getContext(),
						newsInfo.getImgNum1());
				tencentContent
						.setShareImage(localImage);
			} else {
				tencentContent.setShareImage(new UMImage(getContext(),
						R.drawable.ic_launcher));
			}

			mController.setShareMedia(tencentContent);

			// 添加微信
			UMWXHandler wxHandler = new UMWXHandler(getActivity(), APPID);
			wxHandler.addToSocialSDK();

			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(newsInfo.getSunmary());
			weixinContent.setTitle(newsInfo.getTitle());
			weixinContent.setTargetUrl(url);
			if (newsInfo.getImgNum() > 0) {
				UMImage localImage = new UMImage(getContext(),
						newsInfo.getImgNum1());
				weixinContent.setShareImage(localImage);
			} else {
				weixinContent.setShareImage(new UMImage(getContext(),
						R.drawable.ic_launcher));
			}

			mController.setShareMedia(weixinContent);

			// 添加朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), APPID);
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			// 设置朋友圈分享的内容
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(newsInfo.getSunmary());
			circleMedia.setTitle(newsInfo.getTitle());

			if (newsInfo.getImgNum() > 0) {
				UMImage localImage = new UMImage(getContext(),
						newsInfo.getImgNum1());
				circleMedia.setShareImage(localImage);
			} else {
				circleMedia.setShareImage(new UMImage(getContext(),
						R.drawable.ic_launcher));
			}

			circleMedia.setTargetUrl(url);
			mController.setShareMedia(circleMedia);
			// The second argument is false, so the panel opens without forcing a login first.
			mController.openShare(getActivity(), false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (inputLayout.getVisibility() == View.VISIBLE) {
			closeInputView();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@SuppressLint("CommitPrefEdits")
	private void savePraiseState() {
		SharedPreferences preferences = getSharedPreferences("news",
				MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(newsInfo.getAid(), true);
		edit.commit();
		edit.clear();
	}

	/**
	 * Returns false for any article never praised on this device.
	 */
	private boolean getState() {
		SharedPreferences preferences = getSharedPreferences("news",
				MODE_PRIVATE);
		return preferences.getBoolean(newsInfo.getAid(), false);
	}

	/**
	 * Shows a loading dialog the first time progress is below 100 and dismisses it at 100. The
	 * dialog is created and shown only once, so later page loads reuse it without showing it
	 * again.
	 */
	class ChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress == 100) {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
			} else {
				if (null == dialog) {
					initDialog();
				}
			}
		}
	}

	@SuppressLint("InflateParams")
	public void initDialog() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.down_dialog, null);
		ImageView img = (ImageView) view.findViewById(R.id.dialog_toast_img);
		img.setBackgroundResource(R.anim.progress_round);
		dialog = new Dialog(getContext(), R.style.selectorDialog);
		dialog.setContentView(view);
		animation = (AnimationDrawable) img.getBackground();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				if (!animation.isRunning()) {
					animation.start();
				}
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (animation.isRunning()) {
					animation.stop();
				}

			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	private void showVoiceInput() {
		// Switches from typing to voice. The text box loses focus and the keyboard is hidden
		// before the voice panel appears.
		pinglunEditText.setFocusable(false);
		pinglunEditText.setFocusableInTouchMode(false);
		imm.hideSoftInputFromWindow(pinglunEditText.getWindowToken(), 0);
		yuyinRelativeLayout.setVisibility(View.VISIBLE);
		voiceImpl.showIatInvisble();
	}

	/**
	 * Opens the text panel, gives the box focus and toggles the soft keyboard. The voice panel is
	 * hidden so only one input mode is visible.
	 */
	private void showInputView() {
		inputLayout.setVisibility(View.VISIBLE);
		pinglunEditText.setVisibility(View.VISIBLE);
		pinglunEditText.setFocusable(true);
		pinglunEditText.setFocusableInTouchMode(true);
		pinglunEditText.requestFocus();
		yuyinRelativeLayout.setVisibility(View.GONE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Closing always discards unsent text, hides the keyboard and stops any voice capture.
	 */
	private void closeInputView() {
		inputLayout.setVisibility(View.GONE);
		pinglunEditText.setFocusable(false);
		pinglunEditText.setFocusableInTouchMode(false);
		pinglunEditText.setText("");
		imm.hideSoftInputFromWindow(pinglunEditText.getWindowToken(), 0);
		voiceImpl.stopVoice();
	}

	/**
	 * Blank or whitespace-only text is rejected, and so is text of 200 characters or more.
	 * Example: 199 characters are posted, 200 are refused.
	 */
	private void sendComment() {

		String contents = pinglunEditText.getText().toString();
		if (null == contents || contents.trim().equals("")) {
			CommonUtils.showToast(getContext(), "不能发布空评论");
			return;
		}
		if (contents.length() >= 200) {
			CommonUtils.showToast(getContext(), "评论太长不能发布");
			return;
		}
		// The literal "id" is sent as the quoteId, followed by the comment text.
		new UpdateTask(getActivity()).execute(
				"id", contents);
	}

	/**
	 * Posts a comment in the background. A result of 1 counts as success; any other value asks the
	 * user to retry.
	 */
	class UpdateTask extends AsyncLoader<String, Object, Integer> {

		public UpdateTask(Activity context) {
			super(context, "上传评论中");
		}

		@Override
		protected Integer doInBackground(String... params) {
			Map<String, String> postMap = new HashMap<String, String>();
			postMap.put("quoteId", params[0]);
			postMap.put("docName", newsInfo.getTitle());
			postMap.put("content", params[1]);
			postMap.put("docUrl", newsInfo.getCommentUrl());
			postMap.put("rt", "sj");
			// Sends the article title and comment URL with the text, plus a fixed "rt" value.
			return request.updateComment(postMap);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (1 == result) {
				CommonUtils.showToast(getContext(), "评论发表成功");
				// saveCommnent reads the text box, so it must run before the box is cleared on the
				// next line.
				saveCommnent();
				pinglunEditText.setText("");
				closeInputView();
			} else {
				CommonUtils.showToast(getContext(), "请重试");
			}
		}
	}

	/**
	 * Keeps a local copy of the posted comment under the article's aid. The date is in
	 * milliseconds and the id in whole seconds. Example: currentTimeMillis 12345678 gives date
	 * "12345678" and id "12345".
	 */
	private void saveCommnent() {
		CommentInfo commentInfo = new CommentInfo();
		commentInfo.setComment_contents(pinglunEditText.getText().toString());
		commentInfo.setComment_date(System.currentTimeMillis() + "");
		commentInfo.setIp_from("客户端");
		commentInfo.setUname("用户");
		commentInfo.setUptimes(0 + "");
		commentInfo.setUserFace("");
		commentInfo.setComment_id(System.currentTimeMillis() / 1000 + "");
		sqliteHelper.saveComment(commentInfo, newsInfo.getAid());
	}

	@Override
	public void finish() {
		this.setResult(RESULT_OK);
		super.finish();
	}

	/**
	 * 获取当前文章的评论数
	 */
	private void getCommentNumber() {

		// Asks the server for the current comment count. The count from newsInfo stays on screen
		// unless the reply has status true and non-empty data.
		RequestParams params = new RequestParams();
		params.put("m", "getCommentNum");
		params.put("url", newsInfo.getCommentUrl());
		asyncHttpClient.get(urlConstant.URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The body is decoded with the platform's default charset. A reply that is
						// not JSON is caught and only logged.
						String result = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(result);

							boolean status = jsonObject.optBoolean("status");
							if (status) {
								String data = jsonObject.optString("data");
								if (!TextUtils.isEmpty(data)) {
									msgView.setText(data);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Failures are ignored, leaving the count already shown.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * Sends the praise to the server without a progress dialog and shows the server's message as a
	 * toast when a result comes back.
	 */
	class PutPraiseTask extends
			AsyncLoader<Object, Object, ResultInfo> {

		public PutPraiseTask(Activity context) {
			super(context, "提交......");
			setShowProgress(false);
		}

		@Override
		protected ResultInfo doInBackground(
				Object... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "getPraise");
			map.put("aid", newsInfo.getAid());
			// Posts the article's aid with method "getPraise".
			return request.getPraise(map);
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			if (null != result) {
				CommonUtils.showToast(getContext(), result.getMessage());
				result.getCode();
			}
		}
	}

	/**
	 * Loads every requested URL in the same WebView and returns true, so no other app is used.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
