/*
 * Checks the main screen's authors tab: the logged-out subscribe button, opening an author from a
 * row, and subscribing then unsubscribing when logged in, each checked against what the server
 * records. openTab builds HomeActivity, moves the main pager to item 1 and waits for four rows.
 * authorsTab and rows read private fields through the base class's field helper. serverStatus asks
 * the server for the user's subscriptions directly, so a test can compare the tab with the server.
 */
package com.news.disclosenews.fragment;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.news.disclosenews.FreshUser;
import com.news.disclosenews.R;
import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.activity.HomeActivity;
import com.news.disclosenews.activity.OrderDetailActivity;
import com.news.disclosenews.adapter.OrderAdapter;
import com.news.disclosenews.adapter.SearchPagerAdapter;
import com.news.disclosenews.molde.OrderInfo;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.ServiceRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The authors tab (OrderFragment, OrderAdapter). */
public class OrderFragmentTest extends StandInTestBase {

	/**
	 * Kept so a test can pause and resume the same activity.
	 */
	private ActivityController<HomeActivity> controller;

	private OrderFragment openTab() {
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
		OrderFragment tab = authorsTab(home);
		waitFor("authors", () -> rows(tab).size() == 4);
		return tab;
	}

	/** The main screen's authors tab. */
	static OrderFragment authorsTab(HomeActivity home) {
		return (OrderFragment) ((SearchPagerAdapter) field(home, "pagerAdapter")).getItem(1);
	}

	static List<OrderInfo> rows(OrderFragment tab) {
		OrderAdapter adapter = field(tab, "adapter");
		List<OrderInfo> infos = field(adapter, "infos");
		// infos is null until the first load, so an empty list lets waitFor ask for size before
		// data arrives.
		return infos == null ? java.util.Collections.<OrderInfo>emptyList() : infos;
	}

	/** The subscribe button of the row at that position, as the list shows it. */
	private static View button(OrderFragment tab, int pos) {
		ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.fragment_order_listview))
				.getRefreshableView();
		return inRow(list, pos, R.id.item_order_button);
	}

	/**
	 * Reads only the first page of up to 10 subscriptions, returning "1" if the author's uid is
	 * among them and "0" otherwise, the same strings a row's status uses.
	 */
	private static String serverStatus(String userId, String author) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "cache");
		map.put("uid", userId);
		map.put("num", "10");
		map.put("pageSize", "1");
		for (OrderInfo info : ServiceRequest.getInstance().getOrder(map)) {
			if (info.getUid().equals(author)) {
				return "1";
			}
		}
		return "0";
	}

	@Test
	public void loggedOutTheButtonAsksToLogInAndARowOpensTheAuthor() {
		ParameterUtils.getInstance().saveUserInfo(new UserInfo());
		OrderFragment tab = openTab();
		assertEquals("车界观察", rows(tab).get(0).getAuthor());
		button(tab, 0).performClick();
		// The dialog's positive button is the one that leads to login.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// the login button's pagechage broadcast turns the main screen to the me tab
		assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());

		ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.fragment_order_listview))
				.getRefreshableView();
		// Position 3 is expected to carry the author with uid 103.
		list.performItemClick(null, 3, 3);
		Intent started = Shadows.shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("103", ((OrderInfo) started.getSerializableExtra("order")).getUid());
	}

	@Test
	public void subscribeAndUnsubscribeAsALoggedInUser() throws Exception {
		// Logs a user in through the server, so subscribe calls carry a real user id.
		UserInfo user = FreshUser.login(server);
		OrderFragment tab = openTab();
		// Row 1 holds author 102, as the server check below confirms, and starts unsubscribed.
		assertEquals("0", rows(tab).get(1).getStatus());
		button(tab, 1).performClick();
		waitFor("subscribed", () -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", serverStatus(user.getUserId(), "102"));
		// Once subscribed, the row's button switches to the order_cancle drawable.
		assertEquals(R.drawable.order_cancle,
				Shadows.shadowOf(button(tab, 1).getBackground()).getCreatedFromResId());

		// back in front, the tab reloads page 1 with the state the server keeps
		OrderInfo flipped = rows(tab).get(1);
		controller.pause().resume();
		// A different OrderInfo object at row 1 tells the reloaded list apart from the old one.
		waitFor("reload", () -> rows(tab).size() == 4 && rows(tab).get(1) != flipped);
		assertEquals("1", rows(tab).get(1).getStatus());
		// Row 0 keeps its unsubscribed state through the reload.
		assertEquals("0", rows(tab).get(0).getStatus());

		// Pending main-thread work from the reload finishes before the button is looked up again.
		ShadowLooper.idleMainLooper();
		button(tab, 1).performClick();
		waitFor("unsubscribed", () -> "退订成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", serverStatus(user.getUserId(), "102"));
		// Unsubscribing returns the button to the order drawable.
		assertEquals(R.drawable.order, Shadows.shadowOf(button(tab, 1).getBackground()).getCreatedFromResId());
	}
}
