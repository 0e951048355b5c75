/*
 * Names the three SQLite tables and their columns as constants and builds the CREATE TABLE
 * statements for them. SqliteOperation uses the constants in its queries, so a name changed here
 * changes both the schema and every query that reads it. Each table gets an autoincrement _id
 * primary key from BaseColumns; article and comment ids are plain columns without a unique
 * constraint.
 */
package com.news.disclosenews.data;

import android.provider.BaseColumns;

public class TableCoumns {
	
	/**
	 * Inner classes only hold constants; because the fields are compile-time constants they are
	 * read statically without an outer instance.
	 */
	public class ChannelTabel implements BaseColumns{
		public static final String TABLENAME = "tb_newstype";
		public static final String CATNAME = "catname";
		public static final String CATID = "catid";
		public static final String MARK = "mark";
	}
	
	/**
	 * One table serves both category listings and collected articles.
	 */
	public class NewsTabel implements BaseColumns{
		public static final String TABLENAME = "tb_newsinfo";
		public static final String AID = "aid";
		public static final String UID = "uid";
		public static final String USERNAME = "username";
		public static final String TITLE = "title";
		public static final String AUTHOR = "author";
		public static final String SUNMARY = "sunmary";
		public static final String TAG = "tag";
		public static final String URL = "url";
		public static final String VIEWNUM = "viewNum";
		public static final String COMMENTNUM = "commentNum";
		public static final String SHARETIMES = "sharetimes";
		public static final String FAVTIMES = "favtimes";
		public static final String IMGNUM = "imgNum";
		public static final String IMGNUM1 = "imgNum1";
		public static final String IMGNUM2 = "imgNum2";
		public static final String IMGNUM3 = "imgNum3";
		public static final String SHAREURL = "shareurl";
		public static final String COMMENTURL = "commenturl";
		public static final String TIME = "time";
		public static final String CATID = "catid";
		/**
		 * Millisecond timestamp written when an article is collected; it orders the collected
		 * list.
		 */
		public static final String SAVETIME = "savetime";
		
		/**
		 * 0 for a plain row, 1 for a collected article.
		 */
		public static final String TYPE = "type";
	}
	
	/**
	 * newsId links each comment to the article whose comments are listed.
	 */
	public class CommentTabel implements BaseColumns{
		public static final String TABLENAME = "tb_comment";
		public static final String COMMENTID = "comment_id";
		public static final String COMMENTDATE = "comment_date";
		public static final String CONTENT = "comment_contents";
		public static final String UNAME = "uname";
		public static final String FROM = "ip_from";
		public static final String UPTIMES = "uptimes";
		public static final String USERFACE = "userFace";
		public static final String NEWSID = "newsId";
	}

	/**
	 * "if not exists" makes a repeat run a no-op when the table is already there, leaving its rows
	 * in place.
	 */
	public static String createChannel(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(ChannelTabel.TABLENAME+"(");
		buffer.append(ChannelTabel._ID +" integer primary key autoincrement,");
		buffer.append(ChannelTabel.CATID+" integer,");
		buffer.append(ChannelTabel.MARK+" integer,");
		buffer.append(ChannelTabel.CATNAME+" text)");
		return buffer.toString();
	}
	
	/**
	 * No unique index on aid, so one row per article depends on SqliteOperation updating before
	 * inserting.
	 */
	public static String createNewsTabel(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(NewsTabel.TABLENAME+"(");
		buffer.append(NewsTabel._ID +" integer primary key autoincrement,");
		// Declared integer while code binds aid as a string; SQLite's integer affinity stores
		// numeric strings as numbers, so lookups by "aid=?" still match.
		buffer.append(NewsTabel.AID+" integer,");
		buffer.append(NewsTabel.UID+" integer,");
		buffer.append(NewsTabel.USERNAME+" text,");
		buffer.append(NewsTabel.TITLE+" text,");
		buffer.append(NewsTabel.AUTHOR+" text,");
		buffer.append(NewsTabel.SUNMARY+" text,");
		buffer.append(NewsTabel.TAG+" integer,");
		buffer.append(NewsTabel.URL+" text,");
		buffer.append(NewsTabel.VIEWNUM+" text,");
		buffer.append(NewsTabel.COMMENTNUM+" integer,");
		buffer.append(NewsTabel.SHARETIMES+" integer,");
		buffer.append(NewsTabel.FAVTIMES+" integer,");
		buffer.append(NewsTabel.IMGNUM+" integer,");
		buffer.append(NewsTabel.IMGNUM1+" text,");
		buffer.append(NewsTabel.IMGNUM2+" text,");
		buffer.append(NewsTabel.IMGNUM3+" text,");
		buffer.append(NewsTabel.SHAREURL+" text,");
		buffer.append(NewsTabel.COMMENTURL+" text,");
		buffer.append(NewsTabel.TIME+" integer,");
		buffer.append(NewsTabel.CATID+" integer,");
		buffer.append(NewsTabel.SAVETIME+" integer,");
		buffer.append(NewsTabel.TYPE+" integer)");
		return buffer.toString();
	}

	public static String createComment(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(CommentTabel.TABLENAME+"(");
		buffer.append(CommentTabel._ID +" integer primary key autoincrement,");
		buffer.append(CommentTabel.COMMENTID+" integer,");
		// Integer affinity lets the 12-hour filter compare dates numerically against a millisecond
		// cutoff.
		buffer.append(CommentTabel.COMMENTDATE+" integer,");
		buffer.append(CommentTabel.NEWSID+" integer,");
		buffer.append(CommentTabel.UNAME+" text,");
		buffer.append(CommentTabel.CONTENT+" text,");
		buffer.append(CommentTabel.FROM+" text,");
		buffer.append(CommentTabel.UPTIMES+" text,");
		buffer.append(CommentTabel.USERFACE+" text)");
		return buffer.toString();
	}
}
