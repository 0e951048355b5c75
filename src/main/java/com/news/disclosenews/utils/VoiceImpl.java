/*
 * Turns speech into text typed into an EditText and shows the microphone loudness on an ImageView.
 * The constructor logs the speech user in and takes the shared JsonParas instance. showIatInvisble
 * creates the recognizer on first use, sets its parameters and starts listening.
 * recognizerListener then receives each result, parses it with JsonParas and appends it to the
 * field, and it maps each volume change to an image through setVolumeImage. Errors and the end of
 * speech appear as toasts through showTip. stopVoice does nothing until showIatInvisble has
 * created a recognizer.
 */
package com.news.disclosenews.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechRecognizer;
import com.iflytek.cloud.speech.SpeechUser;
import com.news.disclosenews.R;

public class VoiceImpl {

    private Context context;
    private EditText editText;
    private ImageView volumeImg;

    private SpeechRecognizer iatRecognizer;
    private JsonParas jsonParas;

    public VoiceImpl(Context context, EditText editText, ImageView volumeImg) {
        this.context = context;
        this.editText = editText;
        this.volumeImg = volumeImg;
        // Login runs once per instance, before any recognizer exists. Its callbacks go to
        // listener, whose methods are all empty, so this class shows no login outcome.
        SpeechUser.getUser().login(context, null, null, "appid=YOUR_XUNFEI_APP_ID", listener);
        jsonParas = JsonParas.getInstance();
    }

    public void showIatInvisble() {

        // The recognizer is reused across calls, but every parameter below is set again on each
        // call before listening starts.
        if (null == iatRecognizer) {
            // 初始化识别无UI识别对象
            // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
            iatRecognizer = SpeechRecognizer.createRecognizer(context);
        }

        iatRecognizer.setParameter("cloud_grammar", null);
        // 应用领域
        iatRecognizer.setParameter("domain", "iat");

        iatRecognizer.setParameter("asr_ptt", "0");

        iatRecognizer.setParameter("sample_rate", "16000");

        iatRecognizer.setParameter("language", "zh_cn");
        // 启动识别
        iatRecognizer.startListening(recognizerListener);

    }


    /**
     * Results can arrive in several parts for one utterance. Each non-empty part is appended as it
     * comes, and isLast is not checked, so the text builds up in the field.
     */
    RecognizerListener recognizerListener = new RecognizerListener() {

        public void onVolumeChanged(int volume) {
            setVolumeImage(volume);
        }

        public void onResult(RecognizerResult results, boolean isLast) {

            // JsonParas turns the raw result string into plain text. An empty or null result
            // leaves the field unchanged.
            String text = jsonParas.parseIatResult(results.getResultString());

            if (!TextUtils.isEmpty(text)) {
                editText.append(text);
                // Moving the cursor to the end keeps the caret after the newly appended text.
                editText.setSelection(editText.length());
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, String msg) {

        }

        @Override
        public void onError(SpeechError err) {
            // The error description is shown as a toast; showTip drops it if it is empty.
            showTip(err.getPlainDescription(true));
        }

        @Override
        public void onBeginOfSpeech() {
            // Placing the cursor at the end when speech starts keeps the caret after any existing
            // text.
            editText.setSelection(editText.length());
        }

        @Override
        public void onEndOfSpeech() {
            showTip("结束说话");
        }
    };

    private SpeechListener listener = new SpeechListener() {

        @Override
        public void onEvent(int eventType, Bundle params) {

        }

        @Override
        public void onData(byte[] data) {

        }

        @Override
        public void onCompleted(SpeechError error) {

        }

    };

    /**
     * A null or empty string produces no toast, so callers can pass values without checking them
     * first.
     */
    private void showTip(final String str) {
        if (!TextUtils.isEmpty(str)) {
            CommonUtils.showToast(context, str);
        }
    }

    public void stopVoice() {
        if (iatRecognizer != null) {
            iatRecognizer.stopListening();
        }
    }

    /**
     * Maps a volume level to one of fourteen images in bands one to three values wide. For
     * example, 12 falls in the band from 12 to 13 and shows db05. Any value of 3 or less,
     * including negatives, shows db01, and anything above 29 shows db14.
     */
    public void setVolumeImage(int voiceValue) {
        if (voiceValue <= 3) {
            volumeImg.setImageResource(R.drawable.db01);
        } else if (voiceValue > 3 && voiceValue <= 6) {
            volumeImg.setImageResource(R.drawable.db02);
        } else if (voiceValue > 6 && voiceValue <= 9) {
            volumeImg.setImageResource(R.drawable.db03);
        } else if (voiceValue > 9 && voiceValue <= 11) {
            volumeImg.setImageResource(R.drawable.db04);
        } else if (voiceValue > 11 && voiceValue <= 13) {
            volumeImg.setImageResource(R.drawable.db05);
        } else if (voiceValue > 13 && voiceValue <= 15) {
            volumeImg.setImageResource(R.drawable.db06);
        } else if (voiceValue > 15 && voiceValue <= 17) {
            volumeImg.setImageResource(R.drawable.db07);
        } else if (voiceValue > 17 && voiceValue <= 20) {
            volumeImg.setImageResource(R.drawable.db08);
        } else if (voiceValue > 20 && voiceValue <= 22) {
            volumeImg.setImageResource(R.drawable.db09);
        } else if (voiceValue > 22 && voiceValue <= 24) {
            volumeImg.setImageResource(R.drawable.db10);
        } else if (voiceValue > 24 && voiceValue <= 26) {
            volumeImg.setImageResource(R.drawable.db11);
        } else if (voiceValue > 26 && voiceValue <= 27) {
            volumeImg.setImageResource(R.drawable.db12);
        } else if (voiceValue > 27 && voiceValue <= 29) {
            volumeImg.setImageResource(R.drawable.db13);
        } else if (voiceValue > 29) {
            volumeImg.setImageResource(R.drawable.db14);
        }
    }
}
