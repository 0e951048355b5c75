/*
 * Checks the screens that the settings rows open. ContributeActivity shows the server's
 * contribution text and email, and an instance built after the network is reported disconnected
 * shows the same text. With use=about it shows the about string and hides the email.
 * FeedbackActivity refuses a blank message with a dialog and writes nothing, while a filled form
 * finishes with RESULT_OK and stores the message and contact in the "feedback" preferences.
 * AppDownActivity lists three apps, and a row's download button starts ACTION_VIEW on the apk
 * address.
 */
package com.news.disclosenews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Contribute, about, feedback and recommended apps, opened from the settings. */
public class SettingScreensTest extends StandInTestBase {

	/**
	 * Casts the view to TextView, so the id must belong to a TextView or the cast throws.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void contributeShowsTheServersTextAndOfflineTheLastCopy() {
		ContributeActivity online = Robolectric.buildActivity(ContributeActivity.class).setup().get();
		// The email showing up marks the server's answer as drawn; the description is read only
		// after that.
		waitFor("contribution text", () -> text(online, R.id.email).equals("tougao@news.example"));
		String described = text(online, R.id.contribute_describe);
		// Trimmed first, so leading whitespace or line breaks in the server text do not break the
		// prefix check.
		assertTrue(described.trim().startsWith("欢迎投稿"));
		assertEquals(online.getString(R.string.setting_contribute), text(online, R.id.title));

		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected WiFi network becomes the active one, which makes isNetworkAvailable
		// report false, as asserted next.
		Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		assertFalse(CommonUtils.isNetworkAvailable());
		// There is no wait here: the offline screen is expected to fill its fields straight after
		// setup.
		ContributeActivity offline = Robolectric.buildActivity(ContributeActivity.class).setup().get();
		// It shows the same description the online screen got, so the last loaded copy is kept and
		// reused when offline.
		assertEquals(described, text(offline, R.id.contribute_describe));
		assertEquals("tougao@news.example", text(offline, R.id.email));

		// The "use" extra set to "about" switches the same activity to the about page.
		ContributeActivity about = Robolectric.buildActivity(ContributeActivity.class,
				new Intent().putExtra("use", "about")).setup().get();
		assertEquals(about.getString(R.string.setting_about), text(about, R.id.title));
		assertEquals(about.getString(R.string.about_message), text(about, R.id.contribute_describe).trim());
		assertEquals(View.GONE, about.findViewById(R.id.email).getVisibility());
	}

	@Test
	public void feedbackRefusesEmptyTextAndHandsTextAndContactToTheFeedbackService() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.feedback_message)).setText("   ");
		// A message of spaces only counts as empty.
		feedback.findViewById(R.id.feedback_submit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您填写的内容不完整", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		assertFalse(feedback.isFinishing());
		// The screen's private "feedback" preferences are where submitted text ends up.
		SharedPreferences stored = feedback.getSharedPreferences("feedback", Context.MODE_PRIVATE);
		// The refused submit stored nothing.
		assertFalse(stored.contains("replies"));

		// The nanoTime suffix makes the stored message unique to this run.
		String text = "列表加载太慢 " + System.nanoTime();
		((EditText) feedback.findViewById(R.id.feedback_message)).setText(text);
		((EditText) feedback.findViewById(R.id.feedback_name)).setText("小王");
		((EditText) feedback.findViewById(R.id.feedback_way)).setText("13900000000");
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertTrue(feedback.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(feedback).getResultCode());
		// replies is a JSON array holding just this message; contact is a one-entry JSON object
		// whose value is the name followed directly by the contact way, with no separator.
		assertEquals("[\"" + text + "\"]", stored.getString("replies", null));
		assertEquals("{\"\":\"小王13900000000\"}", stored.getString("contact", null));
	}

	@Test
	public void recommendedAppsListTheServersAppsAndDownloadOpensTheAddress() {
		AppDownActivity apps = Robolectric.buildActivity(AppDownActivity.class).setup().get();
		ListView list = apps.findViewById(R.id.app_list);
		// The adapter count reaching 3 means the server's list has arrived.
		waitFor("apps", () -> list.getAdapter().getCount() == 3);
		// populateItems lays out the rows, so getChildAt returns a real row view.
		Shadows.shadowOf(list).populateItems();
		View row = list.getChildAt(1);
		assertEquals("违章助手", ((TextView) row.findViewById(R.id.app_title)).getText().toString());
		row.findViewById(R.id.app_down).performClick();
		Intent open = Shadows.shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The download address is the server base joined with the apk path.
		assertEquals(server.baseUrl() + "/apps/weizhang.apk", open.getDataString());
	}
}
