/*
 * Lets a user sign in with a username, password and captcha, or through Sina Weibo or QQ, then
 * fetches the full profile, saves it and closes with RESULT_OK. The captcha is loaded on a
 * background thread that also records the session cookie the server pairs it with. A password
 * login runs LoginTask, then GetUserIdTask, GetUserDetailTask and GetUserInfoTask, each started
 * from the previous one's onPostExecute and all reading and updating the shared userInfo field. A
 * third-party login stores sns, uid and name, then runs OtherAuthTask, OtherBindTask only for an
 * unbound account, and OtherLoginTask, which joins the same chain at GetUserIdTask.
 */
package com.news.disclosenews.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.basic.BaseActivity;
import com.news.disclosenews.molde.ResultInfo;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.AsyncLoader;
import com.news.disclosenews.utils.CommonUtils;
import com.news.disclosenews.utils.URLConstant;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 用户登录
 * 
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created when the activity is constructed on the main thread, so runnables posted here run on
	 * the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler();
	private UMSocialService mController;
	private TextView forgetPwd;
	private EditText userName;
	private EditText password;
	private EditText authEdit;
	private ImageButton back;
	private TextView title;
	private Button submitLogin;
	private Bitmap authBitmap;
	private ImageView autoCodeImage;
	private SocializeConfig socializeConfig;
	/**
	 * Generated display name, sent only by OtherBindTask when a third-party account is registered.
	 */
	private String name;
	/**
	 * Platform key ("sina" or "qzone") set by the auth callbacks and sent by every third-party
	 * task.
	 */
	private String sns;
	private String uid;
	/**
	 * Carries the logged-in user through the task chain; each task reads what the previous one
	 * stored, so the chain order must be kept.
	 */
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		initViewEvent();
	}

	@Override
	protected void initView() {
		forgetPwd = (TextView) findViewById(R.id.login_forget_pass);
		title = (TextView) findViewById(R.id.activity_title);
		back = (ImageButton) findViewById(R.id.activity_back);
		autoCodeImage = (ImageView) findViewById(R.id.login_check_image);

		// Wraps the text in an underline tag so it reads as a link.
		forgetPwd.setText(Html.fromHtml("<u>" + getString(R.string.forget_pwd)
				+ "</u>"));
		title.setText(R.string.login);
		userName = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_pwd);
		authEdit = (EditText) findViewById(R.id.login_checkcode);
		submitLogin = (Button) findViewById(R.id.login_sunmit);

	}

	@Override
	protected void initData() {

		mController = UMServiceFactory
				.getUMSocialService("news.login");
		// The QQ SSO handler registered on this config is looked up again in onActivityResult to
		// finish the QQ authorisation.
		socializeConfig = mController.getConfig();
		// QQ
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(),
				QZONE, QZONEKEY);
		qZoneSsoHandler.addToSocialSDK();
		socializeConfig.setSsoHandler(qZoneSsoHandler);
		// 新浪微博
		socializeConfig.setSinaCallbackUrl(URLConstant.REDIRECT_URL);
		// Loads the first captcha at start-up; a tap on the image loads a new one.
		getAuthCodeBitmap();
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
		forgetPwd.setOnClickListener(this);
		autoCodeImage.setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_sina).setOnClickListener(this);
		findViewById(R.id.login_qq).setOnClickListener(this);
		findViewById(R.id.login_sunmit).setOnClickListener(this);

	}

	@Override
	protected Context getContext() {
		return UserLoginActivity.this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	public void onClick(View v) {
		// Only the register and forgot-password branches use this intent.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.activity_back:
			finish();

			break;
		case R.id.login_register:
			intent.setClass(getContext(), RegisterActivity.class);
			// Request code 1111 is matched in onActivityResult, which closes this screen when
			// registration returns RESULT_OK.
			startActivityForResult(intent, 1111);
			break;
		case R.id.login_sina:
			loginSina();
			break;
		case R.id.login_qq:
			loginQQ();
			break;
		case R.id.login_check_image:
			getAuthCodeBitmap();
			break;
		case R.id.login_sunmit:
			login();
			break;
		case R.id.login_forget_pass:
			intent.setClass(getContext(), ForgetActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void loginSina() {
		mController.doOauthVerify(getActivity(), SHARE_MEDIA.SINA,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {

					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// Success needs a non-empty uid in the returned bundle; anything else only
						// shows a failure toast.
						if (value != null
								&& !TextUtils.isEmpty(value.getString("uid"))) {
							CommonUtils.showToast(getContext(), "授权成功");
							// 获取uid
							sns = "sina";
							uid = value.getString("uid");
							// A dash-free UUID has 32 hex characters, so the first branch builds
							// the name, e.g. millis 123456789 plus "3f2a9c" gives
							// "1234567893f2a9c".
							String randomName = UUID.randomUUID().toString()
									.replace("-", "");
							if (randomName.length() > 6) {
								name = System.currentTimeMillis()
										+ randomName.substring(0, 6);
							} else {
								name = "auto" + name;
							}

							// Checks whether this sns/uid pair is already bound, which decides
							// between binding first or logging in directly.
							new OtherAuthTask(getActivity()).execute();
						} else {
							CommonUtils.showToast(getContext(), "授权失败");
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {

					}
				});

	}

	private void loginQQ() {
		mController.doOauthVerify(getActivity(), SHARE_MEDIA.QZONE,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {

					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// Same flow as the Sina callback, but with sns set to "qzone".
						if (value != null
								&& !TextUtils.isEmpty(value.getString("uid"))) {
							CommonUtils.showToast(getContext(), "授权成功");
							// 获取uid
							sns = "qzone";
							uid = value.getString("uid");
							String randomName = UUID.randomUUID().toString()
									.replace("-", "");
							if (randomName.length() > 6) {
								name = System.currentTimeMillis()
										+ randomName.substring(0, 6);
							} else {
								name = "auto" + name;
							}

							new OtherAuthTask(getActivity()).execute();
						} else {
							CommonUtils.showToast(getContext(), "授权失败");
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {

					}
				});

	}

	/**
	 * 获取验证码图片
	 */
	public void getAuthCodeBitmap() {
		// The HTTP request runs off the main thread; the decoded image is handed back through
		// mHandler for display.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpPost mHttpPost = new HttpPost(
							urlConstant.YANZHENGMA);
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						HttpResponse httpResponse = httpClient
								.execute(mHttpPost);
						// On any status other than 200 nothing is decoded and the old captcha
						// image stays.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							InputStream inStream = httpResponse.getEntity()
									.getContent();
							CookieStore mCookieStore = httpClient
									.getCookieStore();
							List<Cookie> cookies = mCookieStore.getCookies();
							// 保存会话id，登录时需与验证码对应
							for (int i = 0; i < cookies.size(); i++) {
								Cookie cookie = cookies.get(i);
								if ("PHPSESSID".equals(cookie.getName())) {
									URLConstant.PHPSESSID = cookie
											.getValue();
									break;
								}
							}
							// Decoded before the stream is closed; the bitmap lives in a field so
							// showAuthCode can read it on the UI thread.
							authBitmap = BitmapFactory.decodeStream(inStream);

							inStream.close();
							mHandler.postAtTime(showAuthCode, 500);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Runs on success and failure alike, so every captcha request releases its
						// connections.
						httpClient.getConnectionManager().shutdown();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * Runs on the main thread via mHandler because image views may only be changed there.
	 */
	Runnable showAuthCode = new Runnable() {
		@Override
		public void run() {
			autoCodeImage.setImageBitmap(authBitmap);
		}
	};

	/**
	 * 登陆
	 */
	private void login() {
		// Empty checks use the trimmed text, but the untrimmed username and password are sent.
		String userNameStr = userName.getText().toString();
		if (TextUtils.isEmpty(userNameStr.trim())) {
			CommonUtils.showToast(getContext(), "用户名不能为空");
			return;
		}
		String pwd = password.getText().toString();
		if (TextUtils.isEmpty(pwd.trim())) {
			CommonUtils.showToast(getContext(), "密码不能为空");
			return;
		}
		// Length is measured after trimming, e.g. " abc12 " trims to "abc12" (5 characters) and is
		// rejected.
		if (pwd.trim().length() < 6) {
			CommonUtils.showToast(getContext(), "密码不能少于6位");
			return;
		}
		String authNum = authEdit.getText().toString().trim();
		if (TextUtils.isEmpty(authNum.trim())) {
			CommonUtils.showToast(getContext(), "验证码不能为空");
			return;
		} else {
			// 发送登录请求
			submitLogin.setBackgroundResource(R.drawable.logining);
			new LoginTask(getActivity())
					.execute(userNameStr, pwd, authNum);
		}
	}

	/**
	 * 登录
	 */
	class LoginTask extends AsyncLoader<String, Object, UserInfo> {
		public LoginTask(Activity context) {
			super(context, "正在登录......");
		}

		@Override
		protected UserInfo doInBackground(String... params) {
			// With networkInfo false, null is returned, and onPostExecute only restores the
			// button.
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				String username = params[0];
				// Mobile is checked before email, so a string matching both is sent as type "3".
				if (CommonUtils.isMobileNum(username)) {// 手机号码登陆
					map.put("type", "3");
				} else if (CommonUtils.isEmail(username)) {// 邮箱登陆
					map.put("type", "2");
				} else {// 普通用户名登陆
					map.put("type", "1");
				}
				map.put("u", username);// 登录名
				map.put("k", params[1]);// 密码
				map.put("auth", params[2]);// 验证码

				return request.login(map);
			}
			return null;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if (result == null) {
				submitLogin.setBackgroundResource(R.drawable.login_button_selector);
				return;
			}
			// Code 0 is the failure case: the nick field is shown as the message and a fresh
			// captcha is loaded, since the old one is tied to the failed attempt.
			if (result.getCode() == 0) {
				submitLogin.setBackgroundResource(R.drawable.login_button_selector);
				CommonUtils.showToast(getContext(), result.getNick());
				getAuthCodeBitmap();
			} else {
				// Any other code counts as success; the result is kept so GetUserIdTask can look
				// up the user id by nick.
				userInfo = result;
				new GetUserIdTask(getActivity()).execute();
			}
		}
	}

	/**
	 * 根据username查找用户id
	 * 
	 */
	class GetUserIdTask extends AsyncLoader<String, String, UserInfo> {

		public GetUserIdTask(Activity context) {
			super(context, "正在获取用户信息");
		}

		@Override
		protected UserInfo doInBackground(String... params) {
			Map<String, String> postMap = new HashMap<String, String>();
			// Looks up the user by the nick from the previous step, which both the password and
			// third-party paths store in userInfo.
			postMap.put("uname", userInfo.getNick());
			postMap.put("m", "login");
			return request.getUserInfo(postMap);
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only the id is copied; the rest of userInfo from the login response is kept for
				// the next step.
				userInfo.setUserId(result.getUserId());
				new GetUserDetailTask(getActivity()).execute();
			} else {
				submitLogin.setBackgroundResource(R.drawable.login_button_selector);
			}
		}
	}

	/**
	 * 根据sid获取用户详细信息
	 * 
	 */
	class GetUserDetailTask extends AsyncLoader<Object, Object, UserInfo> {

		public GetUserDetailTask(Activity context) {
			super(context);
		}

		@Override
		protected UserInfo doInBackground(Object... params) {
			Map<String, String> map = new HashMap<String, String>();
			// Needs the sid stored by the login step, so this task must run after LoginTask or
			// OtherLoginTask.
			map.put("sid", userInfo.getSid());
			return request.getUserDeail(map);
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			submitLogin.setBackgroundResource(R.drawable.login_button_selector);
			// Only code 1 counts as success; the detail result replaces userInfo, so sid and
			// userId are copied over first to keep them.
			if (result != null && result.getCode() == 1) {
				result.setSid(userInfo.getSid());
				result.setUserId(userInfo.getUserId());
				userInfo = result;
				new GetUserInfoTask(getActivity()).execute();
			} else {
				CommonUtils.showToast(getActivity(), "登录失败！");
			}
		}
	}

	/**
	 * 根据userId获取用户详细信息
	 * 
	 */
	class GetUserInfoTask extends AsyncLoader<String, String, UserInfo> {

		public GetUserInfoTask(Activity context) {
			super(context, "正在获取用户信息");
		}

		@Override
		protected UserInfo doInBackground(String... params) {
			Map<String, String> postMap = new HashMap<String, String>();
			// Uses the id stored by GetUserIdTask and carried through GetUserDetailTask.
			postMap.put("uid", userInfo.getUserId());
			postMap.put("m", "get");
			return request.getUserById(postMap);
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			submitLogin.setBackgroundResource(R.drawable.login_button_selector);
			// Copies only the counters, intro and url into userInfo, so the sid, id and detail
			// fields already gathered are kept.
			if (result != null) {
				userInfo.setReadNum(result.getReadNum());
				userInfo.setFansNum(result.getFansNum());
				userInfo.setFeedNum(result.getFeedNum());
				userInfo.setIntro(result.getIntro());
				userInfo.setPostNum(result.getPostNum());
				userInfo.setUrl(result.getUrl());
				parameterUtils.saveUserInfo(userInfo);
				// RESULT_OK tells the calling screen that a user is now saved.
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * 验证第三方帐号是否已绑定
	 * 
	 */
	class OtherAuthTask extends AsyncLoader<String, Object, ResultInfo> {
		public OtherAuthTask(Activity context) {
			super(context, "验证帐号......");
		}

		@Override
		protected ResultInfo doInBackground(String... params) {
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("sns", sns);// 平台类型
				map.put("uid", uid);// 第三方用户id
				return request.otherAuth(map);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			System.out.println("--OtherAuthTask res" + result);
			if (result != null) {
				// Code 0 means the account is not bound yet, so binding runs first; code 1 goes
				// straight to login; null or any other code ends the flow silently.
				if (result.getCode() == 0) {
					// 未绑定
					new OtherBindTask(getActivity()).execute();
				}
				if (result.getCode() == 1) {
					// 已绑定，直接登录
					new OtherLoginTask(getActivity()).execute();
				}
			}
		}
	}

	/**
	 * 绑定
	 * 
	 */
	class OtherBindTask extends AsyncLoader<String, String, UserInfo> {
		public OtherBindTask(Activity context) {
			super(context, "注册帐号......");
		}

		@Override
		protected UserInfo doInBackground(String... params) {
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("sns", sns);// 平台类型
				map.put("uid", uid);// 第三方用户id
				// The generated name is used only here, when a new account is created for the
				// third-party id.
				map.put("n", name);// 名字
				System.out.println("--OtherBindTask map" + map.toString());
				return request.otherBind(map);
			}
			return null;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			System.out.println("--OtherBindTask res" + result);
			// After a successful bind the same sns/uid pair is logged in, joining the path an
			// already bound account takes.
			if (result != null && result.getCode() == 1) {
				new OtherLoginTask(getActivity()).execute();
			} else {
				CommonUtils.showToast(getContext(), "注册失败");
			}
		}
	}

	/**
	 * 第三方登录
	 * 
	 */
	class OtherLoginTask extends AsyncLoader<String, String, UserInfo> {
		public OtherLoginTask(Activity context) {
			super(context, "正在登录......");
		}

		@Override
		protected UserInfo doInBackground(String... params) {
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("sns", sns);// 平台类型
				map.put("uid", uid);// 第三方用户id
				return request.otherLogin(map);
			}
			return null;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			System.out.println("--OtherLoginTask res" + result);
			// On success the result seeds userInfo and the flow continues exactly as after a
			// password login.
			if (result != null && result.getCode() == 1) {
				userInfo = result;
				new GetUserIdTask(getActivity()).execute();
			} else {
				CommonUtils.showToast(getContext(), "登录失败");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** SSO授权回调 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		switch (requestCode) {
		case 1111:
			// 注册成功，关闭该页面
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;

		default:
			break;
		}
	}

}
