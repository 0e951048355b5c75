/*
 * Checks how ServiceRequest reports the server's refusals and how JsonParas converts field types
 * in a news list and returns null for text of the wrong shape.
 */
package com.news.disclosenews.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.molde.NewsInfo;
import com.news.disclosenews.molde.ResultInfo;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** JsonParas and ServiceRequest on the server's refusals and on answers of another shape (news, articles, comments). */
public class ServerAnswersTest extends StandInTestBase {

	@Test
	public void refusalsAndOtherShapes() {
		ServiceRequest request = ServiceRequest.getInstance();
		Map<String, String> praise = new HashMap<String, String>();
		praise.put("m", "getPraise");
		praise.put("aid", "no-such-article");
		// Praising an unknown article is refused with code 0 and "文章不存在", which says the article
		// does not exist.
		ResultInfo refused = request.getPraise(praise);
		assertEquals(0, refused.getCode());
		assertEquals("文章不存在", refused.getMessage());
		Map<String, String> empty = new HashMap<String, String>();
		empty.put("content", "");
		empty.put("docUrl", "/comment/1.html");
		// A comment with empty content is answered with 0.
		assertEquals(Integer.valueOf(0), request.updateComment(empty));

		JsonParas json = JsonParas.getInstance();
		// Numbers and numeric strings both convert (aid 5 becomes "5", "3" becomes 3), and a null
		// title reads as "".
		NewsInfo info = json.getList("[{\"aid\":5,\"imgNum\":\"3\",\"time\":\"1700000000\",\"tag\":2,\"title\":null}]").get(0);
		assertEquals("5", info.getAid());
		assertEquals(3, info.getImgNum());
		assertEquals(1700000000L, info.getTime());
		assertEquals(2, info.getTag());
		assertEquals("", info.getTitle());
		// A field absent from the answer, such as commentUrl, reads as an empty string.
		assertEquals("", info.getCommentUrl());
		// HTML, an object where a list is expected, an array where an object is expected, and
		// empty text each give null.
		assertNull(json.getList("<html>error</html>"));
		assertNull(json.getChannels("{\"code\":0}"));
		assertNull(json.getResult("[]"));
		assertNull(json.getCommentList(""));
	}
}
