/*
 * Follows the app from Application start through the splash screen into the main screen, checking
 * what the first run stores and what a later run reuses. Each WelcomeActivity run reads the shared
 * preferences and the cached image file left by an earlier run in the same test, so the two halves
 * of the first test must stay in that order. Native graphics mode lets the saved ad image decode
 * into a real Bitmap. The shortcut helper counts install-shortcut broadcasts across the whole
 * Application, which is how the test shows the request is sent once.
 */
package com.news.disclosenews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.news.disclosenews.R;
import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.basic.BaseApplication;
import com.news.disclosenews.molde.OrderInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The launch, from BaseApplication through WelcomeActivity into HomeActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends StandInTestBase {

	/**
	 * Counts every broadcast sent so far with the launcher's install-shortcut action, from any
	 * screen.
	 */
	private static long shortcutRequests() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}

	@Test
	public void firstRunFetchesSplashThenLaterRunShowsItAndOpensAuthor() {
		Application app = RuntimeEnvironment.getApplication();
		// BaseApplication: push id, image loader, one location report
		assertNotNull(app.getSharedPreferences("ipush", 0).getString("device_id", null));
		assertTrue(ImageLoader.getInstance().isInited());
		// Runs the queued main-looper work so the location result reaches the application's city
		// field.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上海", BaseApplication.getInstance().cityNam);

		WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// On the first run nothing is cached, so the splash layout stays hidden.
		assertEquals(View.GONE, first.findViewById(R.id.welcome_layout).getVisibility());
		assertEquals(1, shortcutRequests());
		SharedPreferences login = app.getSharedPreferences("login", 0);
		// The ad image is fetched in the background. Its local path in the login preferences stays
		// empty until the file is written.
		waitFor("ad image saved", () -> !login.getString("imagelocal", "").isEmpty());
		assertTrue(new File(login.getString("imagelocal", "")).length() > 0);
		SharedPreferences splash = app.getSharedPreferences("welcom", 0);
		assertEquals("103", splash.getString("uid", ""));
		assertEquals("新能源前沿", splash.getString("author", ""));
		// Advancing the looper clock by five seconds lets the splash's delayed start of
		// HomeActivity fire.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		Intent home = Shadows.shadowOf(first).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(first.isFinishing());

		// the next launch: cached author and ad image, no second shortcut request
		WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The author and image cached by the first run make the layout visible.
		assertEquals(View.VISIBLE, later.findViewById(R.id.welcome_layout).getVisibility());
		ImageView ad = later.findViewById(R.id.welcome_bg);
		assertNotNull(((BitmapDrawable) ad.getDrawable()).getBitmap());
		// Still 1, because the second run sends no further install-shortcut broadcast.
		assertEquals(1, shortcutRequests());
		ad.performClick();
		// two starts, HomeActivity then the author's page (the code retargets the one Intent, which
		// Robolectric keeps by reference, so both entries read as the second)
		ShadowActivity shadow = Shadows.shadowOf(later);
		// The first start, HomeActivity, is only checked to exist, since its entry reads as the
		// retargeted Intent.
		assertNotNull(shadow.getNextStartedActivity());
		Intent author = shadow.getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), author.getComponent().getClassName());
		OrderInfo order = (OrderInfo) author.getSerializableExtra("order");
		assertEquals("103", order.getUid());
		assertEquals("新能源前沿", order.getAuthor());
		assertTrue(later.isFinishing());
	}

	@Test
	public void firstRunTapOnThePictureOpensTheMainScreen() {
		WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		first.findViewById(R.id.welcome_bg).performClick();
		Intent home = Shadows.shadowOf(first).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Only one start: with nothing cached, tapping the image goes straight to HomeActivity.
		assertNull(Shadows.shadowOf(first).getNextStartedActivity());
		assertTrue(first.isFinishing());
	}

	@Test
	public void backOnTheSplashOpensNothingLater() {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// After back and the full teardown, five seconds of looper time pass and no delayed start
		// has fired.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(Shadows.shadowOf(splash.get()).getNextStartedActivity());
	}
}
