/*
 * Opens HomeActivity while logged out and checks its three pager tabs, that the settings button
 * starts SettingActivity for a result, and that the pagechage broadcast jumps to the me tab with
 * the login form showing. The user is saved before the settings result is delivered, which checks
 * that the me tab rereads the saved user on return, not only when it is created.
 */
package com.news.disclosenews.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.URLConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The main screen's tabs, the login broadcast and the settings screen's return. */
public class MainScreenTest extends StandInTestBase {

	@Test
	public void tabsLoginBroadcastAndSettingsResult() {
		// A blank saved user leaves the app logged out.
		ParameterUtils.getInstance().saveUserInfo(new UserInfo());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = home.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("新闻", pager.getAdapter().getPageTitle(0));
		assertEquals(home.getString(R.string.order_name), pager.getAdapter().getPageTitle(1));
		assertEquals("我的", pager.getAdapter().getPageTitle(2));

		home.findViewById(R.id.home_setting).performClick();
		ShadowActivity.IntentForResult settings = Shadows.shadowOf(home).getNextStartedActivityForResult();
		assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
		// The home screen's request code for settings. The result below is delivered against this
		// same Intent.
		assertEquals(1998, settings.requestCode);

		home.sendBroadcast(new Intent(URLConstant.pagechage));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Index 2 is the me tab, titled 我的.
		assertEquals(2, pager.getCurrentItem());
		View form = home.findViewById(R.id.user_login);
		assertEquals(View.VISIBLE, form.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.user_login_top).getVisibility());

		// logged in while the settings screen was open: the me tab shows the user on return
		UserInfo user = new UserInfo();
		user.setUserId("1001");
		user.setNick("测试用户");
		user.setFansNum("7");
		user.setFeedNum("2");
		ParameterUtils.getInstance().saveUserInfo(user);
		// RESULT_OK for the settings request makes the screen show the user saved just above.
		Shadows.shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null);
		assertEquals(View.GONE, form.getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.user_login_top).getVisibility());
		assertEquals("测试用户", ((TextView) home.findViewById(R.id.fragment_user_name)).getText().toString());
		assertEquals("7", ((TextView) home.findViewById(R.id.fansnumber)).getText().toString());
	}
}
