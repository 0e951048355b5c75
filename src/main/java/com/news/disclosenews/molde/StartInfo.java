/*
 * Plain holder for the splash entry with no logic; besides img it carries the same author fields
 * as OrderInfo except status, all as strings.
 */
package com.news.disclosenews.molde;

/**
 * The splash entry: the ad image address (img) and the author it presents.
 */
public class StartInfo {

	private String img;
	/**
	 * Id of the presented author; this and the following fields describe that author, not the
	 * logged-in user.
	 */
	private String uid;
	private String avatar;
	private String author;
	private String intro;
	/**
	 * Counts stay strings as received, so parse them before doing arithmetic.
	 */
	private String postNum;
	private String readNum;
	private String fansNum;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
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

	public String getFansNum() {
		return fansNum;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}

}
