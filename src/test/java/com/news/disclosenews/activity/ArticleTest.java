package com.news.disclosenews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.data.SqliteOperation;
import com.news.disclosenews.molde.CommentInfo;
import com.news.disclosenews.molde.NewsInfo;
import com.news.disclosenews.utils.ServiceRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An article's page, comment count, praise, favourite, comment, comment list and share. */
public class ArticleTest extends StandInTestBase {

	/**
	 * Asks for page 1 of ten items of the given channel. The time parameter is in seconds, taken
	 * from the clock the base class set to real time; for example, 12345678 ms becomes "12345".
	 */
	static List<NewsInfo> channelPage(String catid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "getList");
		map.put("catid", catid);
		map.put("num", "10");
		map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("pageSize", "1");
		return ServiceRequest.getInstance().getList(map);
	}

	/**
	 * Page 1 of up to 20 comments of every type, for the article whose comment address is docurl.
	 */
	static List<CommentInfo> serverComments(String docurl) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("p", "1");
		map.put("pageSize", "20");
		map.put("type", "all");
		map.put("docurl", docurl);
		return ServiceRequest.getInstance().getCommentList(map);
	}

	/**
	 * Polls until the most recent toast carries exactly this text.
	 */
	private static void waitForToast(String text) {
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pageCountPraiseFavouriteCommentListAndShare() {
		NewsInfo info = channelPage("5").get(0);
		String count = info.getCommentNum();
		int praise = Integer.parseInt(info.getSharetimes());
		// The shown count is blanked to "?" before the screen opens. The wait below then passes
		// only once the screen has loaded the count itself, not when it merely echoes the extra.
		info.setCommentNum("?");
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent().putExtra("info", info)).setup().get();
		assertEquals(info.getUrl(), Shadows.shadowOf((WebView) detail.findViewById(R.id.detail_web)).getLastLoadedUrl());
		TextView comments = detail.findViewById(R.id.news_message_number);
		waitFor("comment count", () -> count.equals(comments.getText().toString()));

		// praise once: the count goes up here and on the server; a second tap is refused
		TextView zan = detail.findViewById(R.id.news_zan);
		zan.performClick();
		// The count rises on the tap itself, before the reply toast arrives.
		assertEquals(String.valueOf(praise + 1), zan.getText().toString());
		waitForToast("点赞成功");
		zan.performClick();
		waitForToast("已经赞过了");
		// A fresh list request shows the server counted exactly one praise, so the refused second
		// tap added nothing there.
		assertEquals(String.valueOf(praise + 1), channelPage("5").get(0).getSharetimes());

		View star = detail.findViewById(R.id.news_favrite);
		star.performClick();
		assertTrue(star.isSelected());
		// Favouriting is checked only locally: the star's selection and the database's collect
		// record change together on each tap.
		assertTrue(SqliteOperation.getInstance().checkCollect(info));
		star.performClick();
		assertFalse(star.isSelected());
		assertFalse(SqliteOperation.getInstance().checkCollect(info));

		// a comment: empty and 200 characters refused, 199 sent, stored by the server and here
		detail.findViewById(R.id.news_input).performClick();
		View panel = detail.findViewById(R.id.informationweb_pinglun_rela);
		assertEquals(View.VISIBLE, panel.getVisibility());
		EditText box = detail.findViewById(R.id.informationweb_pinlun_edittext);
		View send = detail.findViewById(R.id.informationweb_pinlun_fabu);
		box.setText("   ");
		send.performClick();
		assertEquals("不能发布空评论", ShadowToast.getTextOfLatestToast());
		// The nanoTime suffix keeps the comment unique on the shared server, so get(0) below
		// cannot match an older run's comment. Padding to exactly 200 characters hits the refused
		// length, and cutting to 199 gives the longest one that is sent.
		StringBuilder text = new StringBuilder("文章评论" + System.nanoTime());
		while (text.length() < 200) {
			text.append('好');
		}
		box.setText(text);
		send.performClick();
		assertEquals("评论太长不能发布", ShadowToast.getTextOfLatestToast());
		String comment = text.substring(0, 199);
		box.setText(comment);
		send.performClick();
		waitForToast("评论发表成功");
		assertEquals(View.GONE, panel.getVisibility());
		// The newest comment comes first, both on the server's page 1 and in the local store's
		// page 1.
		assertEquals(comment, serverComments(info.getCommentUrl()).get(0).getComment_contents());
		assertEquals(comment, SqliteOperation.getInstance().getComment(1, info.getAid()).get(0).getComment_contents());

		comments.performClick();
		// Tapping the comment count opens CommentListActivity with the article's comment address,
		// id and title as extras.
		Intent list = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(info.getCommentUrl(), list.getStringExtra("docurl"));
		assertEquals(info.getAid(), list.getStringExtra("newsId"));
		assertEquals(info.getTitle(), list.getStringExtra("docTitle"));

		detail.findViewById(R.id.news_share).performClick();
		Intent chooser = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share goes out as a chooser wrapping a text intent, and that text must carry both
		// the title and the share address.
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared.contains(info.getTitle()) && shared.contains(info.getShareUrl()));
	}
}
