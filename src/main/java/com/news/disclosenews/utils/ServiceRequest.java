/*
 * Wraps each server call the app makes. Each method builds or takes a parameter map, sends it to
 * an address from the URLConstant singleton through SoapClient, PostFile or a raw Apache
 * HttpClient, and hands the response text to the JsonParas singleton to turn into model objects.
 * Both helpers are captured in the private constructor, so callers must go through getInstance.
 * Apart from building the HttpGet in saveAd, every request runs inside a try that catches
 * Exception, prints it and returns the method's starting value. That value is null for most calls,
 * an empty UserInfo or ResultInfo for some, and 0 for updateComment. Login alone uses
 * loginHttpData, which reports failure with the sentinel strings "10001" and "10002".
 */
package com.news.disclosenews.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.kuke.soap.SoapClient;
import com.news.disclosenews.basic.BaseApplication;
import com.news.disclosenews.molde.AppInfo;
import com.news.disclosenews.molde.Channel;
import com.news.disclosenews.molde.CommentInfo;
import com.news.disclosenews.molde.NewsInfo;
import com.news.disclosenews.molde.OrderInfo;
import com.news.disclosenews.molde.ResultInfo;
import com.news.disclosenews.molde.StartInfo;
import com.news.disclosenews.molde.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

public class ServiceRequest {

	private static ServiceRequest instance;
	public String number = "10";
	private URLConstant constant;
	private JsonParas jsonParas;

	/**
	 * Holds references to the two singletons. Addresses are read from constant's fields at request
	 * time, so any rewrite URLConstant's constructor makes is already in place.
	 */
	private ServiceRequest() {
		constant = URLConstant.getInstance();
		jsonParas = JsonParas.getInstance();
	}

	public static ServiceRequest getInstance() {

		synchronized (ServiceRequest.class) {
			if (instance == null) {
				instance = new ServiceRequest();
			}
		}
		return instance;
	}

	/**
	 * Shares constant.URL with getWelcome, getList and getPraise; the "m" parameter selects the
	 * server operation, here "getChannel" versus "getStart" in getWelcome.
	 */
	public List<Channel> getChannel() {
		List<Channel> channels = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "getChannel");
			String json = SoapClient.execute(constant.URL, map);
			channels = jsonParas.getChannels(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channels;
	}

