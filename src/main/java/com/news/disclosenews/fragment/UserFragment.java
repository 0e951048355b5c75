/*
 * Drives the personal-center screen, which shows either a login form or the signed-in user's
 * avatar, nickname and counters, and lets the user replace the avatar. A password login chains
 * background tasks: LoginTask, then GetUserIdTask, then GetUserDetailTask, then GetUserInfoTask,
 * which saves the profile, redraws the screen and broadcasts the login. A SINA or QZONE
 * authorization runs OtherAuthTask, optionally OtherBindTask, then OtherLoginTask, and joins the
 * same chain at GetUserIdTask. An avatar change runs from the popup through camera or gallery and
 * crop results in onActivityResult, then showCover, UpdateImageTask and UpdateFaceTask. Each step
 * reads the shared fields userInfo, userInfoLogin, sns, uid, name and mCurrentPhotoFile that the
 * step before it filled.
 */
package com.news.disclosenews.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.activity.ForgetActivity;
import com.news.disclosenews.activity.RegisterActivity;
import com.news.disclosenews.activity.SetNickActivity;
import com.news.disclosenews.activity.SettingActivity;
import com.news.disclosenews.adapter.UserFragmentAdapter;
import com.news.disclosenews.basic.BaseFragment;
import com.news.disclosenews.data.SqliteOperation;
import com.news.disclosenews.molde.ResultInfo;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.AsyncLoader;
import com.news.disclosenews.utils.CommonUtils;
import com.news.disclosenews.utils.FileUtils;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.ServiceRequest;
import com.news.disclosenews.utils.URLConstant;
import com.news.disclosenews.widget.CustomViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.viewpagerindicator.UserChildTabIndicator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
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
 * 个人中心
 * 
 */
public class UserFragment extends BaseFragment {

	private EditText userName;

	private EditText password;

	private EditText authEdit;

	/**
	 * Shows the captcha that getAuthCodeBitmap downloads; tapping it fetches a new one.
	 */
	private ImageView autoCodeImage;

	private Button submitLogin;

	/**
	 * Captcha image decoded on the download thread and shown by showAuthCode.
	 */
	private Bitmap authBitmap;

	/**
	 * Visible only when signed in; showUserInfo toggles it opposite to viewLayout.
	 */
	private LinearLayout loginLayout;

	/**
	 * The login form container, visible only while no user id is stored.
	 */
	private RelativeLayout viewLayout;

	private RelativeLayout frameLayout;

	private TextView nameTextView;

	private TextView fansNum, readNum;

	private ImageView userImage;

	private CustomViewPager userViewPage;

	private TextView forgetPwd;

	private TextView title;

	private ImageButton back;

	private UserChildTabIndicator tabPageIndicator;

	private UserFragmentAdapter fragmentAdapter;

	private PopupWindow popupWindow;

	/**
	 * Default avatar, decoded in initData, shown while signed out.
	 */
	private Bitmap headDef;

	/**
	 * Request codes from_camera, from_photo and select_picture (2000) route results in
	 * onActivityResult; the camera and gallery codes are 1 and 2.
	 */
	private final int from_camera = 1;

	private final int from_photo = 2;

	/**
	 * The avatar file currently being edited: the camera writes it, the crop overwrites it, and
	 * showCover replaces it for gallery picks before UpdateImageTask uploads it.
	 */
	private File mCurrentPhotoFile;

	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	/**
	 * userInfo holds the ids used in requests (sid, user id, nick from the login step);
	 * userInfoLogin holds the profile that is shown and saved.
	 */
	private UserInfo userInfo, userInfoLogin;

	private final int select_picture = 2000;

	private final int login = 2001;
	
	private View view;

	private UMSocialService mController;

	/**
	 * Filled by the SINA or QZONE authorization callback before OtherAuthTask starts, then read by
	 * OtherAuthTask, OtherBindTask and OtherLoginTask.
	 */
	private String sns, uid, name;
	
	private SocializeConfig socializeConfig;

	private URLConstant urlConstant;
	
	/**
	 * Created anew in each onResume and unregistered in onPause.
	 */
	private OrderChageBraodCastReciver chageBraodCastReciver;

	/**
	 * Bound to the looper of the thread that builds the fragment; the captcha thread posts UI
	 * updates through it.
	 */
	private Handler mHandler = new Handler();
	
	public UserFragment(){}
	
