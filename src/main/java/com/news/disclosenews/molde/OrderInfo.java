/*
 * Describes one author account as plain strings, with no parsing or checks; it is Serializable, so
 * it can be passed in an Intent or Bundle extra.
 */
package com.news.disclosenews.molde;

import java.io.Serializable;

/**
 * An author (media account). status is "1" when the user subscribes to it, else "0".
 */
public class OrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String author;
	private String avatar;
	private String intro;
	/**
	 * The three counts stay strings as received, so parse them before comparing or adding.
	 */
	private String fansNum;
	private String readNum;
	private String postNum;
	/**
	 * Compare with "1".equals(status), which also gives false rather than an exception when status
	 * is null.
	 */
	private String status;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public String getReadNum() {
		return readNum;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public String getPostNum() {
		return postNum;
	}

	public void setPostNum(String postNum) {
		this.postNum = postNum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
