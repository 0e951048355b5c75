/*
 * Holds process-wide state. onCreate publishes this object as the static instance, starts the push
 * client, configures the shared ImageLoader, records the screen centre and starts a location
 * request. The listener writes the located city into cityNam and bsaecityNam, which both start
 * with a default name. It then stops the client after the first non-null callback. Activities read
 * these fields through getInstance().
 */
package com.news.disclosenews.basic;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ifeng.ipush.client.Ipush;
import com.news.disclosenews.utils.ActivityMangerUtils;
import com.news.disclosenews.utils.CommonUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 抽象的application基类
 *
 */
public class BaseApplication extends Application {
    /**
     * Set in onCreate; it stays null until the application object has been created.
     */
    private static BaseApplication instance;

    public LocationClient mLocationClient = null;
    public MyLocationListenner myListener = new MyLocationListenner();

    public ActivityMangerUtils activityManger;


    //保存当前城市名称
    public String bsaecityNam="北京";
    public String cityNam="北京";

    public int den1;
    /*当前屏幕中心*/
    public int mCenterXs, mCenterYs;


    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        activityManger = ActivityMangerUtils.getInstance();
        // Published before the location client starts, so listener callbacks and activities can
        // reach this object through getInstance().
        instance = this;

        final int debugMode=1;
        boolean socketKeepAlive=true; //true标识后台保持socket长连接
        Ipush.init(this, debugMode, socketKeepAlive);
        Ipush.getDeviceId(this);


        initImageLoader(getApplicationContext());

        getWindowWH();
        //定位服务
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(myListener);
        setLocationOption();
        mLocationClient.start();
    }

    void getWindowWH(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The centre is half the display size in pixels. For example, a 1080x1920 display gives
        // mCenterXs 540 and mCenterYs 960; integer division drops the half pixel on odd sizes.
        mCenterXs = dm.widthPixels/2;
        mCenterYs = dm.heightPixels/2;

    }






    /**
     * 初始化图片缓存
     *
     * @param context
     */
    public static void initImageLoader(Context context) {
        // Cached images go to the "disnews/cache" directory resolved by StorageUtils.
        // UnlimitedDiscCache puts no size limit on that directory, and Md5FileNameGenerator names
        // each file by a hash of its image URI.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "disnews/cache");
        // Loader threads run two steps below normal priority. LIFO processing loads the most
        // recently requested images first, and only one size of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                // 线程优先级
                .denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /*低内存的时候执行*/
    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    /*程序终止的时候执行*/
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    // 定位监听，取得城市名后保存并停止定位
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;
            // Only GPS and network fixes yield a city. Any other fix type leaves cn empty, and the
            // stored city is left unchanged.
            String cn="";
            if (location.getLocType() == BDLocation.TypeGpsLocation){

                cn=location.getCity();
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
                cn=location.getCity();
            }
            // If getCity returns null or an empty string, the previous city name is kept.
            if(cn!=null&&cn.length()>0){
                cityNam=cn;
                bsaecityNam=cn;
            }
            // The client stops after any non-null fix, even when no city was found. No further
            // updates arrive unless the client is started again.
            mLocationClient.stop();
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            // Handles point-of-interest results the same way onReceiveLocation handles fixes,
            // including stopping the client.
            if (poiLocation == null){
                return ;
            }
            String cn="";
            if (poiLocation.getLocType() == BDLocation.TypeGpsLocation){

                cn=poiLocation.getCity();
            } else if (poiLocation.getLocType() == BDLocation.TypeNetWorkLocation){
                cn=poiLocation.getCity();
            }
            if(cn!=null&&cn.length()>0){
                cityNam=cn;
                bsaecityNam=cn;
            }
            mLocationClient.stop();
        }
    }

    private void setLocationOption(){
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // bd09ll coordinates are requested when a network is available and plain gps coordinates
        // otherwise. The choice is made once, at startup.
        if(CommonUtils.isNetworkAvailable())
            option.setCoorType("bd09ll"); // 设置坐标类型

        else
            option.setCoorType("gps"); // 设置坐标类型
        // "all" asks for address details in each result, and the listener's getCity reads from
        // those.
        option.setAddrType("all");
        option.setScanSpan(100000000);
        mLocationClient.setLocOption(option);
    }
}