	// 手机号检测
	public ResultInfo checkPhone(String phoneNumber) {
		ResultInfo resultInfo = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("u", phoneNumber);
			String json = SoapClient.executePost(constant.CHECKMOBILE, map);
			resultInfo = jsonParas.getResult(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultInfo;
	}

	// 发送验证码
	public ResultInfo sendAuthCode(String phoneNumber) {
		ResultInfo resultInfo = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobile", phoneNumber);
			String json = SoapClient.executePost(constant.SENDMSG, map);
			resultInfo = jsonParas.getResult(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultInfo;
	}

	// 注册
	public ResultInfo registerInfo(Map<String, String> postMap) {
		// Starts from a new ResultInfo, so on failure the caller gets an empty object rather than
		// the null that checkPhone and sendAuthCode return.
		ResultInfo resultInfo = new ResultInfo();
		try {
			String json = SoapClient.executePost(constant.REGISTER, postMap);
			resultInfo = jsonParas.getRegisterResult(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultInfo;
	}

	// 获取评论
	public List<CommentInfo> getCommentList(Map<String, String> postMap) {
		List<CommentInfo> commentInfos = null;
		try {
			String json = SoapClient.execute(constant.GETCOMMENT, postMap);
			commentInfos = jsonParas.getCommentList(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commentInfos;
	}

	// 更新评论
	public Integer updateComment(Map<String, String> postMap) {
		Integer result = 0;
		try {
			String json = SoapClient.execute(constant.WAPPOST, postMap);
			// The body must be an integer once newlines are removed. For example, "1\n" gives 1,
			// but " 1" or "1\r\n" makes Integer.valueOf throw, and the catch returns 0. A null
			// body also ends at 0 through the NullPointerException.
			json = json.replace("\n", "");
			result = Integer.valueOf(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 用户信息
	public UserInfo getUserInfo(Map<String, String> postMap) {
		UserInfo userInfo = new UserInfo();
		try {
			String json = SoapClient.execute(constant.USERURL, postMap);
			userInfo = jsonParas.getUserInfo(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	// 通过uid获取用户信息
	public UserInfo getUserById(Map<String, String> postMap) {
		UserInfo userInfo = new UserInfo();
		try {
			String json = SoapClient.execute(constant.USERURL, postMap);
			// Uses the same address as getUserInfo; only the parser differs, getUserByUid instead
			// of getUserInfo.
			userInfo = jsonParas.getUserByUid(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	// 登陆
	private String loginHttpData(Map<String, String> postMap) {// post请求
		// Stays "" if a 200 response has an empty body, and login then passes that empty string to
		// the parser.
		String strData = "";
		try {
			// A new client is built for each login, with connect and read timeouts of 10000 ms
			// each.
			DefaultHttpClient mHttpClient = new DefaultHttpClient();
			// 连接超时
			mHttpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			// 读取超时
			mHttpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpPost mHttpPost = new HttpPost(constant.LOGIN);
			ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			if (postMap != null) {
				for (Map.Entry<String, String> map : postMap.entrySet()) {
					// A null postMap sends an empty form. A null value in the map throws
					// NullPointerException at toString, which the outer catch turns into "10001".
					postData.add(new BasicNameValuePair(map.getKey(), map
							.getValue().toString()));

				}
			}
			try {
				UrlEncodedFormEntity mEntity = new UrlEncodedFormEntity(
						postData, "utf-8");
				mHttpPost.setEntity(mEntity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// PHPSESSID starts as an empty string rather than null, so the header is sent as
			// "PHPSESSID=" until that static field is assigned elsewhere.
			if (URLConstant.PHPSESSID != null) {
				mHttpPost.setHeader("Cookie", "PHPSESSID="
						+ URLConstant.PHPSESSID);
			}
			try {
				HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);

				if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
					// 获取响应信息
					HttpEntity mHttpEntity = mHttpResponse.getEntity();
					InputStream in = mHttpEntity.getContent();
					strData = getString(in);

				} else {
					// Any status other than 200 yields "10002", and the body is never read. abort
					// releases the connection instead.
					strData = "10002";
					mHttpPost.abort();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				strData = "10001";
			} catch (IOException e) {
				e.printStackTrace();
				strData = "10001";
			}

		} catch (Exception e) {
			e.printStackTrace();
			strData = "10001";
		}

		return strData;
	}

	/**
	 * Joins lines without their line breaks, so a body "a\nb" becomes "ab". The reader uses the
	 * platform default charset because none is given. The input stream is closed in every case.
	 */
	private String getString(InputStream in) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public UserInfo login(Map<String, String> map) {
		UserInfo userInfo = new UserInfo();
		try {
			String json = loginHttpData(map);

			// These comparisons detect the sentinels from loginHttpData. A failed login returns an
			// empty UserInfo, and a server body that is exactly "10001" or "10002" is treated as a
			// failure too.
			if (!json.equals("10001") && !json.equals("10002")) {
				userInfo = jsonParas.getUser(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	// 判断是否是第三方登录的
	public ResultInfo otherAuth(Map<String, String> map) {
		ResultInfo resultInfo = new ResultInfo();
		try {
			String json = SoapClient.executePost(constant.CHECKTRDPTYBIND, map);
			resultInfo = jsonParas.getResult(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultInfo;
	}

	// 第三方登录的绑定用户
	public UserInfo otherBind(Map<String, String> map) {
		UserInfo userInfo = null;
		try {
			String json = SoapClient.executePost(constant.TRDPTYBIND, map);
			userInfo = jsonParas.getOtherBind(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	public UserInfo otherLogin(Map<String, String> map) {
		UserInfo userInfo = null;

		try {
			String json = SoapClient.executePost(constant.TRDPTYLOGIN, map);
			// Parses with getOtherBind, the same parser otherBind uses, so both calls return the
			// same UserInfo shape.
			userInfo = jsonParas.getOtherBind(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	// 获取欢迎界面的
	public StartInfo getWelcome() {
		StartInfo startInfo = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "getStart");
			String json = SoapClient.execute(constant.URL, map);
			startInfo = jsonParas.getWelcome(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return startInfo;
	}

	// 保存广告
	public void saveAd(String url) {
		InputStream is = null;
		OutputStream fos = null;
		// This is built outside the try, so an unusable url string makes saveAd throw to its
		// caller instead of being printed.
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();

				File file = new File(FileUtils.getHomePath());
				if (!file.exists())
					file.mkdirs();

				// The file is always named "ad" in the home directory. Opening a FileOutputStream
				// truncates it, so each download replaces the previous one.
				File file2 = new File(file, "ad");
				if (!file2.exists()) {
					file2.createNewFile();
				}
				fos = new FileOutputStream(file2);

				byte[] buf = new byte[1024];
				int numread = 0;
				// read returns -1 at end of stream, which ends the loop. The copy uses 1024-byte
				// chunks.
				while ((numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
				}

				// 缓存到sharedpreferences
				SharedPreferences sharedPreferences = BaseApplication
						.getInstance().getSharedPreferences("login",
								Context.MODE_PRIVATE);
				// The path is recorded under "imagelocal" in the "login" preferences only after
				// the whole body is copied. A failure partway through leaves a partial file while
				// the stored path stays as before.
				sharedPreferences.edit()
						.putString("imagelocal", file2.getAbsolutePath())
						.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Shut down on every call because each call creates its own client.
			httpclient.getConnectionManager().shutdown();
		}
	}

	public List<NewsInfo> getList(Map<String, String> postMap) {
		List<NewsInfo> newsInfos = null;
		try {
			String json = SoapClient.execute(constant.URL, postMap);
			newsInfos = jsonParas.getList(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsInfos;
	}

	// 我的约车列表
	public List<OrderInfo> getOrder(Map<String, String> map) {
		List<OrderInfo> orderInfos = null;
		try {
			String json = SoapClient.execute(constant.USERURL, map);
			orderInfos = jsonParas.getOrderList(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orderInfos;
	}

	// 添加约车／取消约车
	public ResultInfo order(Map<String, String> map) {
		ResultInfo resultInfo = null;
		try {
			String json = SoapClient.execute(constant.USERURL, map);
			resultInfo = jsonParas.getResult(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultInfo;
	}

	// appList
	public List<AppInfo> getAppList() {
		List<AppInfo> appInfos = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			String json = SoapClient.execute(constant.APP, map);
			appInfos = jsonParas.getAppList(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appInfos;
	}

	// 投稿
	public String getTouGao() {
		String url = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			String json = SoapClient.execute(constant.TOUGAO, map);
			// The raw response text is returned unparsed; callers treat it as the address to open.
			url = json;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	// 赞
	public ResultInfo getPraise(Map<String, String> map) {
		ResultInfo resultInfo = null;
		try {
			String json = SoapClient.execute(constant.URL, map);
			resultInfo = jsonParas.getResult(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultInfo;
	}

	// 设置昵称
	public ResultInfo setNick(Map<String, String> map) {
		ResultInfo resultInfo = null;
		try {
			String json = SoapClient.executePost(constant.NICK, map);
			resultInfo = jsonParas.getResult(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultInfo;
	}

	// 检查昵称
	public ResultInfo checkNick(Map<String, String> map) {
		ResultInfo resultInfo = null;
		try {
			String json = SoapClient.executePost(constant.CHECKNICK, map);
			resultInfo = jsonParas.getResult(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultInfo;
	}

	// 设置头像
	public ResultInfo setAvatar(Map<String, String> map) {
		ResultInfo resultInfo = null;
		try {
			String json = SoapClient.executePost(constant.AVATAR, map);
			resultInfo = jsonParas.getResult(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultInfo;
	}

	// 上传图片
	public ResultInfo postImage(Map<String, String> postMap,
			Map<String, File> files) {
		ResultInfo resultInfo = null;
		try {
			// The form fields and files go through PostFile, and getImagePath parses the reply.
			String json = PostFile.post(constant.upLoadPic, postMap, files);
			resultInfo = jsonParas.getImagePath(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultInfo;
	}

	// 退出登陆
	public ResultInfo exit(Map<String, String> map) {
		ResultInfo resultInfo = null;
		try {
			String json = SoapClient.execute(constant.USERURL, map);
			resultInfo = jsonParas.getResult(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultInfo;
	}

	// 获取用户详情
	public UserInfo getUserDeail(Map<String, String> map) {
		UserInfo userInfo = null;
		try {
			String json = SoapClient.execute(constant.USERDETAIL, map);
			userInfo = jsonParas.getUserDetail(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}
}
