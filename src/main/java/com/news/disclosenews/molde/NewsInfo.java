/*
 * Carries one article between screens as plain fields with getters and setters and no logic. It
 * implements Serializable, so an instance can be placed in an Intent or Bundle extra, and every
 * field is a String, int or long, which serialize without extra work. Counters arrive as strings
 * and need parsing before any arithmetic.
 */
package com.news.disclosenews.molde;

import java.io.Serializable;

/**
 * An article. time is Unix seconds; sharetimes is the praise count; imgNum is how many of
 * imgNum1..imgNum3 (image addresses) the row shows.
 */
public class NewsInfo implements Serializable {

	/**
	 * Fixed at 1 so data serialized before a field is added can still be read; changing an
	 * existing field's type breaks that compatibility.
	 */
	private static final long serialVersionUID = 1L;

	private String aid;
	private String uid;
	private String username;
	private String title;
	private String author;
	private String sunmary;
	private int tag;
	private String url;
	private String viewNum;
	/**
	 * Held as a string like viewNum, so a count such as "12" must go through Integer.parseInt
	 * before it can be incremented.
	 */
	private String commentNum;
	private String sharetimes;
	private String favtimes;
	/**
	 * With imgNum at 2, for example, imgNum1 and imgNum2 hold the image addresses and imgNum3 is
	 * not shown.
	 */
	private int imgNum;
	private String imgNum1;
	private String imgNum2;
	private String imgNum3;
	private String shareUrl;
	private String commentUrl;
	/**
	 * Multiply by 1000 before building a java.util.Date, so 1,000,000,000 becomes
	 * 1,000,000,000,000 milliseconds.
	 */
	private long time;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSunmary() {
		return sunmary;
	}

	public void setSunmary(String sunmary) {
		this.sunmary = sunmary;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getViewNum() {
		return viewNum;
	}

	public void setViewNum(String viewNum) {
		this.viewNum = viewNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getSharetimes() {
		return sharetimes;
	}

	public void setSharetimes(String sharetimes) {
		this.sharetimes = sharetimes;
	}

	public String getFavtimes() {
		return favtimes;
	}

	public void setFavtimes(String favtimes) {
		this.favtimes = favtimes;
	}

	public int getImgNum() {
		return imgNum;
	}

	public void setImgNum(int imgNum) {
		this.imgNum = imgNum;
	}

	public String getImgNum1() {
		return imgNum1;
	}

	public void setImgNum1(String imgNum1) {
		this.imgNum1 = imgNum1;
	}

	public String getImgNum2() {
		return imgNum2;
	}

	public void setImgNum2(String imgNum2) {
		this.imgNum2 = imgNum2;
	}

	public String getImgNum3() {
		return imgNum3;
	}

	public void setImgNum3(String imgNum3) {
		this.imgNum3 = imgNum3;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getCommentUrl() {
		return commentUrl;
	}

	public void setCommentUrl(String commentUrl) {
		this.commentUrl = commentUrl;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
