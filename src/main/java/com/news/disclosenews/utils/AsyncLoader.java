/*
 * Base for background requests: onPreExecute records network availability and, unless turned off,
 * shows a progress dialog with the given message, and onPostExecute dismisses it. Subclasses that
 * override onPostExecute must call super, as ExitTask does, or the dialog stays open.
 */
package com.news.disclosenews.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * 异步请求基类：执行期间显示进度对话框（可关闭），并在后台执行前取得网络状态
 */
public abstract class AsyncLoader<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	private Activity context;
	private String message;
	private boolean showProgress = true;
	private ProgressDialog progressDialog;
	/**
	 * Set from CommonUtils.isNetworkAvailable() in onPreExecute, before doInBackground reads it.
	 */
	protected boolean networkInfo;

	public AsyncLoader(Activity context) {
		this(context, null);
	}

	public AsyncLoader(Activity context, String message) {
		this.context = context;
		this.message = message;
	}

	/**
	 * Must be called before execute; false runs the task without the progress dialog.
	 */
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		networkInfo = CommonUtils.isNetworkAvailable();
		if (showProgress) {
			// The dialog needs the Activity, not an application context, to be shown in a window.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(message);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// Null when showProgress was false, so there is nothing to dismiss.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
