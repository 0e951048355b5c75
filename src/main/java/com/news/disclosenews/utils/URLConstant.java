/*
 * Holds broadcast action names as static strings and server addresses as instance fields of a
 * lazily created singleton. URL and USERURL are joined from BASEURL while the instance is built.
 * When the disclosenews.server system property is set, the private constructor rewrites the scheme
 * and host of every public String field, the static ones included.
 */
package com.news.disclosenews.utils;

import org.apache.http.protocol.HTTP;

/**
 * url常量
 */
public class URLConstant {
	private static URLConstant instance;
	/**
	 * Because this is a public static field, it is rewritten only when getInstance first builds
	 * the instance. Code that reads it before then sees the unrewritten address.
	 */
	public static String REDIRECT_URL = "http://cars.portal.example"; // 定制页面中加载url重定向
	// 广播
	public static String pagechage = "com.news.disclose.change";
	public static String userLogin = "com.news.disclose.login";
	public static String userExit = "com.news.disclose.exit";
	public static String ADDORDER = "com.news.disclose.addorder";
	public static String REFRESORDER = "com.news.disclose.refreshorder";
	public static String REFRESHNEWS = "com.news.disclose.refresnews";
	/**
	 * loginHttpData reads this to build its Cookie header.
	 */
	public static String PHPSESSID = "";
	public String pageSize = "20";
	public String UTF_8 = HTTP.UTF_8;
	// baseurl
	public String BASEURL = "http://media.cars.portal.example/api";

	/**
	 * Computed once from BASEURL when the field is initialised, so assigning BASEURL later does
	 * not change URL or USERURL.
	 */
	public String URL = BASEURL + "/mp_auto_system_api.php";
	public String USERURL = BASEURL + "/mp_auto_user_api.php";

	public String YANZHENGMA = "https://account.portal.example/index.php/public/authcode";
	public String CHECKEMAIL = "https://account.portal.example/api/checkmail";
	public String CHECKMOBILE = "https://account.portal.example/api/checkMobile";
	public String SENDMSG = "https://account.portal.example/api/sendmsg";
	public String REGISTER = "https://account.portal.example/api/mobileregister";
	public String GETCOMMENT = "http://comments.portal.example/geti.php";
	public String WAPPOST = "http://comments.portal.example/wappost.php";
	public String GETPASS = "https://account.portal.example/findpass/inputid";
	public String GETUSERINFO = "http://api.cars.portal.example/app/api/mobile_user.php";
	public String LOGIN = "https://account.portal.example/api/login?";
	public String CHECKTRDPTYBIND = "https://account.portal.example/api/checktrdptybind" ;
	public String TRDPTYBIND = "https://account.portal.example/api/trdptyreg" ;
	public String TRDPTYLOGIN = "https://account.portal.example/api/trdptylogin" ;
	// 新车
	public String APP = "http://api.cars.portal.example/app/api/auto_newcar.php";
	// 投稿
	public String TOUGAO = "http://api.cars.portal.example/newsbroke/mobile/tougao.html";
	// 上传头像
	public String AVATAR = "https://account.portal.example/api/setavatar";
	// 设置昵称
	public String NICK = "https://account.portal.example/api/setnick";
	// 上传图片
	public String upLoadPic = "http://pictures.portal.example/index.php/Index/UploadImg";
	public String USERDETAIL = "https://account.portal.example/api/getuserinfo";
	// 检查昵称
	public String CHECKNICK = "https://account.portal.example/api/checknick";

	private URLConstant() {
		// The disclosenews.server setting (e.g. http://127.0.0.1:8080) takes the place of the
		// scheme and host of every address, so runs and tests reach a server on this machine.
		String server = System.getProperty("disclosenews.server");
		if (server == null) {
			return;
		}
		for (java.lang.reflect.Field field : URLConstant.class.getFields()) {
			try {
				if (field.get(this) instanceof String) {
					field.set(this, ((String) field.get(this)).replaceFirst("^https?://[^/]+", server));
				}
			} catch (IllegalAccessException e) {
				// Every field returned by getFields is public, so this access should not fail. If
				// it does, construction stops rather than leaving some addresses rewritten and
				// others not.
				throw new IllegalStateException(e);
			}
		}
	}

	public static URLConstant getInstance() {

		synchronized (URLConstant.class) {
			if (instance == null) {

				instance = new URLConstant();
			}
		}

		return instance;
	}
}
