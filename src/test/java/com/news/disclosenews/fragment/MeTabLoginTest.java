/*
 * Logs in through the login form inside the me tab of HomeActivity instead of the separate login
 * screen. The test clears the saved user and session, opens the me tab, waits for the authors list
 * of four with the first marked "0", and waits for a captcha to be drawn. Submitting the demo
 * account swaps the form for the logged-in header, shows the nickname and the server's feed count,
 * clears the password and saves user 1002. Home stays open, a userLogin broadcast is sent, and the
 * authors tab reloads with the first author marked "1".
 */
package com.news.disclosenews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.activity.HomeActivity;
import com.news.disclosenews.molde.OrderInfo;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.ServiceRequest;
import com.news.disclosenews.utils.URLConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Login on the me tab: where its login form differs from the login screen, it stays and shows the user. */
public class MeTabLoginTest extends StandInTestBase {

	/**
	 * Reuses OrderFragmentTest's helpers to read the rows of the authors tab in this home screen.
	 */
	private static List<OrderInfo> authors(HomeActivity home) {
		return OrderFragmentTest.rows(OrderFragmentTest.authorsTab(home));
	}

	@Test
	public void loginOnTheMeTabShowsTheLoggedInPage() {
		ParameterUtils.getInstance().saveUserInfo(new UserInfo());
		URLConstant.PHPSESSID = null;
		// The user and session are reset just before, so home opens logged out with no captcha
		// session.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
		View me = ((UserFragment) field(home, "userFragment")).getView();
		// The authors tab has loaded when it holds four rows.
		waitFor("authors", () -> authors(home).size() == 4);
		// Logged out, the first author shows status "0".
		assertEquals("0", authors(home).get(0).getStatus());
		// the tab fetches a captcha when it opens logged out
		ImageView captcha = me.findViewById(R.id.login_check_image);
		// The same three-part captcha condition as on the login screen: a session, its captcha on
		// the server and a drawn image.
		waitFor("captcha", () -> URLConstant.PHPSESSID != null && server.captchaOf(URLConstant.PHPSESSID) != null
				&& captcha.getDrawable() != null);

		((EditText) me.findViewById(R.id.login_username)).setText("demo");
		((EditText) me.findViewById(R.id.login_pwd)).setText("demo123456");
		((EditText) me.findViewById(R.id.login_checkcode)).setText(server.captchaOf(URLConstant.PHPSESSID));
		// Submitting swaps the login form for the logged-in header, which the next wait checks.
		me.findViewById(R.id.login_sunmit).performClick();
		waitFor("logged in", () -> me.findViewById(R.id.user_login_top).getVisibility() == View.VISIBLE);

		assertEquals(View.GONE, me.findViewById(R.id.user_login).getVisibility());
		assertEquals("演示帐号", ((TextView) me.findViewById(R.id.fragment_user_name)).getText().toString());
		Map<String, String> byId = new HashMap<String, String>();
		byId.put("m", "get");
		byId.put("uid", "1002");
		// The feed count shown equals the one the server returns for uid 1002.
		assertEquals(ServiceRequest.getInstance().getUserById(byId).getFeedNum(),
				((TextView) me.findViewById(R.id.ordernumber)).getText().toString());
		// The password field is emptied after login.
		assertEquals("", ((EditText) me.findViewById(R.id.login_pwd)).getText().toString());
		UserInfo saved = ParameterUtils.getInstance().getUserInfo();
		assertEquals("1002", saved.getUserId());
		assertFalse(saved.getSid().isEmpty());
		// Unlike the login screen, the home screen stays open.
		assertFalse(home.isFinishing());
		// The app-wide broadcast list holds an intent with the userLogin action.
		assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> URLConstant.userLogin.equals(i.getAction())));
		// the authors tab beside it shows the user's subscriptions (101 and 103)
		waitFor("authors tab", () -> authors(home).size() == 4 && "1".equals(authors(home).get(0).getStatus()));
	}
}
