/*
 * Tests the local store behind the news tab and the comment list, through the SqliteOperation
 * singleton. News is kept one row per article id in each channel and paged 15 to a page; saving an
 * article again updates its row and keeps its favourite flag. Channels are saved one by one and
 * deleted together. Comments are read per article, newest first, one per id, and only recent ones
 * are returned.
 */
package com.news.disclosenews.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.molde.Channel;
import com.news.disclosenews.molde.CommentInfo;
import com.news.disclosenews.molde.NewsInfo;

import org.junit.Test;

import java.util.List;

/** The offline store the news tab and the comment list rest on. */
public class NewsDataRulesTest extends StandInTestBase {

	private static NewsInfo news(String aid, String title) {
		NewsInfo info = new NewsInfo();
		info.setAid(aid);
		info.setTitle(title);
		info.setAuthor("作者");
		return info;
	}

	/**
	 * The date is stored as the string form of epoch milliseconds.
	 */
	private static CommentInfo comment(String id, long date, String text) {
		CommentInfo info = new CommentInfo();
		info.setComment_id(id);
		info.setComment_date(String.valueOf(date));
		info.setComment_contents(text);
		return info;
	}

	@Test
	public void newsRowsAreOnePerArticleAndPagedByChannel() {
		SqliteOperation data = SqliteOperation.getInstance();
		// With 17 articles in channel "3", pages 1, 2 and 3 hold 15, 2 and 0 rows.
		for (int i = 1; i <= 17; i++) {
			data.saveNewsInfo(news("a" + i, "标题" + i), "3");
		}
		// Channel "4" holds its own row, which is absent from channel "3"'s pages.
		data.saveNewsInfo(news("b1", "别的频道"), "4");
		assertEquals(15, data.getNewsInfos("3", 1).size());
		assertEquals(2, data.getNewsInfos("3", 2).size());
		assertEquals(0, data.getNewsInfos("3", 3).size());
		assertEquals("别的频道", data.getNewsInfos("4", 1).get(0).getTitle());

		// saved again: the row is updated, not added, and a favourite stays one
		data.saveCollect(news("b1", "别的频道"));
		// Re-saved with a new title, the row is updated in place: channel "4" still holds one row.
		data.saveNewsInfo(news("b1", "新标题"), "4");
		List<NewsInfo> other = data.getNewsInfos("4", 1);
		assertEquals(1, other.size());
		assertEquals("新标题", other.get(0).getTitle());
		// The favourite mark survives the update.
		assertTrue(data.checkCollect(other.get(0)));
	}

	@Test
	public void channelsAreReplacedAsAWhole() {
		SqliteOperation data = SqliteOperation.getInstance();
		// Each row is catid, name and mark.
		String[][] rows = { { "1", "推荐", "1" }, { "2", "排行", "2" }, { "3", "新车", "0" } };
		for (String[] row : rows) {
			Channel channel = new Channel();
			channel.setCatid(row[0]);
			channel.setCatname(row[1]);
			channel.setMark(Integer.parseInt(row[2]));
			data.saveChannel(channel);
		}
		List<Channel> saved = data.getChannel();
		assertEquals(3, saved.size());
		// Channels come back in the order saved, so index 1 is the second one.
		assertEquals("排行", saved.get(1).getCatname());
		assertEquals(2, saved.get(1).getMark());
		// delChannel empties the table in one call.
		data.delChannel();
		assertEquals(0, data.getChannel().size());
	}

	@Test
	public void localCommentsAreRecentNewestFirstOnePerId() {
		SqliteOperation data = SqliteOperation.getInstance();
		long now = System.currentTimeMillis();
		data.saveComment(comment("1", now - 60000, "早"), "7");
		data.saveComment(comment("2", now - 1000, "晚"), "7");
		// A comment 13 hours old is dropped, while one a minute old is kept.
		data.saveComment(comment("3", now - 13 * 3600 * 1000L, "过时"), "7");
		// This comment is on article "8", so it is not in article "7"'s list.
		data.saveComment(comment("4", now, "别的文章"), "8");
		// The same id saved again replaces the text rather than adding a row.
		data.saveComment(comment("1", now - 60000, "改过"), "7");
		List<CommentInfo> list = data.getComment(1, "7");
		assertEquals(2, list.size());
		// Newest first: id 2 (1 s old) comes before id 1 (60 s old), and stale id 3 and article
		// 8's id 4 are left out, which gives 2 rows.
		assertEquals("晚", list.get(0).getComment_contents());
		assertEquals("改过", list.get(1).getComment_contents());
	}
}
