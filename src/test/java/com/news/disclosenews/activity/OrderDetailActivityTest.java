package com.news.disclosenews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.news.disclosenews.FreshUser;
import com.news.disclosenews.R;
import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.molde.NewsInfo;
import com.news.disclosenews.molde.OrderInfo;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.ServiceRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The author page (OrderDetailActivity). */
public class OrderDetailActivityTest extends StandInTestBase {

	@After
	public void pageLength() {
		// number is shared by every test in this JVM, so leaving it at 5 would shrink all later
		// pages.
		ServiceRequest.getInstance().number = "10";
	}

	/** An author as the authors list gives it, with the subscribe state for that user. */
	static OrderInfo author(String uid, String forUser) {
		// Scans only the first page of up to 10 authors; an author beyond it fails the test.
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("uid", forUser);
		map.put("num", "10");
		map.put("pageSize", "1");
		for (OrderInfo info : ServiceRequest.getInstance().getOrder(map)) {
			if (info.getUid().equals(uid)) {
				return info;
			}
		}
		throw new AssertionError("no author " + uid);
	}

	private static OrderDetailActivity open(OrderInfo info) {
		Intent intent = new Intent().putExtra("order", info);
		return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
	}

	private static String text(OrderDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int rows(OrderDetailActivity a) {
		// Reads the screen's private adapter by name through the base class's reflective helper.
		return ((ListAdapter) field(a, "listAdapter")).getCount();
	}

	@Test
	public void showsAuthorAndTheirArticlesPageByPage() {
		ParameterUtils.getInstance().saveUserInfo(new UserInfo());
		// Five a page, so author 101's 8 articles fill pages of 5 and 3.
		ServiceRequest.getInstance().number = "5";
		OrderInfo info = author("101", "0");
		OrderDetailActivity a = open(info);
		assertEquals("车界观察", text(a, R.id.detail_title));
		assertEquals(info.getIntro(), text(a, R.id.detail_des));
		// The fans and read labels end with a space and the counts from the OrderInfo passed in.
		assertTrue(text(a, R.id.detail_order).endsWith(" " + info.getFansNum()));
		assertTrue(text(a, R.id.detail_read).endsWith(" " + info.getReadNum()));
		// 8 is the author's article count, matching the 5 + 3 rows loaded below.
		assertTrue(text(a, R.id.detail_word).endsWith(" 8"));
		waitFor("page 1", () -> rows(a) == 5);

		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<ListView> pull = field(a, "listener");
		// The listener is called directly, with null in place of the list view.
		pull.onPullUpToRefresh(null);
		waitFor("page 2", () -> rows(a) == 8);
		List<NewsInfo> infos = field(a, "infos");
		for (NewsInfo n : infos) {
			assertEquals("101", n.getUid());
		}
		// an empty page 3 keeps the rows and asks for page 3 again next time
		pull.onPullUpToRefresh(null);
		// An empty page adds no row to count, so the wait ends when the loading dialog closes
		// instead.
		waitFor("page 3", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(8, rows(a));
		// The page counter stays at 3 instead of moving on to 4.
		assertEquals(Integer.valueOf(3), field(a, "page"));
		// The empty view stays hidden because the earlier rows remain.
		assertEquals(View.GONE, a.findViewById(R.id.order_empty).getVisibility());
		// pull down: page 1 again, replacing the rows
		pull.onPullDownToRefresh(null);
		waitFor("page 1 again", () -> rows(a) == 5);

		// a row opens the article
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.detail_listview)).getRefreshableView();
		// The list has one row ahead of the data, so position 2 maps to infos index 1.
		list.performItemClick(null, 2, 2);
		Intent started = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(infos.get(1).getAid(), ((NewsInfo) started.getSerializableExtra("info")).getAid());

		// logged out, subscribing asks to log in first
		a.findViewById(R.id.detail_order_button).performClick();
		// The dialog's positive button leads to UserLoginActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(UserLoginActivity.class.getName(),
				Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void subscribeAndUnsubscribeChangeTheServersState() throws Exception {
		// The logged-in user whose id the subscribe status is read for.
		UserInfo user = FreshUser.login(server);
		OrderInfo info = author("104", user.getUserId());
		// as the splash opens an author: no subscribe status
		info.setStatus(null);
		OrderDetailActivity a = open(info);
		View button = a.findViewById(R.id.detail_order_button);
		// The button background shows the state: order while not subscribed, oredr_exit once
		// subscribed.
		assertEquals(R.drawable.order, Shadows.shadowOf(button.getBackground()).getCreatedFromResId());
		button.performClick();
		waitFor("subscribed", () -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reading the authors list again shows the server's status changed to 1.
		assertEquals("1", author("104", user.getUserId()).getStatus());
		assertEquals(R.drawable.oredr_exit, Shadows.shadowOf(button.getBackground()).getCreatedFromResId());
		button.performClick();
		waitFor("unsubscribed", () -> "退订成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", author("104", user.getUserId()).getStatus());
		assertEquals(R.drawable.order, Shadows.shadowOf(button.getBackground()).getCreatedFromResId());
	}
}
