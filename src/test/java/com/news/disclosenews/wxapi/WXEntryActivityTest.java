/*
 * Builds WXEntryActivity once for each reply code and checks that the latest toast matches the
 * string for that code and that the activity is finishing.
 */
package com.news.disclosenews.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.news.disclosenews.R;
import com.news.disclosenews.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat's reply shows the toast for its code, then the screen closes. */
public class WXEntryActivityTest extends StandInTestBase {

	@Test
	public void eachReplyCodeShowsItsToastAndCloses() {
		// 0 maps to success, -2 to cancel, -4 to deny, and -1 to the unknown message.
		int[][] cases = { { 0, R.string.errcode_success }, { -2, R.string.errcode_cancel },
				{ -4, R.string.errcode_deny }, { -1, R.string.errcode_unknown } };
		for (int[] c : cases) {
			WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
					new Intent().putExtra("errCode", c[0])).create().get();
			assertEquals(RuntimeEnvironment.getApplication().getString(c[1]), ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
		}
	}
}
