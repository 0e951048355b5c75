/*
 * Checks that a favourite set from a news row's star or from the article screen is stored through
 * SqliteOperation and listed in the favourites channel, and that its star there removes it. The
 * helpers read fragments' fields by name through field and find row views through inRow. Each step
 * clicks, lets the main looper run, then checks both the database and what is shown.
 */
package com.news.disclosenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.news.disclosenews.activity.HomeActivity;
import com.news.disclosenews.activity.NewsDetailActivity;
import com.news.disclosenews.adapter.HomeChildrenAdapter;
import com.news.disclosenews.adapter.SearchPagerAdapter;
import com.news.disclosenews.data.SqliteOperation;
import com.news.disclosenews.fragment.HomeFragment;
import com.news.disclosenews.fragment.NewsFragment;
import com.news.disclosenews.molde.Channel;
import com.news.disclosenews.molde.NewsInfo;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.ParameterUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Favourites, from the star on a news row and on the article to the favourites tab. */
public class FavouritesTest extends StandInTestBase {

	/**
	 * Finds the attached channel page for a channel mark, 0 for the plain channel and 111 for the
	 * favourites one here; it returns null until a fragment with that mark has its view.
	 */
	private static NewsFragment channelPage(HomeFragment home, int mark) {
		for (Fragment f : home.getChildFragmentManager().getFragments()) {
			if (f instanceof NewsFragment && ((Channel) field(f, "channel")).getMark() == mark
					&& f.getView() != null) {
				return (NewsFragment) f;
			}
		}
		return null;
	}

	private static List<NewsInfo> rows(NewsFragment page) {
		return field(page, "list");
	}

	/** The star of the list's row at that position. */
	private static TextView star(NewsFragment page, int pos) {
		ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.search_listview))
				.getRefreshableView();
		return inRow(list, pos, R.id.item_news_favour);
	}

	private static int starImage(TextView star) {
		// The resource the star's left drawable was created from, which is how start_normal and
		// start_selected are told apart.
		return Shadows.shadowOf(star.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	private static NewsDetailActivity article(NewsInfo info) {
		// Each call builds a new NewsDetailActivity, so a second call for the same article shows
		// the state read from storage when it is created.
		return Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("info", info)).setup()
				.get();
	}

	@Test
	public void starsOnRowAndArticleFillTheFavouritesTab() {
		ParameterUtils.getInstance().saveUserInfo(new UserInfo());
		SqliteOperation db = SqliteOperation.getInstance();
		HomeActivity main = Robolectric.buildActivity(HomeActivity.class).setup().get();
		HomeFragment home = (HomeFragment) ((SearchPagerAdapter) field(main, "pagerAdapter")).getItem(0);
		// Six channels are expected; index 2 is a plain channel and index 5 the favourites tab.
		waitFor("channels", () -> ((HomeChildrenAdapter) field(home, "adapter")).getCount() == 6);
		ViewPager channels = home.getView().findViewById(R.id.fragment_home_viewpage);
		channels.setCurrentItem(2); // 新车, a plain channel
		// The plain channel's first page must hold exactly ten articles; a and b are its first
		// two.
		waitFor("articles", () -> channelPage(home, 0) != null && rows(channelPage(home, 0)) != null
				&& rows(channelPage(home, 0)).size() == 10);
		ShadowLooper.idleMainLooper();
		NewsFragment news = channelPage(home, 0);
		NewsInfo a = rows(news).get(0), b = rows(news).get(1);

		// the star on a row
		assertEquals(R.drawable.start_normal, starImage(star(news, 0)));
		star(news, 0).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(db.checkCollect(a));
		assertEquals(R.drawable.start_selected, starImage(star(news, 0)));

		// the star on the article: on, and shown on when the article is opened again
		View favB = article(b).findViewById(R.id.news_favrite);
		assertFalse(favB.isSelected());
		favB.performClick();
		assertTrue(favB.isSelected());
		assertTrue(db.checkCollect(b));
		// Opening a again shows it selected, so the row's star and the article read the same
		// stored favourite.
		assertTrue(article(a).findViewById(R.id.news_favrite).isSelected());

		// the favourites tab (last) lists both; its star removes one from the tab
		channels.setCurrentItem(5);
		waitFor("favourites tab", () -> channelPage(home, 111) != null);
		ShadowLooper.idleMainLooper();
		NewsFragment favourites = channelPage(home, 111);
		assertEquals(2, rows(favourites).size());
		// The favourites order is not fixed, so a's row is found by aid: if row 0 is b, posA is 1.
		int posA = rows(favourites).get(0).getAid().equals(a.getAid()) ? 0 : 1;
		star(favourites, posA).performClick();
		ShadowLooper.idleMainLooper();
		// Unstarring in the favourites tab drops the row from the page's list at once and removes
		// it from the database, while b stays.
		assertEquals(1, rows(favourites).size());
		assertEquals(b.getAid(), rows(favourites).get(0).getAid());
		assertFalse(db.checkCollect(a));
	}
}
