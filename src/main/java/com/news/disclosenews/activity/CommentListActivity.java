/*
 * Lists the comments for one article and posts new ones. GetListTask asks the server for one page
 * keyed by docurl, then puts a page of locally stored comments for newsId at the top. Server
 * paging (page) and local paging (localPage) move forward on their own, and a pull-down resets
 * both. UpdateTask posts the text from the input panel. On success it saves a local copy, raises
 * the participant count kept in the "comment" preferences and inserts the comment at the head of
 * the shared commentInfos list. The time of the last load, kept in the "time" preferences, becomes
 * the pull-to-refresh label.
 */
package com.news.disclosenews.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.news.disclosenews.R;
import com.news.disclosenews.adapter.CommentAdapter;
import com.news.disclosenews.basic.BaseActivity;
import com.news.disclosenews.molde.CommentInfo;
import com.news.disclosenews.utils.AsyncLoader;
import com.news.disclosenews.utils.CommonUtils;
import com.news.disclosenews.utils.VoiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @function：评论
 */
public class CommentListActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView refreshListView;
	private CommentAdapter commentAdapter;
	private ImageButton back;
	private TextView title;
	private TextView titleNumber;
	private TextView empty;
	private ILoadingLayout loadingLayout;
	private ImageView inputImage;
	private List<CommentInfo> commentInfos;
	private RelativeLayout inputLayout;
	private EditText pinglunEditText;
	private TextView fabuTextView;
	private TextView cancelTextView;
	public RelativeLayout yuyinRelativeLayout;
	private ImageView yuyinImageView;
	private ImageView volumImage;
	private InputMethodManager imm;
	private  VoiceImpl voiceImpl;
	/**
	 * newsId keys the comments saved in sqliteHelper, while docurl keys the server list and the
	 * posted comment.
	 */
	private String newsId;
	private String docurl = "";
	private String docTitle = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initViewEvent();
	}
	
	@Override
	protected void initView() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.comment_listview);
		// BOTH lets a pull-down reload from the first page and a pull-up fetch the next page.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		back = (ImageButton) findViewById(R.id.activity_back);
		title = (TextView) findViewById(R.id.activity_title);
		titleNumber = (TextView) findViewById(R.id.activity_number);
		empty = (TextView) findViewById(R.id.comment_empty);
		inputImage = (ImageView) findViewById(R.id.comment_pinglun_button);
		inputLayout = (RelativeLayout) findViewById(R.id.informationweb_pinglun_rela);
		pinglunEditText = (EditText) findViewById(R.id.informationweb_pinlun_edittext);
		yuyinRelativeLayout = (RelativeLayout) findViewById(R.id.yuyinpinglun_layout);
		cancelTextView = (TextView) findViewById(R.id.informationweb_pinglun_cancel);
		fabuTextView = (TextView) findViewById(R.id.informationweb_pinlun_fabu);
		yuyinImageView = (ImageView) findViewById(R.id.informationweb_pinlunyuyin_button);
		volumImage = (ImageView) findViewById(R.id.yuyinvolum_image);
		yuyinImageView.setVisibility(View.GONE);
		loadingLayout = refreshListView.getLoadingLayoutProxy();
	}
	
	@Override
	protected void initData() {
		Intent intent = getIntent();
		// These come from the launching intent, and any extra that is missing becomes null.
		docTitle = intent.getStringExtra("docTitle");
		docurl = intent.getStringExtra("docurl");
		newsId = intent.getStringExtra("newsId");
		voiceImpl = new VoiceImpl(getApplicationContext(), pinglunEditText, volumImage);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		commentAdapter = new CommentAdapter(getContext());
		commentInfos = new ArrayList<CommentInfo>();
		refreshListView.setAdapter(commentAdapter);
		title.setText("评论");
		// First load. It uses page 1 and localPage 1.
		new GetListTask(getActivity()).execute();
	}
	
	@Override
	protected void setEvent() {
		refreshListView.setOnRefreshListener(listener);
		back.setOnClickListener(this);
		inputImage.setOnClickListener(this);
		fabuTextView.setOnClickListener(this);
		cancelTextView.setOnClickListener(this);
		yuyinImageView.setOnClickListener(this);
		refreshListView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping any row dismisses the comment panel and discards its draft.
			closeInputView();
		}
	};
	
	/**
	 * The next server page to request. It advances only after a page returns rows, so an empty
	 * page is requested again on the next pull-up.
	 */
	private int page = 1;
	private int localPage = 1;
	PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			closeInputView();
			// Pull-down restarts server and local paging. The list is cleared only when page 1
			// actually returns rows.
			page = 1;
			localPage = 1;
			new GetListTask(getActivity()).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			closeInputView();
			// The counters are not reset here, so a pull-up asks for the page after the last one
			// that returned rows.
			new GetListTask(getActivity()).execute();
		}
	};
	
	@Override
	public void onClick(View v) {
		// These are separate ifs rather than a switch, so each branch is checked against the
		// clicked view.
		if(v==back){
			finish();
		}
		if(v==inputImage){
			showInputView();
		}
		if(v==fabuTextView){
			sendComment();
		}
		if(v==cancelTextView){
			closeInputView();
		}
		if(v==yuyinImageView){
			showVoiceInput();
		}
	}
	
	private void showVoiceInput() {
		// Making the field unfocusable keeps the keyboard from reopening while the voice panel is
		// shown.
		pinglunEditText.setFocusable(false);
		pinglunEditText.setFocusableInTouchMode(false);
		imm.hideSoftInputFromWindow(pinglunEditText.getWindowToken(), 0);
		yuyinRelativeLayout.setVisibility(View.VISIBLE);
		voiceImpl.showIatInvisble();
	}
	
	private void showInputView(){
		inputLayout.setVisibility(View.VISIBLE);
		pinglunEditText.setVisibility(View.VISIBLE);
		pinglunEditText.setFocusable(true);
		pinglunEditText.setFocusableInTouchMode(true);
		pinglunEditText.requestFocus();
		yuyinRelativeLayout.setVisibility(View.GONE);
		// toggleSoftInput flips the keyboard's state rather than forcing it open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// The empty label is hidden while typing, and closeInputView brings it back through
		// showEmpty.
		empty.setVisibility(View.GONE);
	}
	
	private void closeInputView(){
		inputLayout.setVisibility(View.GONE);
		pinglunEditText.setFocusable(false);
		pinglunEditText.setFocusableInTouchMode(false);
		// Clearing the text here means a cancel, a row tap or a key press while the panel is open
		// all discard the draft.
		pinglunEditText.setText("");
		imm.hideSoftInputFromWindow(pinglunEditText.getWindowToken(), 0);
		voiceImpl.stopVoice();
		showEmpty();
	}
	
	private void sendComment(){
		String commentsContent = pinglunEditText.getText().toString();
		// Whitespace-only text is rejected with a toast, and nothing is sent.
		if(commentsContent == null || commentsContent.trim().equals("")){
			CommonUtils.showToast(getContext(), "不能发布空评论");
			return;
		}
		// The limit is inclusive: 199 characters are posted and 200 are refused.
		if(commentsContent.length()>=200){
			CommonUtils.showToast(getContext(), "评论太长不能发布");
			return;
		}
		// The first argument becomes quoteId and the second becomes content in
		// UpdateTask.doInBackground.
		new UpdateTask(getActivity()).execute("id",commentsContent);
	}
	
	
	private String getTime(){
		SharedPreferences preferences = getSharedPreferences("time", Context.MODE_PRIVATE);
		// If no time has been saved yet, the current time is used, so the first label shows the
		// present moment.
		long time = preferences.getLong("comment", System.currentTimeMillis());
		return CommonUtils.refershTime(time);
	}
	
	private void saveTime(){
		SharedPreferences preferences = getSharedPreferences("time", Context.MODE_PRIVATE);
		preferences.edit().putLong("comment",System.currentTimeMillis()).commit();
	}
	
	private void showEmpty(){
		// This acts only when there are no comments. It refreshes the count label and makes the
		// empty text the list's empty view. With rows present it does nothing.
		if(commentInfos == null || commentInfos.size()<=0){
			titleNumber.setText(getCount()+"人参与评论");
			refreshListView.setEmptyView(empty);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only Back, closes an open input panel and is consumed.
		if(inputLayout.getVisibility() == View.VISIBLE){
			closeInputView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**-下载评论列表*/
	class GetListTask extends AsyncLoader<Object, Object, List<CommentInfo>>{

		public GetListTask(Activity context) {
			super(context,"加载评论......");
			// The progress dialog is shown only when the list is still empty, so later refreshes
			// rely on the pull-to-refresh indicator.
			if(commentAdapter.getCount()>0){
				this.setShowProgress(false);
			}
			empty.setVisibility(View.GONE);
			// The label shows the previous load time, because saveTime in onPostExecute overwrites
			// it only after this load.
			loadingLayout.setLastUpdatedLabel(getTime());
		}

		@Override
		protected List<CommentInfo> doInBackground(Object... params) {
			Map<String, String> map = new HashMap<String, String>();
			// The server page number is sent as "p" together with the shared page size.
			map.put("p", page+"");
			map.put("pageSize", urlConstant.pageSize);
			map.put("type", "all");
			map.put("docurl", docurl);
			return request.getCommentList(map);
		}

		@Override
		protected void onPostExecute(List<CommentInfo> result) {
			super.onPostExecute(result);
			refreshListView.onRefreshComplete();
			// A null or empty server page neither clears the list nor advances page.
			if(result!=null && result.size()>0){
				if(page==1){
					// The list is cleared only when page 1 brings new rows, so a failed reload
					// keeps the old comments.
					commentInfos.clear();
					commentAdapter.setValues(commentInfos);
					commentAdapter.notifyDataSetChanged();
				}
				commentInfos.addAll(result);
				titleNumber.setText(getCount()+"人参与评论");
				page++;
			}
			// Local comments are read on every load, whatever the server returned, and inserted at
			// index 0. For example, a pull-up places local page 2 above everything already shown.
			List<CommentInfo> local = sqliteHelper.getComment(localPage,newsId);
			if(local!=null && local.size()>0){
				commentInfos.addAll(0, local);
				localPage++;
			}
			commentAdapter.setValues(commentInfos);
			commentAdapter.notifyDataSetChanged();
			showEmpty();
			// Every completed load records its time for the next label.
			saveTime();
		}
	}


	/**-获取评论数量*/
	private String getCount(){
		 // Before any comment has been posted, the count is "0".
		 SharedPreferences preferences = getSharedPreferences("comment",Context.MODE_PRIVATE);
		 return preferences.getString("count", "0");
	}
	
	/**-统计评论数量*/
	private void saveCount(){
		 SharedPreferences preferences = getSharedPreferences("comment",Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = preferences.edit();
		 String count = titleNumber.getText().toString();
		 // An empty label is stored unchanged, as an empty string.
		 if(!TextUtils.isEmpty(count)){
			 try {
				 // keep only the leading number of the "N人参与评论" label
				 int s = Integer.parseInt(count.replaceAll("\\D", ""));
				 // For example, the label "12人参与评论" gives 12, so 13 is stored.
				 s += 1;
				 count = String.valueOf(s);
			 } catch (NumberFormatException e) {
				 e.printStackTrace();
				 // A label with no digits, or a number too large for int, resets the stored count
				 // to "1".
				 count = "1";
			}
		 }
		 editor.putString("count", count);
		 editor.commit();
	}
	
	class UpdateTask extends AsyncLoader<String, Object, Integer>{

		public UpdateTask(Activity context) {
			super(context, "上传评论中");
		}

		@Override
		protected Integer doInBackground(String... params) {
			Map<String, String> postMap = new HashMap<String, String>();
			postMap.put("quoteId", params[0]);
			postMap.put("docName", docTitle);
			postMap.put("content", params[1]);
			postMap.put("docUrl", docurl);
			postMap.put("rt", "sj");
			return request.updateComment(postMap);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only a result of exactly 1 counts as success. Any other code shows the retry toast.
			if(1==result){
				CommonUtils.showToast(getContext(), "评论发表成功");
				// saveCount reads the label before it is rewritten, so it raises the number
				// currently on display.
				saveCount();
				titleNumber.setText(getCount()+"人参与评论");
				CommentInfo commentInfo = new CommentInfo();
				// The text is read here, before it is cleared below, so the local copy keeps what
				// was typed.
				commentInfo.setComment_contents(pinglunEditText.getText().toString());
				commentInfo.setComment_date(System.currentTimeMillis()+"");
				commentInfo.setIp_from("客户端");
				commentInfo.setUname("用户");
				commentInfo.setUptimes("0");
				commentInfo.setUserFace("");
				// The id is the time in seconds, while the date above is in milliseconds.
				commentInfo.setComment_id((System.currentTimeMillis()/1000)+"");
				// It is saved under newsId, so later loads return it through getComment as well.
				sqliteHelper.saveComment(commentInfo,newsId);
				commentInfos.add(0, commentInfo);
				commentAdapter.setValues(commentInfos);
				commentAdapter.notifyDataSetChanged();
				pinglunEditText.setText("");
				closeInputView();
			}else {
				CommonUtils.showToast(getContext(), "请重试");
			}
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch handling is passed straight to the superclass.
		return super.onTouchEvent(event);
	}
}
