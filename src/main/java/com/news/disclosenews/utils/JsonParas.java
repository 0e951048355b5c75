/*
 * Turns the server's JSON answers into the app's model objects through one shared instance that
 * keeps no state. List answers go through toArray and then a loop that builds one model per
 * element. Single answers go through toObject and a field-by-field copy. Answers that share a
 * model shape go through toResult or toUser. Every field is read through str or an opt getter, so
 * a missing key gives "" or 0 instead of an exception; only blank text or a failed parse gives
 * null.
 */
package com.news.disclosenews.utils;

import android.text.TextUtils;

import com.news.disclosenews.molde.AppInfo;
import com.news.disclosenews.molde.Channel;
import com.news.disclosenews.molde.CommentInfo;
import com.news.disclosenews.molde.NewsInfo;
import com.news.disclosenews.molde.OrderInfo;
import com.news.disclosenews.molde.ResultInfo;
import com.news.disclosenews.molde.StartInfo;
import com.news.disclosenews.molde.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析服务器返回的json。
 * A list answer is a bare array of objects, a single answer one object; the keys are the model
 * classes' field names. Numbers may come as JSON numbers or as strings. Every method returns null
 * when the text is not JSON of the expected shape.
 */
public class JsonParas {

	private static JsonParas instance;

	private JsonParas() {
	}

	/**
	 * The one instance is created lazily under the class lock; since the parser keeps no state,
	 * every caller can share it.
	 */
	public static JsonParas getInstance() {
		synchronized (JsonParas.class) {
			if (instance == null) {
				instance = new JsonParas();
			}
		}
		return instance;
	}

	/** [{"catid","catname","mark"}] */
	public List<Channel> getChannels(String json) {
		// Null for a blank answer or one that is not a JSON array, such as an error object; an
		// answer of [] gives an empty list instead, and callers must tell the two apart.
		JSONArray array = toArray(json);
		if (array == null) {
			return null;
		}
		List<Channel> channels = new ArrayList<Channel>();
		for (int i = 0; i < array.length(); i++) {
			// Elements that are not objects (a number, a string, JSON null) are skipped, so the
			// list can be shorter than the array.
			JSONObject object = array.optJSONObject(i);
			if (object == null) {
				continue;
			}
			Channel channel = new Channel();
			channel.setCatid(str(object, "catid"));
			channel.setCatname(str(object, "catname"));
			// optInt gives 0 when mark is missing or not numeric and parses a numeric string, so
			// "3" and 3 both give 3.
			channel.setMark(object.optInt("mark"));
			channels.add(channel);
		}
		return channels;
	}

	/** {"code","message","data"?,"userName"?} */
	public ResultInfo getResult(String json) {
		// getResult, getRegisterResult and getImagePath parse alike; they differ only in which
		// answer the caller hands them, and the meaning of data changes with it.
		return toResult(json);
	}

	/** {"code","message","data" (the login token),"userName" (the new account name)} */
	public ResultInfo getRegisterResult(String json) {
		return toResult(json);
	}

	/** The upload answer {"code","message","data" (the image's address)} */
	public ResultInfo getImagePath(String json) {
		return toResult(json);
	}

