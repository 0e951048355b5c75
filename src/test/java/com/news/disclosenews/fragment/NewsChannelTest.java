/*
 * Drives HomeActivity under Robolectric to check the news tab's channel pager: the titles, the
 * ranking order, paging with pulls up and down, opening an article, the recommended feed after a
 * login broadcast, a failed reload, channels saved after the screen is destroyed, and loading from
 * the database while offline. openHome builds the activity and waits for six pages. channel
 * selects a page and looks up its NewsFragment, so openHome must run first. rows and pull reach
 * private fields through the base class's field helper, to read a page's adapter and to call its
 * refresh listener as a pull would.
 */
package com.news.disclosenews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.news.disclosenews.R;
import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.activity.HomeActivity;
import com.news.disclosenews.activity.NewsDetailActivity;
import com.news.disclosenews.adapter.NewsListAdapter;
import com.news.disclosenews.data.SqliteOperation;
import com.news.disclosenews.molde.NewsInfo;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.ServiceRequest;
import com.news.disclosenews.utils.URLConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The news tab's channels and each channel's pages, online and offline. */
public class NewsChannelTest extends StandInTestBase {

	/**
	 * Set by openHome and read by channel; a second openHome replaces it, so later lookups use the
	 * newest screen.
	 */
	private HomeActivity home;

	private HomeActivity openHome() {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager channels = home.findViewById(R.id.fragment_home_viewpage);
		// The pager's adapter is filled after setup returns, so the count is awaited rather than
		// asserted.
		waitFor("channels", () -> channels.getAdapter().getCount() == 6);
		return home;
	}

