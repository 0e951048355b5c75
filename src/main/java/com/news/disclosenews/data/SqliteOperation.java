/*
 * Stores and reads the app's channels, news articles and comments in SQLite through one shared
 * instance that gets its database from a helper built on the application context. Each method
 * fetches a readable or writable database first and then runs one query, insert, update or delete
 * against the tables named in TableCoumns. Articles and comments are saved by updating the row
 * with the same id and inserting only when no row changed. The news table holds both category
 * listings and collected articles, which are told apart by the type column: 0 for plain rows and 1
 * for collected ones. List readers return pages of 15 rows, with page numbers starting at 1.
 */
package com.news.disclosenews.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.news.disclosenews.basic.BaseApplication;
import com.news.disclosenews.data.TableCoumns.ChannelTabel;
import com.news.disclosenews.data.TableCoumns.CommentTabel;
import com.news.disclosenews.data.TableCoumns.NewsTabel;
import com.news.disclosenews.molde.Channel;
import com.news.disclosenews.molde.CommentInfo;
import com.news.disclosenews.molde.NewsInfo;

import java.util.ArrayList;

public class SqliteOperation implements SqliteHelper{
	/**
	 * Page size for every paged query; page n skips (n-1)*15 rows, so page 3 returns rows 30 to
	 * 44.
	 */
	private int number = 15;
	/**
	 * Created once with the instance, so all callers share this one helper.
	 */
	private NewsDataBaseHelper helper = new NewsDataBaseHelper(BaseApplication.getInstance());
	/**
	 * Reassigned at the start of each method and used only inside that method.
	 */
	private SQLiteDatabase database;

	private static SqliteOperation operation = null;
	
	private SqliteOperation(){
	}
	
	/**
	 * Creates the single instance on first call under a lock on the class, so concurrent first
	 * calls still get the same object.
	 */
	public static SqliteOperation getInstance(){
		synchronized (SqliteOperation.class) {
			if (operation == null) {
				operation = new SqliteOperation();
			}
		}
		return operation;
	}
	