	/** [{"comment_id","comment_date","comment_contents","uname","ip_from","uptimes","userFace"}] */
	public List<CommentInfo> getCommentList(String json) {
		JSONArray array = toArray(json);
		if (array == null) {
			return null;
		}
		List<CommentInfo> comments = new ArrayList<CommentInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			if (object == null) {
				continue;
			}
			CommentInfo info = new CommentInfo();
			info.setComment_id(str(object, "comment_id"));
			info.setComment_date(str(object, "comment_date"));
			info.setComment_contents(str(object, "comment_contents"));
			info.setUname(str(object, "uname"));
			info.setIp_from(str(object, "ip_from"));
			info.setUptimes(str(object, "uptimes"));
			info.setUserFace(str(object, "userFace"));
			comments.add(info);
		}
		return comments;
	}

	/** The user api's answer to token or m=login: a UserInfo object holding "userId" */
	public UserInfo getUserInfo(String json) {
		// All five UserInfo getters share toUser, so the result's type does not say which answer
		// it came from or which fields that answer filled; the caller must know.
		return toUser(json);
	}

	/** The user api's answer to m=get: {"userId","readNum","fansNum","feedNum","intro","postNum","url"} */
	public UserInfo getUserByUid(String json) {
		return toUser(json);
	}

	/** The login answer: {"code":1,"nick","sid"} or {"code":0,"nick":reason} */
	public UserInfo getUser(String json) {
		return toUser(json);
	}

	/** The outside-account register or login answer: {"code","nick","sid"} */
	public UserInfo getOtherBind(String json) {
		return toUser(json);
	}

	/** The session's user: {"code","nick","username","mobile","url"} */
	public UserInfo getUserDetail(String json) {
		return toUser(json);
	}

	/** {"img","uid","avatar","author","intro","postNum","readNum","fansNum"} */
	public StartInfo getWelcome(String json) {
		// An answer that is a JSON array gives null here, because toObject only accepts an object.
		JSONObject object = toObject(json);
		if (object == null) {
			return null;
		}
		StartInfo info = new StartInfo();
		info.setImg(str(object, "img"));
		info.setUid(str(object, "uid"));
		info.setAvatar(str(object, "avatar"));
		info.setAuthor(str(object, "author"));
		info.setIntro(str(object, "intro"));
		info.setPostNum(str(object, "postNum"));
		info.setReadNum(str(object, "readNum"));
		info.setFansNum(str(object, "fansNum"));
		return info;
	}

	/** [NewsInfo], keys as NewsInfo's fields; "time" in Unix seconds */
	public List<NewsInfo> getList(String json) {
		JSONArray array = toArray(json);
		if (array == null) {
			return null;
		}
		List<NewsInfo> list = new ArrayList<NewsInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			if (object == null) {
				continue;
			}
			NewsInfo info = new NewsInfo();
			info.setAid(str(object, "aid"));
			info.setUid(str(object, "uid"));
			info.setUsername(str(object, "username"));
			info.setTitle(str(object, "title"));
			info.setAuthor(str(object, "author"));
			info.setSunmary(str(object, "sunmary"));
			// tag and imgNum are read as ints (0 when missing or not numeric); the other counts
			// are kept as strings exactly as sent.
			info.setTag(object.optInt("tag"));
			info.setUrl(str(object, "url"));
			info.setViewNum(str(object, "viewNum"));
			info.setCommentNum(str(object, "commentNum"));
			info.setSharetimes(str(object, "sharetimes"));
			info.setFavtimes(str(object, "favtimes"));
			info.setImgNum(object.optInt("imgNum"));
			info.setImgNum1(str(object, "imgNum1"));
			info.setImgNum2(str(object, "imgNum2"));
			info.setImgNum3(str(object, "imgNum3"));
			info.setShareUrl(str(object, "shareUrl"));
			info.setCommentUrl(str(object, "commentUrl"));
			// time stays in Unix seconds, the unit CommonUtils.TimeStamp2Date multiplies by 1000;
			// optLong gives 0 when the key is missing.
			info.setTime(object.optLong("time"));
			list.add(info);
		}
		return list;
	}

	/** [{"uid","author","avatar","intro","fansNum","readNum","postNum","status"}] */
	public List<OrderInfo> getOrderList(String json) {
		JSONArray array = toArray(json);
		if (array == null) {
			return null;
		}
		List<OrderInfo> list = new ArrayList<OrderInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			if (object == null) {
				continue;
			}
			OrderInfo info = new OrderInfo();
			info.setUid(str(object, "uid"));
			info.setAuthor(str(object, "author"));
			info.setAvatar(str(object, "avatar"));
			info.setIntro(str(object, "intro"));
			info.setFansNum(str(object, "fansNum"));
			info.setReadNum(str(object, "readNum"));
			info.setPostNum(str(object, "postNum"));
			info.setStatus(str(object, "status"));
			list.add(info);
		}
		return list;
	}

	/** [{"title","icon","downloadUrl"}] */
	public List<AppInfo> getAppList(String json) {
		JSONArray array = toArray(json);
		if (array == null) {
			return null;
		}
		List<AppInfo> list = new ArrayList<AppInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			if (object == null) {
				continue;
			}
			AppInfo info = new AppInfo();
			info.setTitle(str(object, "title"));
			info.setIcon(str(object, "icon"));
			info.setDownloadUrl(str(object, "downloadUrl"));
			list.add(info);
		}
		return list;
	}

	/**
	 * The recognizer's result {"ws":[{"cw":[{"w":"word"}, ...]}, ...]} as plain text: the first
	 * candidate word of each segment, in order. Null when the text is not such JSON.
	 */
	public String parseIatResult(String json) {
		// For {"ws":[{"cw":[{"w":"你"}]},{"cw":[]},{"cw":[{"w":"好"},{"w":"号"}]}]} the empty middle
		// segment is skipped and only the first candidate of each other segment is kept, giving
		// "你好".
		JSONObject object = toObject(json);
		if (object == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		JSONArray words = object.optJSONArray("ws");
		// A missing ws gives null while an empty ws array gives "", so callers can tell no result
		// from an empty one.
		if (words == null) {
			return null;
		}
		for (int i = 0; i < words.length(); i++) {
			JSONObject segment = words.optJSONObject(i);
			if (segment == null) {
				continue;
			}
			JSONArray candidates = segment.optJSONArray("cw");
			if (candidates == null || candidates.length() == 0) {
				continue;
			}
			JSONObject first = candidates.optJSONObject(0);
			if (first != null) {
				// optString gives "" when the first candidate has no w, so that segment adds
				// nothing to the text.
				text.append(first.optString("w"));
			}
		}
		return text.toString();
	}

	private ResultInfo toResult(String json) {
		JSONObject object = toObject(json);
		if (object == null) {
			return null;
		}
		ResultInfo info = new ResultInfo();
		// A missing code reads as 0, the same as a code of 0 sent by the server.
		info.setCode(object.optInt("code"));
		info.setMessage(str(object, "message"));
		info.setData(str(object, "data"));
		info.setUserName(str(object, "userName"));
		return info;
	}

	/**
	 * Every UserInfo answer goes through here; keys an answer leaves out stay empty.
	 */
	private UserInfo toUser(String json) {
		JSONObject object = toObject(json);
		if (object == null) {
			return null;
		}
		UserInfo info = new UserInfo();
		info.setCode(object.optInt("code"));
		info.setUserId(str(object, "userId"));
		info.setNick(str(object, "nick"));
		info.setUsername(str(object, "username"));
		info.setMobile(str(object, "mobile"));
		info.setSid(str(object, "sid"));
		info.setUrl(str(object, "url"));
		info.setIntro(str(object, "intro"));
		info.setFansNum(str(object, "fansNum"));
		info.setFeedNum(str(object, "feedNum"));
		info.setPostNum(str(object, "postNum"));
		info.setReadNum(str(object, "readNum"));
		info.setStatus(str(object, "status"));
		return info;
	}

	private JSONObject toObject(String json) {
		// TextUtils.isEmpty covers both null and "", so a null answer comes back as null without
		// the parser throwing.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// Surrounding whitespace is dropped before parsing; text that is an array, or not JSON
			// at all, throws and ends as null.
			return new JSONObject(json.trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private JSONArray toArray(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new JSONArray(json.trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The value as text, a number written as given; "" when the key is missing or null.
	 */
	private String str(JSONObject object, String key) {
		// isNull is true both for a missing key and for an explicit JSON null; without this check
		// optString would return the text "null" for the latter.
		if (object.isNull(key)) {
			return "";
		}
		// Numbers come back as their text, so 12 gives "12", the same as the string "12".
		return object.optString(key, "");
	}
}