	public static UserFragment newInstance(){
		return new UserFragment();
	}
	
	/**
	 * Shared click handler that setEvent attaches to every clickable view; the request codes it
	 * starts bring the user back through onActivityResult.
	 */
	View.OnClickListener loginClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.fragment_user_setting:
				intent.setClass(getActivity(), SettingActivity.class);
				startActivityForResult(intent, 2005);
				break;
			case R.id.fragment_user_name:
				// The nick editor opens only when the nick is empty or the literal text "null";
				// that literal is sent as an empty string so the editor starts blank.
				String nick = userInfoLogin.getNick();
				if (TextUtils.isEmpty(nick) || "null".equals(nick)) {
					intent.setClass(getActivity(), SetNickActivity.class);
					if("null".equals(nick)){
						nick="";
					}
					intent.putExtra("nick", nick);
					startActivityForResult(intent, 2002);
				}

				break;
			case R.id.login_forget_pass:
				intent.setClass(getActivity(), ForgetActivity.class);
				startActivity(intent);
				break;
			case R.id.login_check_image:
				getAuthCodeBitmap();
				break;
			case R.id.login_register:
				intent.setClass(getActivity(), RegisterActivity.class);
				startActivityForResult(intent, 1111);
				break;
			//第三方登录
			case R.id.login_sina:
				loginSina();
				break;		
			case R.id.login_qq:
				loginQQ();
				break;
			// 登录		
			case R.id.login_sunmit:
				login();
				break;
			case R.id.user_image:
				showDialog();
				break;
			}
		}
	};
	/**
	 * dialog
	 */
	@SuppressLint("InflateParams")
	private void showDialog() {
		// Dismisses any earlier popup so only one is on screen at a time.
		closePopupWindows();
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_take_photo, null);
		// Tapping the popup's own background closes it as well.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closePopupWindows();
			}
		});
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(userImage, -2, 0, 0);
		contentView.findViewById(R.id.take_cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popupWindow.dismiss();
					}
				});
		// Every option dismisses the popup before it launches its activity.
		contentView.findViewById(R.id.take_from_camera).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popupWindow.dismiss();
						doTakePhoto();
					}
				});
		contentView.findViewById(R.id.take_from_phone).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popupWindow.dismiss();
						doPickPhotoFromGallery();
					}
				});
	}

	/**
	 * Asks the picker to crop 1:1 to 200x200 and to return the bitmap in the result, which
	 * onActivityResult reads from the "data" extra under from_photo.
	 */
	protected void doPickPhotoFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/jpeg");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, from_photo);
	}

	/**
	 * Creates the camera folder if needed, then lets the camera app write the full photo to a new
	 * timestamped file that from_camera later checks.
	 */
	protected void doTakePhoto() {
		PHOTO_DIR.mkdirs();
		mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		startActivityForResult(intent, from_camera);
	}

	/**
	 * Crops the captured photo 1:1 to 200x200 and writes the result back over the same file, which
	 * showCover(null) decodes after select_picture returns.
	 */
	private void startPhotoZoom() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(mCurrentPhotoFile), "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		intent.putExtra("outputFormat", "JPEG");// 返回格式
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, select_picture);
	}

	/**
	 * Binds widgets from the inflated layout; it must run before setEvent and showUserInfo, which
	 * use these fields.
	 */
	@Override
	protected void initView() {
		userViewPage = (CustomViewPager)	view.findViewById(R.id.user_pager);
		tabPageIndicator = (UserChildTabIndicator) view.findViewById(R.id.user_indicator);
		frameLayout = (RelativeLayout) view.findViewById(R.id.user_login_top);
		loginLayout = (LinearLayout) view.findViewById(R.id.user_login_layout);
		viewLayout = (RelativeLayout) view.findViewById(R.id.user_login);
		nameTextView = (TextView) view.findViewById(R.id.fragment_user_name);
		fansNum = (TextView) view.findViewById(R.id.fansnumber);
		readNum = (TextView) view.findViewById(R.id.ordernumber);
		userImage = (ImageView) view.findViewById(R.id.user_image);
		forgetPwd = (TextView) view.findViewById(R.id.login_forget_pass);
		title = (TextView) view.findViewById(R.id.activity_title);
		back = (ImageButton) view.findViewById(R.id.activity_back);
		autoCodeImage = (ImageView) view.findViewById(R.id.login_check_image);
		// Underlines the forgot-password label by rendering it as HTML.
		forgetPwd.setText(Html.fromHtml("<u>" + getString(R.string.forget_pwd)
				+ "</u>"));
		title.setText(R.string.login_title);
		userName = (EditText) view.findViewById(R.id.login_username);
		password = (EditText) view.findViewById(R.id.login_pwd);
		authEdit = (EditText) view.findViewById(R.id.login_checkcode);
		back.setVisibility(View.GONE);
		submitLogin = (Button) view.findViewById(R.id.login_sunmit);
	}

	/**
	 * 没登录，显示登录布局；登录后，显示用户头像、昵称、粉丝数和订阅数
	 */
	private void showUserInfo() {
		// Reloads the stored profile each call, so it shows whatever was last saved.
		userInfoLogin = parameterUtils.getUserInfo();

		// An empty user id means signed out: the form appears, a new captcha is fetched and the
		// default avatar is shown.
		if (TextUtils.isEmpty(userInfoLogin.getUserId())) {
			loginLayout.setVisibility(View.GONE);
			viewLayout.setVisibility(View.VISIBLE);
			frameLayout.setVisibility(View.GONE);
			getAuthCodeBitmap();
			userImage.setImageBitmap(headDef);
		} else {
			frameLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.VISIBLE);
			viewLayout.setVisibility(View.GONE);
			// The avatar is only loaded when a URL is stored; ImageListener rounds its corners.
			if (!TextUtils.isEmpty(userInfoLogin.getUrl()))
				ImageLoader.getInstance().displayImage(userInfoLogin.getUrl(),
						userImage, userOptions, new ImageListener());
			String nick = userInfoLogin.getNick();
			// Shows a prompt in place of an empty or "null" nick; the click handler uses the same
			// check to open the editor.
			if (TextUtils.isEmpty(nick) || "null".equals(nick)) {
				nick = "请设置昵称";
			}
			nameTextView.setText(nick);
			fansNum.setText(userInfoLogin.getFansNum());
			readNum.setText(userInfoLogin.getFeedNum());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the social SDK finish a pending SINA or QZONE authorization whose request code
		// matches before this screen handles its own codes.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		switch (requestCode) {
		case from_camera:
			// A missing file, or one of 1000 bytes or less, skips the crop step.
			if (mCurrentPhotoFile.exists() && mCurrentPhotoFile.length() > 1000) {
				startPhotoZoom();
			}
			break;
		case from_photo:
			// Gallery results carry the cropped bitmap in the "data" extra; with no result intent
			// nothing changes.
			if (data != null) {
				Bitmap bitmap = data.getParcelableExtra("data");
				showCover(bitmap);
			}

			break;
		case select_picture:
			// A cancelled crop leaves the avatar as it was.
			if (resultCode == Activity.RESULT_OK) {
				showCover(null);
			}
			break;
		// Returns from register, settings and nick editing only need a redraw from the stored
		// profile.
		case 1111:
		case 2005:
			showUserInfo();
			break;
		case login:
		case 2002:
			showUserInfo();
			break;
		}

	}

	/**
	 * With null, decodes the cropped camera file; with a bitmap, saves it through FileUtils and
	 * points mCurrentPhotoFile at the saved path so the upload sends it.
	 */
	private void showCover(Bitmap bitmap) {
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(mCurrentPhotoFile.getAbsolutePath());
			
		} else {
			String path = FileUtils.saveBitMap(bitmap);
			mCurrentPhotoFile = new File(path);
		}
		userImage.setImageBitmap(bitmap);
		// The preview is set before the upload, so it stays on screen even if the upload fails.
		new UpdateImageTask(getActivity()).execute();
	}

	@Override
	protected void initData() {
		// The adapter is attached before setViewPager, because the indicator builds its tabs from
		// the pager.
		fragmentAdapter = new UserFragmentAdapter(getChildFragmentManager());
		userViewPage.setAdapter(fragmentAdapter);
		tabPageIndicator.setViewPager(userViewPage);
		// urlConstant must be set before getAuthCodeBitmap, whose thread reads the captcha URL
		// from it.
		urlConstant = URLConstant.getInstance();
		dataHelper = SqliteOperation.getInstance();
		parameterUtils = ParameterUtils.getInstance();
		request = ServiceRequest.getInstance();
		//第三方登录
		mController = UMServiceFactory.getUMSocialService("news.login");
		socializeConfig = mController.getConfig();
		// Registers the QZONE single sign-on handler so loginQQ can authorize, and sets the
		// redirect URL for SINA.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(),"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		socializeConfig.setSsoHandler(qZoneSsoHandler);
		socializeConfig.setSinaCallbackUrl(URLConstant.REDIRECT_URL);
		headDef = BitmapFactory.decodeResource(getResources(), R.drawable.head_def);
		userInfo = parameterUtils.getUserInfo();
		//如果SID不为空，则该用户已登录
		if (!TextUtils.isEmpty(userInfo.getSid())) {
			new GetUserDetailTask(getActivity()).execute();
		} else {
			getAuthCodeBitmap();
		}
	}

	@Override
	protected void setEvent() {
		// Every listener below uses loginClick, which tells the views apart by id.
		view.findViewById(R.id.fragment_user_setting).setOnClickListener(loginClick);
		nameTextView.setOnClickListener(loginClick);
		userImage.setOnClickListener(loginClick);
		forgetPwd.setOnClickListener(loginClick);
		autoCodeImage.setOnClickListener(loginClick);
		view.findViewById(R.id.login_register).setOnClickListener(loginClick);
		view.findViewById(R.id.login_sina).setOnClickListener(loginClick);
		view.findViewById(R.id.login_qq).setOnClickListener(loginClick);
		submitLogin.setOnClickListener(loginClick);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept in a field because initView and setEvent look up widgets through
		// it.
		view = inflater.inflate(R.layout.fragment_user, container, false);
		initViewEvent();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void closePopupWindows() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Builds a file name of the form IMG_yyyyMMdd_HHmmss.jpg; two photos taken in the same second
	 * get the same name.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	//新浪授权登录
	private void loginSina(){
		// Only a result carrying a non-empty uid counts as success; errors, cancels and starts are
		// just logged.
		mController.doOauthVerify(getActivity(), SHARE_MEDIA.SINA,new SocializeListeners.UMAuthListener(){

			@Override
			public void onError(SocializeException e, SHARE_MEDIA arg1) {
				System.out.println("---onError " + e);
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA arg1) {
				System.out.println("---sina " + arg1);
				if(value!=null&&!TextUtils.isEmpty(value.getString("uid"))){
					CommonUtils.showToast(getActivity(), "授权成功");
					sns="sina";
					uid = value.getString("uid");
					String id = UUID.randomUUID().toString().replace("-","");
					// The generated account name is "auto", then the millisecond time, then the
					// first 4 hex characters of a dashless UUID; OtherBindTask sends it only when
					// registering a new account.
					name = System.currentTimeMillis()+id.substring(0, 4);
					name = "auto"+name;
					new OtherAuthTask(getActivity()).execute();
				}else{
					CommonUtils.showToast(getActivity(), "授权失败");
				}
				
			}

			@Override
			public void onCancel(SHARE_MEDIA arg1) {
				System.out.println("---onCancel " + arg1);
				
			}

			@Override
			public void onStart(SHARE_MEDIA arg1) {
				System.out.println("---onStart " + arg1);
			}});
	}
	//qq 授权登录
	private void loginQQ(){
		mController.doOauthVerify(getActivity(), SHARE_MEDIA.QZONE, new SocializeListeners.UMAuthListener(){

			@Override
			public void onError(SocializeException arg0, SHARE_MEDIA arg1) {

			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA arg1) {
				// Same flow as loginSina with sns "qzone"; here the name takes 6 UUID characters,
				// and the error, cancel and start callbacks do nothing.
				if(value!=null&&!TextUtils.isEmpty(value.getString("uid"))){
					CommonUtils.showToast(getActivity(), "授权成功");
					sns="qzone";
					uid = value.getString("uid");
					String id = UUID.randomUUID().toString().replace("-","");
					// A dashless UUID string has 32 hex characters, so the name gets the first 6
					// of them.
					if(id.length()>6){
						name = "auto"+System.currentTimeMillis()+id.substring(0, 6);
					}else{
						name = "auto"+System.currentTimeMillis()+id;
					}
					new OtherAuthTask(getActivity()).execute();
				}else{
					CommonUtils.showToast(getActivity(), "授权失败");
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA arg0) {

			}

			@Override
			public void onStart(SHARE_MEDIA arg0) {

			}});
	}
	/**
	 * 获取验证码
	 */
	public void getAuthCodeBitmap() {
		// Runs off the main thread because the HTTP call blocks; each call uses a new client that
		// is shut down in the finally block.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpPost mHttpPost = new HttpPost(urlConstant.YANZHENGMA);
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						HttpResponse httpResponse = httpClient.execute(mHttpPost);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							InputStream inStream = httpResponse.getEntity().getContent();
							CookieStore mCookieStore = httpClient.getCookieStore();
							List<Cookie> cookies = mCookieStore.getCookies();
							for (int i = 0; i < cookies.size(); i++) {
								// 这里是读取Cookie[PHPSESSID]的值存在静态变量中，保证每次都是同一个值
								Cookie cookie = cookies.get(i);
								// Only the first cookie with that name is stored; if there is
								// none, the earlier static value stays in place.
								if ("PHPSESSID".equals(cookie.getName())) {
									URLConstant.PHPSESSID = cookie.getValue();
									break;
								}
							}
							// The stream is decoded only after the cookies are read, and the
							// bitmap is stored in a field for showAuthCode to display.
							authBitmap = BitmapFactory.decodeStream(inStream);
							inStream.close();
							// The image view is touched only inside the posted runnable, never on
							// the download thread.
							mHandler.postAtTime(showAuthCode, 500);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	Runnable showAuthCode = new Runnable() {
		@Override
		public void run() {
			autoCodeImage.setImageBitmap(authBitmap);
		}
	};
	/**
	 * 登录
	 */
	private void login() {
		// Each check shows a toast and returns before any request is made.
		String phoneNumber = userName.getText().toString();
		if (TextUtils.isEmpty(phoneNumber.trim())) {
			CommonUtils.showToast(getActivity(), "用户名不能为空");
			return;
		}
		String pass = password.getText().toString();
		if (TextUtils.isEmpty(pass.trim())) {
			CommonUtils.showToast(getActivity(), "密码不能为空");
			return;
		} else {
			// Length is measured after trimming, so "abc12" is rejected, but the untrimmed text is
			// what gets sent.
			if (pass.trim().length() < 6) {
				CommonUtils.showToast(getActivity(), "密码不能少于6位");
				return;
			}
		}

		// Only the captcha is trimmed before sending; the user name and password go as typed.
		String auth = authEdit.getText().toString().trim();
		if (TextUtils.isEmpty(auth.trim())) {
			CommonUtils.showToast(getActivity(), "验证码不能为空");
			return;
		} 
		// The button switches to a logging-in background; every failure branch in the task chain
		// restores login_button_selector.
		submitLogin.setBackgroundResource(R.drawable.logining);
		new LoginTask(getActivity())
				.execute(new String[] { phoneNumber, pass, auth });
	}

	/**
	 * 根据用户名获取用户信息
	 */
	class GetUserIdTask extends AsyncLoader<String, String, UserInfo> {

		/**
		 * Runs after a login step has put the login response in userInfo.
		 */
		public GetUserIdTask(Activity context) {
			super(context, "正在获取用户信息");
		}

		@Override
		protected UserInfo doInBackground(String... arg0) {
			Map<String, String> postMap = new HashMap<String, String>();
			// Sends the nick value from the login response as "uname" with action "login"; the
			// server reply supplies the user id.
			postMap.put("uname",userInfo.getNick());
			postMap.put("m", "login");

			return request.getUserInfo(postMap);
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			// A null reply ends the chain silently apart from restoring the button.
			if (result != null) {
				userInfo.setUserId(result.getUserId());
				new GetUserDetailTask(getActivity()).execute();
			}else{
				submitLogin.setBackgroundResource(R.drawable.login_button_selector);
			}
		}

	}

	/**
	 * 根据USER_ID获取信息
	 */
	class GetUserInfoTask extends AsyncLoader<String, String, UserInfo> {

		public GetUserInfoTask(Activity context) {
			super(context, "正在获取用户信息");
		}

		@Override
		protected UserInfo doInBackground(String... values) {
			// Looks the profile up by the user id that GetUserIdTask stored.
			Map<String, String> postMap = new HashMap<String, String>();
			postMap.put("uid", userInfo.getUserId());
			postMap.put("m", "get");

			return request.getUserById(postMap);
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			submitLogin.setBackgroundResource(R.drawable.login_button_selector);
			// Accepted only when the reply carries a user id; otherwise nothing past the button
			// reset changes.
			if (result != null&&!TextUtils.isEmpty(result.getUserId())) {
				// Copies the counters, intro and avatar URL into userInfoLogin, keeping the sid
				// and user id set by GetUserDetailTask, then saves the profile.
				userInfoLogin.setReadNum(result.getReadNum());
				userInfoLogin.setFansNum(result.getFansNum());
				userInfoLogin.setFeedNum(result.getFeedNum());
				userInfoLogin.setIntro(result.getIntro());
				userInfoLogin.setPostNum(result.getPostNum());
				userInfoLogin.setUrl(result.getUrl());
				parameterUtils.saveUserInfo(userInfoLogin);

				// Clears the form so the credentials are not shown if the user signs out later.
				userName.setText("");
				password.setText("");
				authEdit.setText("");
				showUserInfo();
				Intent intent = new Intent();
				// Tells other screens about the login and asks them to refresh their order data.
				intent.setAction(URLConstant.userLogin);
				getActivity().sendBroadcast(intent);
				getActivity().sendBroadcast(new Intent(URLConstant.REFRESORDER));
			}
		}

	}	
	/**
	 * 根据SID获取用户信息
	 * 
	 */
	class GetUserDetailTask extends AsyncLoader<Object, Object, UserInfo> {

		public GetUserDetailTask(Activity context) {
			super(context);
		}

		@Override
		protected UserInfo doInBackground(Object... arg0) {
			// Requests the profile by sid alone, so it serves both a resumed session from initData
			// and a fresh login.
			Map<String, String> map = new HashMap<String, String>();
			map.put("sid", userInfo.getSid());
			return request.getUserDeail(map);
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			// Code 1 means success; the reply then gets the sid and user id from userInfo, because
			// the next task and later uploads read them from userInfoLogin.
			if (result != null && result.getCode()==1) {
				result.setSid(userInfo.getSid());
				result.setUserId(userInfo.getUserId());
				userInfoLogin = result;
				new GetUserInfoTask(getActivity()).execute();
			}else{
				submitLogin.setBackgroundResource(R.drawable.login_button_selector);
				CommonUtils.showToast(getActivity(), "登录失败！");
			}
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
		protected UserInfo doInBackground(String... loginInfo) {
			UserInfo result = null;
			// With no network the task returns null, which onPostExecute treats as a silent
			// failure.
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();

				String u = loginInfo[0];
				if (CommonUtils.isMobileNum(u)) {
					map.put("type", "3");
				} else {
					if (CommonUtils.isEmail(u)) {
						map.put("type", "2");
					} else {
						map.put("type", "1");
					}
				}
				map.put("u", u);
				map.put("k", loginInfo[1]);
				map.put("auth", loginInfo[2]);
				result = request.login(map);
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);

			if (result == null) {
				submitLogin.setBackgroundResource(R.drawable.login_button_selector);
				return;
			}
			// Code 0 is a rejected login; the reply's nick field carries the message shown, and a
			// fresh captcha is fetched because the old one cannot be reused.
			if (result.getCode()==0) {
				submitLogin.setBackgroundResource(R.drawable.login_button_selector);
				CommonUtils.showToast(getActivity(), result.getNick());
				getAuthCodeBitmap();
			} else {
				// Any other code keeps the reply as userInfo, whose sid and nick the rest of the
				// chain reads.
				userInfo = result;
				new GetUserIdTask(getActivity()).execute();
			}
		}
	}
	/**
	 * 第三方 授权
	 */
	class OtherAuthTask extends AsyncLoader<String, Object, ResultInfo> {
		public OtherAuthTask(Activity context) {
			super(context, "验证帐号......");
		}

		@Override
		protected ResultInfo doInBackground(String... login) {
			ResultInfo result = null;
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("sns",sns);
				map.put("uid", uid);
				result = request.otherAuth(map);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			// A null result or any code other than 0 or 1 ends the flow with no message.
			if (result != null) {
				// 0：帐号未绑定，先注册；1：已绑定，直接登录
				if(result.getCode()==0){
					new OtherBindTask(getActivity()).execute();
				}
				if(result.getCode()==1){   
					new OtherLoginTask(getActivity()).execute();
				}
			}
		}
	}
	/**
	 * 第三方注册
	 */
	class OtherBindTask extends AsyncLoader<String, String, UserInfo> {
		public OtherBindTask(Activity context) {
			super(context, "注册帐号......");
		}

		@Override
		protected UserInfo doInBackground(String... params) {
			UserInfo result = null;
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("sns",sns);
				map.put("uid", uid);
				// The generated "auto..." name is sent as the new account's name.
				map.put("n", name);
				result = request.otherBind(map);
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			// Only code 1 moves on to logging in with the same sns and uid.
			if (result != null&&result.getCode()==1) {
				new OtherLoginTask(getActivity()).execute();
			}else{
				CommonUtils.showToast(getActivity(), "注册失败");
			}
		}
	}
	/**
	 * 第三方登录
	 */
	class OtherLoginTask extends AsyncLoader<String, String, UserInfo> {
		public OtherLoginTask(Activity context) {
			super(context, "正在登录......");
		}

		@Override
		protected UserInfo doInBackground(String... params) {
			UserInfo result = null;
			if (networkInfo) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("sns",sns);
				map.put("uid", uid);
				result = request.otherLogin(map);
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			// On code 1 the reply becomes userInfo and the third-party login joins the
			// password-login chain at GetUserIdTask.
			if(result != null && result.getCode()==1) {
				userInfo = result;
				new GetUserIdTask(getActivity()).execute();
			}else{
				CommonUtils.showToast(getActivity(), "登录失败");
			}
		}
	}
	/**
	 * 上传头像
	 * 
	 * @ ResultInfo ( data) 
	 */

	class UpdateImageTask extends AsyncLoader<String, Object, ResultInfo> {
		public UpdateImageTask(Activity context) {
			super(context, "正在上传头像.....");
		}
		@Override
		protected ResultInfo doInBackground(String... params) {
			Map<String, String> postMap = new HashMap<String, String>();
			// Uploads the current avatar file as "userfile" under the signed-in sid.
			postMap.put("sid", userInfoLogin.getSid());
			Map<String, File> files = new HashMap<String, File>();
			files.put("userfile", mCurrentPhotoFile);
			return request.postImage(postMap, files);
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);	
			if (result != null) {			
				CommonUtils.showToast(getActivity(), result.getMessage());
				// The server message is shown for any reply; only code 1 carries the new avatar
				// URL in its data, which is saved, shown and then confirmed by UpdateFaceTask.
				if(result.getCode()==1){
					userInfoLogin.setUrl(result.getData());
					parameterUtils.saveUserInfo(userInfoLogin);
					ImageLoader.getInstance().displayImage(userInfoLogin.getUrl(),
							userImage, userOptions, new ImageListener());
					new UpdateFaceTask(getActivity()).execute();
				}
			}else{
				CommonUtils.showToast(getActivity(),"提交失败,稍后重试");
			}
		}
	}
	/**
	 * 上传修改头像
	 * 
	 * @ ResultInfo ( data) 
	 */

	class UpdateFaceTask extends AsyncLoader<String, Object, ResultInfo> {
		public UpdateFaceTask(Activity context) {
			super(context, "正在保存新头像.....");
		}
		@Override
		protected ResultInfo doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// Sends the URL that the upload just saved as the new avatar for the sid.
			map.put("sid", userInfoLogin.getSid());
			map.put("ma", userInfoLogin.getUrl());
			return request.setAvatar(map);
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);	
			if (result != null) {			
				CommonUtils.showToast(getActivity(), result.getMessage());
			}else{
				CommonUtils.showToast(getActivity(),"提交失败,稍后重试");
			}
		}
	}
	
	class ImageListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			// Rounds the corners only when a bitmap loaded; the view is set either way.
			if (loadedImage != null) {
				loadedImage = CommonUtils.getRoundCornerImage(loadedImage);
			}
			((ImageView) view).setImageBitmap(loadedImage);

		}
	}
	
	class OrderChageBraodCastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ADDORDER is in the filter, and it triggers a redraw from the stored profile so
			// the counters update.
			String action = intent.getAction();
			if (action.equals(URLConstant.ADDORDER)) {
				showUserInfo();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registering in onResume and unregistering in onPause keeps the receiver active only
		// while the screen is in the foreground.
		chageBraodCastReciver = new OrderChageBraodCastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(URLConstant.ADDORDER);
		getActivity().registerReceiver(chageBraodCastReciver, filter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(chageBraodCastReciver);
	}
	
}
