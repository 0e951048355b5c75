/*
 * Holds the user's account data as plain fields with no logic. SettingActivity reads it from
 * ParameterUtils: an empty userId means nobody is logged in, and userId and sid go into the logout
 * request. A freshly constructed instance, whose strings are all null and whose code is 0, is what
 * logout saves over the stored user.
 */
package com.news.disclosenews.molde;

public class UserInfo {

	private int code;
	/**
	 * TextUtils.isEmpty treats both null and "" here as logged out.
	 */
	private String userId;
	private String nick;
	private String username;
	private String mobile;
	/**
	 * Sent as sid, together with userId, in the logout request.
	 */
	private String sid;
	private String url;
	private String intro;
	private String fansNum;
	private String feedNum;
	private String postNum;
	private String readNum;
	private String status;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getFansNum() {
		return fansNum;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}

	public String getFeedNum() {
		return feedNum;
	}

	public void setFeedNum(String feedNum) {
		this.feedNum = feedNum;
	}

	public String getPostNum() {
		return postNum;
	}

	public void setPostNum(String postNum) {
		this.postNum = postNum;
	}

	public String getReadNum() {
		return readNum;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
