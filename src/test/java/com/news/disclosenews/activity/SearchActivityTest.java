package com.news.disclosenews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.news.disclosenews.R;
import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.adapter.SearchPagerAdapter;
import com.news.disclosenews.fragment.SearchFragment;
import com.news.disclosenews.molde.NewsInfo;
import com.news.disclosenews.molde.OrderInfo;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.ParameterUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Search (SearchActivity, SearchFragment): articles by title, authors by name. */
public class SearchActivityTest extends StandInTestBase {

	private static SearchFragment tab(SearchActivity a, int i) {
		return (SearchFragment) ((SearchPagerAdapter) field(a, "searchPagerAdapter")).getItem(i);
	}

	private static List<NewsInfo> articles(SearchActivity a) {
		return field(tab(a, 0), "newsList");
	}

	private static List<OrderInfo> authors(SearchActivity a) {
		return field(tab(a, 1), "orderInfos");
	}

	/**
	 * Kept so a test can run the screen's lifecycle after it has started another screen.
	 */
	private ActivityController<SearchActivity> controller;

	private SearchActivity open() {
		ParameterUtils.getInstance().saveUserInfo(new UserInfo());
		controller = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity a = controller.get();
		// entering runs an empty search on both tabs: the first page of everything
		waitFor("first pages", () -> articles(a) != null && articles(a).size() == 10 && authors(a) != null
				&& authors(a).size() == 4);
		return a;
	}

	private static void search(SearchActivity a, String keyword) {
		((EditText) a.findViewById(R.id.search_input)).setText(keyword);
		a.findViewById(R.id.search_button).performClick();
	}

	@Test
	public void searchesArticlesByTitleAndAuthorsByName() {
		SearchActivity a = open();
		search(a, "新能源");
		// Only one article title and one author name contain the keyword.
		waitFor("results", () -> articles(a).size() == 1 && authors(a).size() == 1);
		assertEquals("新能源车购置政策延续", articles(a).get(0).getTitle());
		assertEquals("新能源前沿", authors(a).get(0).getAuthor());

		// a row on the authors tab opens that author
		ListView list = ((PullToRefreshListView) tab(a, 1).getView().findViewById(R.id.search_listview))
				.getRefreshableView();
		// Position 1 is the first author, since the list has one row ahead of the data.
		list.performItemClick(null, 1, 1);
		Intent started = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("103", ((OrderInfo) started.getSerializableExtra("order")).getUid());
		// back from it, the results stay
		controller.pause().stop().restart().start().resume();
		assertEquals(1, articles(a).size());
		assertEquals(1, authors(a).size());
		// logged out, its subscribe button asks to log in, and the login button opens the login screen
		inRow(list, 0, R.id.item_order_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(UserLoginActivity.class.getName(),
				Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// words that no author's name holds: the authors tab says so
		search(a, "SUV");
		TextView empty = tab(a, 1).getView().findViewById(R.id.no_empty);
		// The articles tab still finds 3 titles while the authors tab shows its no-result text.
		waitFor("SUV", () -> articles(a).size() == 3 && "对不起，没有查询到相关数据".equals(empty.getText().toString()));
		assertTrue(authors(a).isEmpty());
		for (NewsInfo n : articles(a)) {
			assertTrue(n.getTitle().contains("SUV"));
		}

		// an empty (or blank) keyword is refused
		search(a, "   ");
		// The refusal toast is there right after the tap.
		assertEquals("请输入搜索关键字!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullingLoadsTheNextPageAndANewSearchStartsOver() {
		SearchActivity a = open();
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener<ListView> pull = field(tab(a, 0), "onRefreshListener");
		// Each refresh appends the next 10, and 30 distinct ids show that no page repeated.
		pull.onRefresh(null);
		waitFor("page 2", () -> articles(a).size() == 20);
		pull.onRefresh(null);
		waitFor("page 3", () -> articles(a).size() == 30);
		assertEquals(30, articles(a).stream().map(NewsInfo::getAid).distinct().count());

		search(a, "SUV");
		waitFor("SUV", () -> articles(a).size() == 3 && authors(a).isEmpty());
		// clearing the box searches everything again from page 1
		((EditText) a.findViewById(R.id.search_input)).setText("");
		waitFor("all again", () -> articles(a).size() == 10 && authors(a).size() == 4);
	}
}
