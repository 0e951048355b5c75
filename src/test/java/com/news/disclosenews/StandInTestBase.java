package com.news.disclosenews;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.news.disclosenews.data.SqliteOperation;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Base of the app's tests: the app under Robolectric, pointed by the disclosenews.server setting at
 * one stand-in server in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
	protected static StandInServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = StandInServer.start(0);
			System.setProperty("disclosenews.server", server.baseUrl());
		}
		// Robolectric's clock starts near 0; the app sends its time with every list request.
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		// The data singleton keeps the helper of the Application it first saw; each test has a
		// new Application.
		Field operation = SqliteOperation.class.getDeclaredField("operation");
		operation.setAccessible(true);
		operation.set(null, null);
	}

	/** Runs the main looper, while background work goes on, until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** The view with that id in the list's row at that position, as the list shows it. */
	protected static <T extends View> T inRow(ListView list, int pos, int id) {
		return list.getChildAt(pos + list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(id);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			while (type != null) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return (T) field.get(owner instanceof Class ? null : owner);
				} catch (NoSuchFieldException e) {
					type = type.getSuperclass();
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no field " + name);
	}
}
