/*
 * Opens CommentListActivity on a comment address, opens the comment box and presses the voice
 * button, then feeds recognition results and volume levels straight to VoiceImpl's private
 * listener.
 */
package com.news.disclosenews.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.RecognizerResult;
import com.news.disclosenews.R;
import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.activity.CommentListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Voice input into the comment box (the voice button is hidden by the code). */
public class VoiceImplTest extends StandInTestBase {

	@Test
	public void recognizedTextIsAppendedAndTheVolumePicksItsImage() {
		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
				new Intent().putExtra("docurl", server.baseUrl() + "/comment/voice").putExtra("docTitle", "t")
						.putExtra("newsId", "voice")).setup().get();
		comments.findViewById(R.id.comment_pinglun_button).performClick();
		EditText box = comments.findViewById(R.id.informationweb_pinlun_edittext);
		box.setText("好");
		comments.findViewById(R.id.informationweb_pinlunyuyin_button).performClick();
		ShadowLooper.idleMainLooper();
		// The toast shown once listening starts.
		assertEquals("结束说话", ShadowToast.getTextOfLatestToast());

		VoiceImpl voice = field(comments, "voiceImpl");
		RecognizerListener listener = field(voice, "recognizerListener");
		// Only the first candidate of each word group is kept, so "新车" then "不错" are appended
		// after the existing "好".
		listener.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"新车\"},{\"w\":\"心车\"}]},{\"cw\":[{\"w\":\"不错\"}]}]}"), false);
		listener.onResult(new RecognizerResult("{\"ws\":[]}"), true);
		// An empty word list adds nothing, and text that is not JSON is ignored without changing
		// the box.
		listener.onResult(new RecognizerResult("not json"), true);
		assertEquals("好新车不错", box.getText().toString());
		// The cursor is left at the end of the text.
		assertEquals(box.length(), box.getSelectionEnd());

		ImageView volume = comments.findViewById(R.id.yuyinvolum_image);
		// Pairs of volume and expected image: -1 and 3 both give db01, 4 gives db02, and 30 gives
		// db14.
		int[][] levels = { { -1, R.drawable.db01 }, { 3, R.drawable.db01 }, { 4, R.drawable.db02 },
				{ 12, R.drawable.db05 }, { 27, R.drawable.db12 }, { 29, R.drawable.db13 }, { 30, R.drawable.db14 } };
		for (int[] level : levels) {
			listener.onVolumeChanged(level[0]);
			assertEquals("volume " + level[0], level[1],
					Shadows.shadowOf(volume.getDrawable()).getCreatedFromResId());
		}
	}
}