	/**
	 * Inserts without checking for an existing catid, so saving the same channel twice leaves two
	 * rows; callers replacing the list call delChannel first.
	 */
	@Override
	public void saveChannel(Channel channel) {
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ChannelTabel.CATID, channel.getCatid());
		values.put(ChannelTabel.CATNAME, channel.getCatname());
		values.put(ChannelTabel.MARK, channel.getMark());
		database.insert(ChannelTabel.TABLENAME, "", values);
	}

	@Override
	public ArrayList<Channel> getChannel() {
		// Stays null if the query throws, so callers must handle a null list as well as an empty
		// one.
		ArrayList<Channel> channels = null;
		Cursor cursor = null;
		database = helper.getReadableDatabase();
		try {
			cursor = database.query(ChannelTabel.TABLENAME, null, null, null, null, null, null);
			if (cursor != null) {
				channels = new ArrayList<Channel>(cursor.getCount());
				while (cursor.moveToNext()) {
					Channel channel = new Channel();
					// catid is declared integer in the schema but read back as a string.
					channel.setCatid(cursor.getString(cursor.getColumnIndex(ChannelTabel.CATID)));
					channel.setCatname(cursor.getString(cursor.getColumnIndex(ChannelTabel.CATNAME)));
					channel.setMark(cursor.getInt(cursor.getColumnIndex(ChannelTabel.MARK)));
					channels.add(channel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return channels;
	}

	/**
	 * An empty where clause deletes every channel row.
	 */
	@Override
	public void delChannel() {
		database = helper.getWritableDatabase();
		database.delete(ChannelTabel.TABLENAME, "", null);
	}

	/**
	 * Upserts by aid: the update runs first and a row is inserted only when it changed no rows.
	 */
	@Override
	public void saveNewsInfo(NewsInfo info,String id) {
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(NewsTabel.AUTHOR, info.getAuthor());
		values.put(NewsTabel.COMMENTNUM, info.getCommentNum());
		values.put(NewsTabel.FAVTIMES, info.getFavtimes());
		values.put(NewsTabel.IMGNUM, info.getImgNum());
		values.put(NewsTabel.IMGNUM1, info.getImgNum1());
		values.put(NewsTabel.IMGNUM2, info.getImgNum2());
		values.put(NewsTabel.IMGNUM3, info.getImgNum3());
		values.put(NewsTabel.SHARETIMES, info.getSharetimes());
		values.put(NewsTabel.SUNMARY, info.getSunmary());
		values.put(NewsTabel.TAG, info.getTag());
		values.put(NewsTabel.TIME, info.getTime());
		values.put(NewsTabel.TITLE, info.getTitle());
		values.put(NewsTabel.UID, info.getUid());
		values.put(NewsTabel.URL, info.getUrl());
		values.put(NewsTabel.USERNAME, info.getUsername());
		values.put(NewsTabel.VIEWNUM, info.getViewNum());
		values.put(NewsTabel.CATID, id);
		values.put(NewsTabel.SHAREURL, info.getShareUrl());
		values.put(NewsTabel.COMMENTURL, info.getCommentUrl());
		int num = database.update(NewsTabel.TABLENAME, values, "aid=?", new String[]{info.getAid()});
		// type and aid are added only for a new row, so refreshing an already collected article
		// keeps its type of 1.
		if (num < 1) {
			values.put(NewsTabel.TYPE, 0);
			values.put(NewsTabel.AID, info.getAid());
			database.insert(NewsTabel.TABLENAME, "", values);
		}
	}

	@Override
	public ArrayList<NewsInfo> getNewsInfos(String id,int page) {
		database = helper.getReadableDatabase();
		Cursor cursor = null;
		int p = (page-1) * number;
		ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
		
		try {
			// Groups by aid so duplicate rows for an article show once, with no ordering; the
			// limit string is "offset,count", for example "15,15" for page 2.
			cursor = database.query(NewsTabel.TABLENAME, null, NewsTabel.CATID +"=?", new String[]{id}, NewsTabel.AID, "", "", p + "," + number);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					NewsInfo info = getNewsInfo(cursor);
					list.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return list;
	}

	/**
	 * Deletes every row in the news table, collected articles included.
	 */
	@Override
	public void delNews() {
		database = helper.getWritableDatabase();
		database.delete(NewsTabel.TABLENAME, "", null);
	}
	
	/**
	 * Marks an article collected with type 1 and stamps savetime with the current time in
	 * milliseconds, updating by aid or inserting if absent.
	 */
	@Override
	public void saveCollect(NewsInfo info) {
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(NewsTabel.TYPE, 1);
		values.put(NewsTabel.AUTHOR, info.getAuthor());
		values.put(NewsTabel.COMMENTNUM, info.getCommentNum());
		values.put(NewsTabel.FAVTIMES, info.getFavtimes());
		values.put(NewsTabel.IMGNUM, info.getImgNum());
		values.put(NewsTabel.IMGNUM1, info.getImgNum1());
		values.put(NewsTabel.IMGNUM2, info.getImgNum2());
		values.put(NewsTabel.IMGNUM3, info.getImgNum3());
		values.put(NewsTabel.SHARETIMES, info.getSharetimes());
		values.put(NewsTabel.SUNMARY, info.getSunmary());
		values.put(NewsTabel.TAG, info.getTag());
		values.put(NewsTabel.TIME, info.getTime());
		values.put(NewsTabel.TITLE, info.getTitle());
		values.put(NewsTabel.UID, info.getUid());
		values.put(NewsTabel.URL, info.getUrl());
		values.put(NewsTabel.USERNAME, info.getUsername());
		values.put(NewsTabel.VIEWNUM, info.getViewNum());
		values.put(NewsTabel.SHAREURL, info.getShareUrl());
		values.put(NewsTabel.COMMENTURL, info.getCommentUrl());
		values.put(NewsTabel.SAVETIME, System.currentTimeMillis());
		// catid is not in the values, so an existing row keeps its category and a newly inserted
		// one has none, which keeps it out of getNewsInfos.
		int num = database.update(NewsTabel.TABLENAME, values, "aid=?", new String[]{info.getAid()});
		if (num < 1) {
			values.put(NewsTabel.AID, info.getAid());
			database.insert(NewsTabel.TABLENAME, "", values);
		}
	}

	@Override
	public ArrayList<NewsInfo> getCollect(int page) {
		// Collected articles, newest savetime first, one page of 15.
		database = helper.getReadableDatabase();
		int p = (page-1) * number;
		Cursor cursor = null;
		ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
		
		try {
			cursor = database.query(NewsTabel.TABLENAME, null, NewsTabel.TYPE +"=?", new String[]{"1"}, "", "", NewsTabel.SAVETIME +" desc", p + "," + number);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					NewsInfo info = getNewsInfo(cursor);
					list.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return list;
	}

	/**
	 * Maps the current cursor row to an article; it needs every news column in the cursor, so
	 * queries feeding it use a null projection.
	 */
	private NewsInfo getNewsInfo(Cursor cursor){
		NewsInfo info = new NewsInfo();
		info.setAid(cursor.getString(cursor.getColumnIndex(NewsTabel.AID)));
		info.setAuthor(cursor.getString(cursor.getColumnIndex(NewsTabel.AUTHOR)));
		info.setCommentNum(cursor.getString(cursor.getColumnIndex(NewsTabel.COMMENTNUM)));
		info.setFavtimes(cursor.getString(cursor.getColumnIndex(NewsTabel.FAVTIMES)));
		info.setImgNum(cursor.getInt(cursor.getColumnIndex(NewsTabel.IMGNUM)));
		info.setImgNum1(cursor.getString(cursor.getColumnIndex(NewsTabel.IMGNUM1)));
		info.setImgNum2(cursor.getString(cursor.getColumnIndex(NewsTabel.IMGNUM2)));
		info.setImgNum3(cursor.getString(cursor.getColumnIndex(NewsTabel.IMGNUM3)));
		info.setSharetimes(cursor.getString(cursor.getColumnIndex(NewsTabel.SHARETIMES)));
		info.setSunmary(cursor.getString(cursor.getColumnIndex(NewsTabel.SUNMARY)));
		info.setTag(cursor.getInt(cursor.getColumnIndex(NewsTabel.TAG)));
		info.setTime(cursor.getLong(cursor.getColumnIndex(NewsTabel.TIME)));
		info.setTitle(cursor.getString(cursor.getColumnIndex(NewsTabel.TITLE)));
		info.setUid(cursor.getString(cursor.getColumnIndex(NewsTabel.UID)));
		info.setUrl(cursor.getString(cursor.getColumnIndex(NewsTabel.URL)));
		info.setUsername(cursor.getString(cursor.getColumnIndex(NewsTabel.USERNAME)));
		info.setViewNum(cursor.getString(cursor.getColumnIndex(NewsTabel.VIEWNUM)));
		info.setShareUrl(cursor.getString(cursor.getColumnIndex(NewsTabel.SHAREURL)));
		info.setCommentUrl(cursor.getString(cursor.getColumnIndex(NewsTabel.COMMENTURL)));
		return info;
	}
	
	/**
	 * Clears the collected flag by setting type to 0 instead of deleting the row, so the article
	 * still appears in its category listing; savetime, share and comment URLs are left unchanged.
	 */
	@Override
	public void delCollect(NewsInfo info) {
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(NewsTabel.TYPE, 0);
		values.put(NewsTabel.AUTHOR, info.getAuthor());
		values.put(NewsTabel.COMMENTNUM, info.getCommentNum());
		values.put(NewsTabel.FAVTIMES, info.getFavtimes());
		values.put(NewsTabel.IMGNUM, info.getImgNum());
		values.put(NewsTabel.IMGNUM1, info.getImgNum1());
		values.put(NewsTabel.IMGNUM2, info.getImgNum2());
		values.put(NewsTabel.IMGNUM3, info.getImgNum3());
		values.put(NewsTabel.SHARETIMES, info.getSharetimes());
		values.put(NewsTabel.SUNMARY, info.getSunmary());
		values.put(NewsTabel.TAG, info.getTag());
		values.put(NewsTabel.TIME, info.getTime());
		values.put(NewsTabel.TITLE, info.getTitle());
		values.put(NewsTabel.UID, info.getUid());
		values.put(NewsTabel.URL, info.getUrl());
		values.put(NewsTabel.USERNAME, info.getUsername());
		values.put(NewsTabel.VIEWNUM, info.getViewNum());
		int num = database.update(NewsTabel.TABLENAME, values, "aid=?", new String[]{info.getAid()});
		// An unknown aid is inserted as a new uncollected row.
		if (num < 1) {
			values.put(NewsTabel.AID, info.getAid());
			database.insert(NewsTabel.TABLENAME, "", values);
		}
	}

	@Override
	public boolean checkCollect(NewsInfo info) {
		boolean hasCollect = false;
		database = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.query(NewsTabel.TABLENAME, new String[]{NewsTabel.TYPE}, NewsTabel.AID +"=?", new String[]{info.getAid()}, "", "", "");
			// Only the first matching row is checked if several share the aid.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				int type = cursor.getInt(0);
				if (type == 1) {
					hasCollect = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasCollect;
	}

	@Override
	public ArrayList<CommentInfo> getComment(int page,String id) {
		database = helper.getReadableDatabase();
		int p = (page-1) * number;
		Cursor cursor = null;
		ArrayList<CommentInfo> list = new ArrayList<CommentInfo>();
		// only comments from the last 12 hours
		long since = System.currentTimeMillis()-12*60*60*1000;
		try {
			// The cutoff is now minus 43,200,000 ms, so with now at 1,000,000,000 only rows whose
			// comment_date is above 956,800,000 match; dates must be stored as millisecond values
			// for this filter to hold.
			cursor = database.query(CommentTabel.TABLENAME, null, CommentTabel.NEWSID +"=? and "+CommentTabel.COMMENTDATE +">?", new String[]{id,since+""}, "", "", CommentTabel.COMMENTDATE +" desc", p + "," + number);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					CommentInfo info = getCommentInfo(cursor);
					list.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Reads the comment columns by name; newsId and _id are not copied.
	 */
	private CommentInfo getCommentInfo(Cursor cursor){
		CommentInfo info = new CommentInfo();
		info.setComment_contents(cursor.getString(cursor.getColumnIndex(CommentTabel.CONTENT)));
		info.setComment_date(cursor.getString(cursor.getColumnIndex(CommentTabel.COMMENTDATE)));
		info.setComment_id(cursor.getString(cursor.getColumnIndex(CommentTabel.COMMENTID)));
		info.setIp_from(cursor.getString(cursor.getColumnIndex(CommentTabel.FROM)));
		info.setUname(cursor.getString(cursor.getColumnIndex(CommentTabel.UNAME)));
		info.setUptimes(cursor.getString(cursor.getColumnIndex(CommentTabel.UPTIMES)));
		info.setUserFace(cursor.getString(cursor.getColumnIndex(CommentTabel.USERFACE)));
		return info;
	}

	/**
	 * An empty where clause deletes every comment row.
	 */
	@Override
	public void delComment() {
		database = helper.getWritableDatabase();
		database.delete(CommentTabel.TABLENAME, "", null);
	}

	/**
	 * Upserts by comment_id, writing newsId each time so a saved comment moves to the article id
	 * given here.
	 */
	@Override
	public void saveComment(CommentInfo comment,String id) {
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CommentTabel.COMMENTDATE, comment.getComment_date());
		values.put(CommentTabel.CONTENT, comment.getComment_contents());
		values.put(CommentTabel.FROM, comment.getIp_from());
		values.put(CommentTabel.UNAME, comment.getUname());
		values.put(CommentTabel.UPTIMES, comment.getUptimes());
		values.put(CommentTabel.USERFACE, comment.getUserFace());
		values.put(CommentTabel.NEWSID, id);
		int num = database.update(CommentTabel.TABLENAME, values, CommentTabel.COMMENTID +"=?", new String[]{comment.getComment_id()});
		if (num < 1) {
			values.put(CommentTabel.COMMENTID, comment.getComment_id());
			database.insert(CommentTabel.TABLENAME, "", values);
		}
	}
}
