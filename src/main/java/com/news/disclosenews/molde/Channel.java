package com.news.disclosenews.molde;

import java.io.Serializable;

/**
 * A news channel. mark: 0 plain list, 1 the recommended channel, 2 ranking,
 * 111 the local favourites tab.
 */
public class Channel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String catid;
	private String catname;
	private int mark;

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

}
