package com.news.disclosenews.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.molde.NewsInfo;

import java.util.List;

import org.junit.Test;

/** The favourite (collect) rules of SqliteOperation. */
public class CollectRulesTest extends StandInTestBase {

	private static NewsInfo news(String aid) {
		NewsInfo info = new NewsInfo();
		info.setAid(aid);
		info.setTitle("标题" + aid);
		info.setAuthor("作者");
		return info;
	}

	@Test
	public void favouritesAreAFlagOnTheArticleListedNewestFirst() throws InterruptedException {
		SqliteOperation data = SqliteOperation.getInstance();
		assertFalse(data.checkCollect(news("c1")));

		// a cached article keeps its channel while it is a favourite and after it is removed
		data.saveNewsInfo(news("c1"), "3");
		data.saveCollect(news("c1"));
		assertTrue(data.checkCollect(news("c1")));
		assertEquals("c1", data.getNewsInfos("3", 1).get(0).getAid());
		data.delCollect(news("c1"));
		assertFalse(data.checkCollect(news("c1")));
		assertEquals(0, data.getCollect(1).size());
		assertEquals(1, data.getNewsInfos("3", 1).size());

		// favourites: newest save first, 15 a page
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 16; i++) {
			SystemClock.setCurrentTimeMillis(now + i * 60000L);
			Thread.sleep(2); // a later save time whichever clock the app reads
			data.saveCollect(news("f" + i));
		}
		List<NewsInfo> page1 = data.getCollect(1);
		assertEquals(15, page1.size());
		assertEquals("f16", page1.get(0).getAid());
		assertEquals("标题f16", page1.get(0).getTitle());
		List<NewsInfo> page2 = data.getCollect(2);
		assertEquals(1, page2.size());
		assertEquals("f1", page2.get(0).getAid());
		// an article saved only as a favourite is in no channel's list
		assertEquals(1, data.getNewsInfos("3", 1).size());
	}
}
