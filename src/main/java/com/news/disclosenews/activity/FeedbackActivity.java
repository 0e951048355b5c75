/*
 * Collects feedback text and contact details and hands them to the Umeng FeedbackAgent. initData
 * creates the agent and fetches its default conversation, and sendFeedback relies on both. Empty
 * text opens a notice dialog. Otherwise the name and contact way are merged into the agent's user
 * info, the text is added as a user reply and the agent is synced. The activity then returns
 * RESULT_OK and finishes.
 */
package com.news.disclosenews.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.basic.BaseActivity;
import com.news.disclosenews.utils.CommonUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * @function：反馈Activity
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private  FeedbackAgent agent;
	private Conversation defaultConversation;
	private EditText content;
	private EditText name;
	private EditText contactWay;
	//友盟提示字段
	private String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViewEvent();
	}
	
	@Override
	protected void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.feedback_activity);
		content = (EditText) findViewById(R.id.feedback_message);
		name = (EditText) findViewById(R.id.feedback_name);
		contactWay = (EditText) findViewById(R.id.feedback_way);
	}

	@Override
	protected void initData() {
		agent = new FeedbackAgent(this);
		defaultConversation = agent.getDefaultConversation();
	}

	@Override
	protected void setEvent() {
		findViewById(R.id.bcak).setOnClickListener(this);
		findViewById(R.id.feedback_submit).setOnClickListener(this);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_submit:
			sendFeedback();
			break;
		case R.id.bcak:
			finish();
			break;

		default:
			break;
		}
	}

    private void sendFeedback(){
    	// Because of the trim, whitespace-only text counts as empty. The name and contact fields
    	// are not checked.
    	String text = content.getText().toString().trim();

        if(TextUtils.isEmpty(text)) {
        	showEmptyDialog();
        } else {
        	// Any existing user info and contact map are reused, so only the entry under
        	// KEY_UMENG_CONTACT_INFO_PLAIN_TEXT is replaced.
        	UserInfo info = agent.getUserInfo();
	        if(info == null) {
	        	info = new UserInfo();
	        }

	        Map<String, String> contact = info.getContact();
	        if(contact == null) {
	        	contact = new HashMap<String, String>();
	        }
	        // The two fields are joined with no separator, so name "A" and contact "123" become
	        // "A123".
	        String contact_info = name.getEditableText().toString()+contactWay.getEditableText().toString();
	        contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, contact_info);
	        info.setContact(contact);
	        agent.setUserInfo(info);
			defaultConversation.addUserReply(text);
			agent.sync();
			// A caller that started this activity for a result gets RESULT_OK once sync has been
			// called.
			this.setResult(RESULT_OK);
			finish();
        }
    }
    
    @SuppressLint("InflateParams")
	private void showEmptyDialog(){
		// Passing a null root is acceptable here because the view becomes the dialog's content,
		// and the annotation silences lint's warning about it.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_message, null);
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		TextView dialogText = (TextView) view.findViewById(R.id.dialog_message);
		AlertDialog.Builder builder = CommonUtils.resolveDialogTheme(getContext());
		dialogText.setText("您填写的内容不完整");
		title.setText("提示");
		builder.setView(view);
		// With no listener, the button only dismisses the dialog and leaves the form as it was.
		builder.setPositiveButton("确定", null);
		builder.show();
	}
	
	
	
}
