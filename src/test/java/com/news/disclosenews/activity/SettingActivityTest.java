/*
 * Drives the settings screen that the home screen opens from its setting button, with the saved
 * user and the notification flag in ParameterUtils as shared state. The logout test first creates
 * a new account through ServiceRequest.otherBind and saves it as the logged-in user. It then opens
 * SettingActivity from the intent that HomeActivity started for a result, taps exit, and checks
 * four effects: the saved user is cleared, the server's session code goes from 1 to 0, a userExit
 * broadcast is sent, and the me tab shows its login form once the result is handed back. The
 * second test starts logged out, so the exit row is hidden, flips the push flag and follows each
 * row to the screen it starts.
 */
package com.news.disclosenews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.news.disclosenews.R;
import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.fragment.UserFragment;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.ServiceRequest;
import com.news.disclosenews.utils.URLConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/** The settings screen started from the news tab; push switch, its rows, logout. */
public class SettingActivityTest extends StandInTestBase {

	/** A fresh account with a live session on the server, saved as the logged-in user. */
	private static UserInfo logInFreshUser() {
		// The nanoTime suffix gives every call its own uid and nickname, so otherBind registers a
		// new account rather than logging in to one already bound.
		String id = "set" + System.nanoTime();
		Map<String, String> map = new HashMap<String, String>();
		map.put("sns", "test");
		map.put("uid", id);
		map.put("n", id);
		// The returned user supplies the nick and sid used below; its user id is replaced by the
		// one the login lookup returns.
		UserInfo user = ServiceRequest.getInstance().otherBind(map);
		// The map is reused, so the bind keys are cleared before the lookup by nickname.
		map.clear();
		map.put("m", "login");
		map.put("uname", user.getNick());
		user.setUserId(ServiceRequest.getInstance().getUserInfo(map).getUserId());
		// The user is saved before any activity is built, so the home screen starts logged in.
		ParameterUtils.getInstance().saveUserInfo(user);
		return user;
	}

	/** 1 while the server knows the session, else 0. */
	private static int sessionCode(String sid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		// The detail call's code for this sid is the whole check: 1 before logout, 0 after.
		return ServiceRequest.getInstance().getUserDeail(map).getCode();
	}

	@Test
	public void logoutFromTheNewsTabEndsTheSessionAndTheMeTabShowsTheLoginForm() {
		UserInfo user = logInFreshUser();
		assertEquals(1, sessionCode(user.getSid()));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1); // news and me tabs both built
		UserFragment me = field(home, "userFragment");
		// The me tab's view may not exist yet, hence the null check before reading its logged-in
		// header.
		waitFor("me tab logged in", () -> me.getView() != null
				&& me.getView().findViewById(R.id.user_login_top).getVisibility() == View.VISIBLE);

		home.findViewById(R.id.home_setting).performClick();
		ShadowActivity.IntentForResult started = Shadows.shadowOf(home).getNextStartedActivityForResult();
		// The same intent is handed back to home further down, so Robolectric can match the result
		// to request code 1998.
		assertEquals(1998, started.requestCode);
		// Built from the started intent so the settings screen gets whatever extras home put on
		// it.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
		View exit = setting.findViewById(R.id.setting_exit);
		// Exit is visible here because a user is saved; with an empty UserInfo the other test
		// expects GONE.
		assertEquals(View.VISIBLE, exit.getVisibility());
		exit.performClick();
		waitFor("logout", setting::isFinishing);

		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(setting).getResultCode());
		// Logout leaves empty strings in the saved user, not nulls.
		assertEquals("", ParameterUtils.getInstance().getUserInfo().getUserId());
		assertEquals("", ParameterUtils.getInstance().getUserInfo().getSid());
		assertEquals(0, sessionCode(user.getSid()));
		assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> URLConstant.userExit.equals(i.getAction())));

		// Home receives RESULT_OK with no data, and that alone swaps the me tab from the logged-in
		// header to the login form.
		Shadows.shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, me.getView().findViewById(R.id.user_login).getVisibility());
		assertEquals(View.GONE, me.getView().findViewById(R.id.user_login_top).getVisibility());
	}

	@Test
	public void pushSwitchIsKeptAndEachRowOpensItsScreen() {
		// An empty UserInfo means logged out.
		ParameterUtils.getInstance().saveUserInfo(new UserInfo());
		// Starting from true makes the first tap's expected value false.
		ParameterUtils.saveNotification(true);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.GONE, setting.findViewById(R.id.setting_exit).getVisibility());
		// The button and the whole row both flip the same stored flag: true to false here, back to
		// true on the row.
		setting.findViewById(R.id.setting_info_button).performClick();
		assertFalse(ParameterUtils.getNotification());
		setting.findViewById(R.id.setting_info).performClick();
		assertTrue(ParameterUtils.getNotification());

		// The two arrays are parallel; contribute and about both open ContributeActivity and
		// differ only in the "use" extra.
		int[] rows = { R.id.setting_contribute_tv, R.id.setting_feed_tv, R.id.setting_about, R.id.setting_app };
		Class<?>[] screens = { ContributeActivity.class, FeedbackActivity.class, ContributeActivity.class,
				AppDownActivity.class };
		for (int i = 0; i < rows.length; i++) {
			setting.findViewById(rows[i]).performClick();
			// Each call takes the next started intent off the queue, so every pass reads the
			// intent its own click started.
			Intent next = Shadows.shadowOf(setting).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (rows[i] == R.id.setting_about) {
				assertEquals("about", next.getStringExtra("use"));
			} else {
				assertNull(next.getStringExtra("use"));
			}
		}
	}
}
