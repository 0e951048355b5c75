/*
 * Shows the server's password-recovery page in an embedded WebView under a titled bar, with a
 * progress bar that tracks loading and a back button that closes the screen. initView looks up the
 * views that initData and setEvent then use, so it must run before both. initData installs both
 * clients before loadUrl, so the first progress callbacks already reach the bar.
 */
package com.news.disclosenews.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.basic.BaseActivity;

/**
 * @function：找回密码，显示服务器的找回密码页面
 */
public class ForgetActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private ImageButton back;
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		initViewEvent();
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.activity_title);
		back = (ImageButton) findViewById(R.id.activity_back);
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.web_progress);
		title.setText(R.string.forget_pwd);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initData() {
		// Lets the loaded page run its scripts; the matching lint warning is suppressed above.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this WebView, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// newProgress runs from 0 to 100; at 40, for example, the bar shows 40 and stays
				// visible.
				progressBar.setProgress(newProgress);
				// The bar is shown while the page loads and hidden once it is complete.
				if (newProgress >= 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		webView.loadUrl(urlConstant.GETPASS);
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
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
		// back is the only view that has this activity as its listener, so any other click is
		// ignored.
		if (v == back) {
			finish();
		}
	}
}
