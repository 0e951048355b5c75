/*
 * Robolectric records startActivity without carrying it out, so the HomeActivity is built by hand
 * from the intent the splash issued. The firstList check is then repeated until the server's
 * channels and articles have loaded. Only after that are the pagers' adapters read and the decor
 * view drawn.
 */
package com.news.disclosenews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.news.disclosenews.activity.HomeActivity;
import com.news.disclosenews.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * README command (3), not one of the tests: starts the app as Android would (BaseApplication,
 * then the launcher's WelcomeActivity) against the stand-in server, lets the splash pass into
 * HomeActivity, prints what the main screen shows and saves it to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends StandInTestBase {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Runs the main looper's tasks that fall due within the next five seconds, so the splash's
		// delayed switch to the next screen fires.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// The intent is only recorded, not launched; it carries whatever the splash put in for
		// HomeActivity.
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		ViewPager channels = (ViewPager) home.findViewById(R.id.fragment_home_viewpage);
		// Loading happens after setup, so this waits for more than one channel page and more than
		// two rows in the front list; firstList stays null until the page's view exists.
		waitFor("channels and articles", () -> channels.getAdapter().getCount() > 1
				&& firstList(home) != null && firstList(home).getCount() > 2);
		View decor = home.getWindow().getDecorView();
		ViewPager tabs = (ViewPager) home.findViewById(R.id.pager);
		System.out.println("Main screen tabs:");
		for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
			System.out.println("  " + tabs.getAdapter().getPageTitle(i));
		}
		System.out.println("Channels:");
		for (int i = 0; i < channels.getAdapter().getCount(); i++) {
			System.out.println("  " + channels.getAdapter().getPageTitle(i));
		}
		System.out.println("First articles:");
		ListView list = firstList(home);
		// At most eight rows are printed; rows whose item is not a NewsInfo are skipped.
		for (int i = 0; i < list.getAdapter().getCount() && i < 8; i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof com.news.disclosenews.molde.NewsInfo) {
				System.out.println("  " + ((com.news.disclosenews.molde.NewsInfo) item).getTitle());
			}
		}
		// NATIVE graphics mode makes this draw real pixels, so the PNG shows the screen as laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		new java.io.File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/main-screen.png");
	}

	/** The article list of the channel tab in front. */
	private static ListView firstList(HomeActivity home) {
		ViewPager channels = (ViewPager) home.findViewById(R.id.fragment_home_viewpage);
		// instantiateItem for the current position hands back that page's fragment; until its view
		// exists the method returns null instead of throwing.
		android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) channels.getAdapter()
				.instantiateItem(channels, channels.getCurrentItem());
		View view = page.getView() == null ? null : page.getView().findViewById(R.id.search_listview);
		return view == null ? null : ((com.handmark.pulltorefresh.library.PullToRefreshListView) view).getRefreshableView();
	}
}
