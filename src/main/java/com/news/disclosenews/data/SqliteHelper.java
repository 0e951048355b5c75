/*
 * Contract for local storage of channels, news lists, comments and collected articles.
 * BaseActivity gets its implementation from SqliteOperation.getInstance(). News, comments and
 * collections are read one page at a time.
 */
package com.news.disclosenews.data;

import com.news.disclosenews.molde.Channel;
import com.news.disclosenews.molde.CommentInfo;
import com.news.disclosenews.molde.NewsInfo;

import java.util.ArrayList;

/**
 * 定义数据管理
 * 
 */
public interface SqliteHelper {

	/*保存并获取频道信息*/
	void saveChannel(Channel channel);
	ArrayList<Channel> getChannel();
	void delChannel();

	/*保存并获取新闻列表信息*/
	void saveNewsInfo(NewsInfo newsInfo, String id);
	/**
	 * Returns one page of the news rows saved under the given id.
	 */
	ArrayList<NewsInfo> getNewsInfos(String id, int page);
	void delNews();



	/*保存并获取评论列表*/
	void saveComment(CommentInfo commentInfo,String newId);
	ArrayList<CommentInfo> getComment(int page ,String id);
	void delComment();


	/*收藏*/
	void saveCollect(NewsInfo newsInfo);
	ArrayList<NewsInfo> getCollect(int page);
	void delCollect(NewsInfo info);
	boolean checkCollect(NewsInfo info);

}
