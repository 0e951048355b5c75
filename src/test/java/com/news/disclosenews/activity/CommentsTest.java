/*
 * Checks that the comment list puts comments kept on the device above the server's pages, pages on
 * with a pull-up, and shows a newly sent comment at the top and in the participant count. Before
 * the screen opens, the setup posts comments through ServiceRequest until the article has at least
 * 21 on the server, and stores one local comment through SqliteOperation. The adapter and the pull
 * listener are read with the base class's reflective field helper, so the test can call the
 * refresh callbacks directly instead of making gestures.
 */
package com.news.disclosenews.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.news.disclosenews.R;
import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.adapter.CommentAdapter;
import com.news.disclosenews.data.SqliteOperation;
import com.news.disclosenews.molde.CommentInfo;
import com.news.disclosenews.molde.NewsInfo;
import com.news.disclosenews.utils.ServiceRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An article's comment list, server pages plus the local ones, and a comment sent. */
public class CommentsTest extends StandInTestBase {

	@Test
	public void serverPagesLocalCommentsSendAndCount() {
		// The tenth item of channel 4's first page. Only its comment count, addresses and id are
		// used.
		NewsInfo info = ArticleTest.channelPage("4").get(9);
		// more than one server page (20 a page)
		int onServer = Integer.parseInt(info.getCommentNum());
		// Tops up from the server's current count to 21, one more than a page of 20. onServer ends
		// as the server total; starting from 3, for example, it posts 18 and stops at 21.
		for (; onServer < 21; onServer++) {
			Map<String, String> post = new HashMap<String, String>();
			post.put("quoteId", "id");
			post.put("docName", info.getTitle());
			post.put("content", "第" + onServer + "条");
			post.put("docUrl", info.getCommentUrl());
			post.put("rt", "sj");
			assertEquals(Integer.valueOf(1), ServiceRequest.getInstance().updateComment(post));
		}
		// what the article screen keeps of a comment sent from it
		CommentInfo kept = new CommentInfo();
		// Set a minute in the past, earlier than the comment sent later, which the test expects to
		// show above it.
		kept.setComment_id(String.valueOf(System.currentTimeMillis() / 1000 - 60));
		kept.setComment_date(String.valueOf(System.currentTimeMillis() - 60000));
		kept.setComment_contents("本机评论");
		kept.setUname("用户");
		kept.setIp_from("客户端");
		SqliteOperation.getInstance().saveComment(kept, info.getAid());

		CommentListActivity screen = Robolectric.buildActivity(CommentListActivity.class, new Intent()
				.putExtra("docurl", info.getCommentUrl()).putExtra("docTitle", info.getTitle())
				.putExtra("newsId", info.getAid())).setup().get();
		CommentAdapter rows = field(screen, "commentAdapter");
		// Page 1 is 20 server rows plus the one local comment, 21 in all, with the local one
		// first.
		waitFor("page 1", () -> rows.getCount() == 21);
		assertEquals("本机评论", ((CommentInfo) rows.getItem(0)).getComment_contents());
		TextView count = screen.findViewById(R.id.activity_number);
		// The participant line reads 0 even though 21 rows show. It rises only with the comment
		// sent from this screen, as checked below.
		assertEquals("0人参与评论", count.getText().toString());
		PullToRefreshListView list = screen.findViewById(R.id.comment_listview);
		PullToRefreshBase.OnRefreshListener2<ListView> pull = field(list, "mOnRefreshListener2");
		pull.onPullUpToRefresh(list);
		// Page 2 adds the server comments beyond the first 20, so the rows reach the server total
		// plus the local one; with exactly 21 on the server that is 20 + 1 + 1 = 22.
		int all = onServer + 1;
		waitFor("page 2", () -> rows.getCount() == all);

		screen.findViewById(R.id.comment_pinglun_button).performClick();
		String text = "评论列表里发的" + System.nanoTime();
		((EditText) screen.findViewById(R.id.informationweb_pinlun_edittext)).setText(text);
		screen.findViewById(R.id.informationweb_pinlun_fabu).performClick();
		waitFor("sent", () -> "评论发表成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ((CommentInfo) rows.getItem(0)).getComment_contents());
		assertEquals("1人参与评论", count.getText().toString());
		assertEquals(text, ArticleTest.serverComments(info.getCommentUrl()).get(0).getComment_contents());
		List<CommentInfo> local = SqliteOperation.getInstance().getComment(1, info.getAid());
		assertEquals(text, local.get(0).getComment_contents());
		// Two local comments now: the one just sent first, then the one stored during setup.
		assertEquals(2, local.size());

		// a pull-down reloads server page 1 with the comments kept on the device on top
		pull.onPullDownToRefresh(list);
		// 20 server rows plus the two device comments.
		waitFor("reloaded", () -> rows.getCount() == 22);
		assertEquals(text, ((CommentInfo) rows.getItem(0)).getComment_contents());
		assertEquals("本机评论", ((CommentInfo) rows.getItem(1)).getComment_contents());
	}
}
