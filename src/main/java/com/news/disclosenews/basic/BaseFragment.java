/*
 * Base for fragments. It gives subclasses shared helper fields and image display options, and
 * fixes the order of their setup steps through initViewEvent. Unlike BaseActivity, it assigns none
 * of request, parameterUtils, dataHelper or sqliteHelper itself, so they stay null unless a
 * subclass sets them.
 */
package com.news.disclosenews.basic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.news.disclosenews.data.SqliteHelper;
import com.news.disclosenews.imageCache.ImageCache;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.ServiceRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 抽象的Fragment基类
 * 
 */
public abstract class BaseFragment extends Fragment {
	protected Intent intent = null;
	
	public ServiceRequest request;
	
	public ParameterUtils parameterUtils;
	
	public SqliteHelper dataHelper;
	public String APPID = "YOUR_WECHAT_APP_ID";
	public SqliteHelper sqliteHelper;


	//图片缓存
	public DisplayImageOptions options = ImageCache.getInstance().getOptions();
	//用户图片缓存
	public DisplayImageOptions userOptions = ImageCache.getInstance().getUserOptions();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化视图
	 */
	protected void initViewEvent() {
		// Views are set up first, then data, then events. Subclasses must call initViewEvent
		// themselves, since neither lifecycle method here does.
		initView();
		initData();
		setEvent();
	}
	
	/**
	 * 设置视图
	 */
	protected abstract void initView();
	
	/**
	 * 初始化数据
	 */
	protected abstract void initData();
	
	/**
	 * 设置事件
	 */
	protected abstract void setEvent();
}