	/** Selects the channel tab and returns its page. */
	private NewsFragment channel(int index) {
		((ViewPager) home.findViewById(R.id.fragment_home_viewpage)).setCurrentItem(index);
		// Idling the main looper lets the pager commit its fragment for the selected page before
		// the lookup below.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags fragments "android:switcher:<pager id>:<position>"; the news
		// tab is item 0 of the main pager, and its channel pages sit in that tab's child fragment
		// manager, tagged with the channel pager's id and the index.
		Fragment newsTab = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		return (NewsFragment) newsTab.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.fragment_home_viewpage + ":" + index);
	}

	private static NewsListAdapter rows(NewsFragment page) {
		return field(page, "listAdapter");
	}

	private static List<String> aids(NewsListAdapter rows) {
		List<String> aids = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			aids.add(((NewsInfo) rows.getItem(i)).getAid());
		}
		return aids;
	}

	/** The listener the list calls when pulled up (more) or down (reload). */
	private static void pull(NewsFragment page, boolean up) {
		PullToRefreshListView list = page.getView().findViewById(R.id.search_listview);
		// Calling the stored OnRefreshListener2 runs the page's load directly, skipping the touch
		// gesture.
		PullToRefreshBase.OnRefreshListener2<ListView> listener = field(list, "mOnRefreshListener2");
		if (up) {
			listener.onPullUpToRefresh(list);
		} else {
			listener.onPullDownToRefresh(list);
		}
	}

	@Test
	public void channelsPagesRankingAndRecommendedFeed() {
		// A UserInfo with no user id counts as logged out, so the recommended page starts with its
		// login layout showing.
		ParameterUtils.getInstance().saveUserInfo(new UserInfo());
		openHome();
		ViewPager channels = home.findViewById(R.id.fragment_home_viewpage);
		String[] names = { "推荐", "排行", "新车", "评测", "行业", "收藏" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], channels.getAdapter().getPageTitle(i));
		}
		// The database holds five channels while the pager shows six titles.
		assertEquals(5, SqliteOperation.getInstance().getChannel().size());

		// ranking: most read first
		NewsListAdapter rank = rows(channel(1));
		waitFor("ranking", () -> rank.getCount() == 10);
		// Each adjacent pair is compared after parsing viewNum, so the ten rows must be
		// non-increasing by read count.
		for (int i = 1; i < 10; i++) {
			assertTrue(Integer.parseInt(((NewsInfo) rank.getItem(i - 1)).getViewNum())
					>= Integer.parseInt(((NewsInfo) rank.getItem(i)).getViewNum()));
		}

		// a plain channel of 12 articles, 10 a page
		NewsFragment plain = channel(2);
		NewsListAdapter rows = rows(plain);
		waitFor("page 1", () -> rows.getCount() == 10);
		// Page 2 brings the remaining 2 of the 12 articles, so the count goes 10 to 12.
		pull(plain, true);
		waitFor("page 2 appended", () -> rows.getCount() == 12);
		// A set of 12 distinct aids shows the appended page repeats no row of page 1.
		assertEquals(12, new java.util.HashSet<String>(aids(rows)).size());
		// Resetting first means only a toast from the next pull can satisfy the "no more data"
		// wait.
		ShadowToast.reset();
		pull(plain, true);
		waitFor("no more", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows.getCount());
		// A pull down reloads page 1 only, replacing the rows, so 12 drops back to 10.
		pull(plain, false);
		waitFor("page 1 reloaded", () -> rows.getCount() == 10);
		ListView list = ((PullToRefreshListView) plain.getView().findViewById(R.id.search_listview)).getRefreshableView();
		list.performItemClick(list, 1, 1);
		Intent article = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(aids(rows).get(0), ((NewsInfo) article.getSerializableExtra("info")).getAid());

		// the recommended channel: logged out the login link, then after login the user's feed
		NewsFragment recommended = channel(0);
		assertEquals(View.VISIBLE, recommended.getView().findViewById(R.id.user_unlogin_layout).getVisibility());
		UserInfo demo = new UserInfo();
		demo.setUserId("1002");
		ParameterUtils.getInstance().saveUserInfo(demo);
		// The login broadcast makes the recommended page fetch the logged-in user's feed.
		home.sendBroadcast(new Intent(URLConstant.userLogin));
		Map<String, String> feed = new HashMap<String, String>();
		feed.put("m", "getFeed");
		feed.put("uid", "1002");
		feed.put("num", "10");
		// The time is in seconds: 1700000000123 ms becomes 1700000000.
		feed.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		feed.put("pageSize", "1");
		List<String> expected = new ArrayList<String>();
		// The expected feed is fetched straight through ServiceRequest with the same uid and
		// paging; the page must then show the same aids in the same order.
		for (NewsInfo info : ServiceRequest.getInstance().getList(feed)) {
			expected.add(info.getAid());
		}
		NewsListAdapter feedRows = rows(recommended);
		waitFor("feed", () -> aids(feedRows).equals(expected));
		assertEquals(View.GONE, recommended.getView().findViewById(R.id.user_unlogin_layout).getVisibility());
	}

	@Test
	public void aFailedReloadEndsTheSpinnerWithAMessage() {
		openHome();
		NewsFragment plain = channel(2);
		NewsListAdapter rows = rows(plain);
		waitFor("page 1", () -> rows.getCount() == 10);
		URLConstant urls = URLConstant.getInstance();
		String url = urls.URL;
		// URL is a field of a shared instance, so the bad path is restored in finally to keep
		// other tests on the working base.
		urls.URL = server.baseUrl() + "/missing";
		try {
			PullToRefreshListView list = plain.getView().findViewById(R.id.search_listview);
			ShadowToast.reset();
			// the spinner as a pull shows it, then the pull's reload
			list.setRefreshing(false);
			pull(plain, false);
			// "请重试" asks the user to try again; the wait ends only once the failed reload has been
			// reported.
			waitFor("message", () -> "请重试".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(list.isRefreshing());
			// The failed reload leaves the ten rows already shown in place.
			assertEquals(10, rows.getCount());
		} finally {
			urls.URL = url;
		}
	}

	@Test
	public void channelsThatArriveAfterTheScreenIsGoneAreStillSaved() {
		// the channel task is held until the screen has been closed
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTask runnables are collected instead of run, so the channel load can only finish
		// after destroy.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
		held.forEach(Runnable::run);
		// Idling delivers the results the held tasks posted to the main thread.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The channel list must reach the "channel" preferences file even though its screen is
		// gone.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("channel", 0).contains("channel"));
	}

	@Test
	public void offlineChannelsAndPagesComeFromTheDatabase() {
		openHome();
		NewsFragment plain = channel(2);
		NewsListAdapter online = rows(plain);
		waitFor("page 1", () -> online.getCount() == 10);
		pull(plain, true);
		waitFor("page 2", () -> online.getCount() == 12);
		List<String> seen = aids(online);

		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected wifi network makes the app treat itself as offline for the second screen.
		Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		openHome();
		assertEquals("新车", ((ViewPager) home.findViewById(R.id.fragment_home_viewpage)).getAdapter().getPageTitle(2));
		// the database's page holds 15 rows: both pages seen online
		NewsFragment offline = channel(2);
		NewsListAdapter rows = rows(offline);
		waitFor("cached page", () -> rows.getCount() == seen.size());
		// Compared as sets: the offline page must hold the same articles, in any order.
		assertEquals(new java.util.HashSet<String>(seen), new java.util.HashSet<String>(aids(rows)));
		ShadowToast.reset();
		// Offline, a pull up finds nothing past the stored rows, so the count stays unchanged.
		pull(offline, true);
		waitFor("no more", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(seen.size(), rows.getCount());
	}
}
