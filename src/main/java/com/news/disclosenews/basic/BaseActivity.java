/*
 * Base for screens. onCreate fills fields that subclasses read with shared singletons: the
 * application, request helper, URL constants, parameter utils and database helper. It also
 * registers the subclass's getActivity() with the application's activity manager, and onDestroy
 * removes it again. Subclasses supply the view, data and event steps that initViewEvent runs in
 * that order. onResume and onPause report each screen to MobclickAgent analytics.
 */
package com.news.disclosenews.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.news.disclosenews.data.SqliteHelper;
import com.news.disclosenews.data.SqliteOperation;
import com.news.disclosenews.imageCache.ImageCache;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.ServiceRequest;
import com.news.disclosenews.utils.URLConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

/**
 * 抽象的Activity基类
 *
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Intent intent = null;
    public BaseApplication application;
    public ServiceRequest request;
    public URLConstant urlConstant;
    public ParameterUtils parameterUtils;
    public SqliteHelper sqliteHelper;

    /*appId*/
    public String APPID = "YOUR_WECHAT_APP_ID";
    public String QQ = "YOUR_QQ_APP_ID";
    public String SINA = "YOUR_SINA_APP_KEY";
    public String QZONE = "YOUR_QZONE_APP_ID";
    public String QZONEKEY = "YOUR_QZONE_APP_KEY";


    //图片缓存
    public DisplayImageOptions options = ImageCache.getInstance().getOptions();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is already set, because the application object's onCreate runs before any activity
        // is created. Its activityManger field is used a few lines below.
        application = BaseApplication.getInstance();
        request = ServiceRequest.getInstance();
        urlConstant = URLConstant.getInstance();
        parameterUtils = ParameterUtils.getInstance();
        sqliteHelper = SqliteOperation.getInstance();
        // getActivity is abstract, and the same call is made again in onDestroy to remove the
        // entry. It must return the same object both times, or the entry stays in the manager.
        application.activityManger.addActivity(getActivity());

        //开启友盟统计调试模式
        MobclickAgent.setDebugMode(true);


    }

    /**
     * 初始化视图
     */
    protected void initViewEvent() {
        // initView runs first, then initData, then setEvent, so the last two can use whatever
        // views initView set up.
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

    protected abstract Activity getActivity();

    protected abstract Context getContext();

    @Override
    protected void onResume() {
        super.onResume();  // Always call the superclass method first
        /*友盟统计onResume*/
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first
        /*友盟统计onPause*/
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().activityManger.removeActivity(getActivity());
    }
}
