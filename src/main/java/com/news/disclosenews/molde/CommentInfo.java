/*
 * Holds one comment as plain strings, with no checks or conversion; CommentAdapter reads the user
 * face, name, origin, contents and uptimes to fill a row, and does not read the id or date fields.
 */
package com.news.disclosenews.molde;

public class CommentInfo {

	private String comment_id;
	private String comment_date;
	private String comment_contents;
	private String uname;
	/**
	 * When non-empty, this is appended after the user name in the row heading, separated by two
	 * spaces.
	 */
	private String ip_from;
	private String uptimes;
	private String userFace;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getComment_date() {
		return comment_date;
	}

	public void setComment_date(String comment_date) {
		this.comment_date = comment_date;
	}

	public String getComment_contents() {
		return comment_contents;
	}

	public void setComment_contents(String comment_contents) {
		this.comment_contents = comment_contents;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getIp_from() {
		return ip_from;
	}

	public void setIp_from(String ip_from) {
		this.ip_from = ip_from;
	}

	public String getUptimes() {
		return uptimes;
	}

	public void setUptimes(String uptimes) {
		this.uptimes = uptimes;
	}

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

}
