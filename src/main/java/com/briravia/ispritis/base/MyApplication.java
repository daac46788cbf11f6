/*
 * Process-wide setup and static access points. During construction it registers Umeng share
 * platform keys. onCreate then records the application context, the main thread id, a main-thread
 * Handler, a Qiniu UploadManager and the singleton instance, before configuring StrictMode,
 * OkHttpUtils, Umeng analytics, JPush and the Baidu map SDK. Every static getter returns null or 0
 * until onCreate has run.
 */
package com.briravia.ispritis.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.StrictMode;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.briravia.ispritis.myutils.ToastUtil;
import com.lzy.okhttputils.OkHttpUtils;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {


    /**
     * These three statics are filled in onCreate; the no-argument Handler created there binds to
     * the looper of the thread running onCreate, which is the main thread.
     */
    private static int mMainThreadId;
    private static Handler mMainThreadHandler;
    private static Context mContext;
    {
        // The instance initializer runs in the constructor, before onCreate, so these keys are in
        // place before UMShareAPI.get is called.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID",  "YOUR_QQ_APP_KEY");
    }
    public static int getMainThreadId() {
        return mMainThreadId;
    }

    public static Handler getAppMainThreadHandler() {
        return mMainThreadHandler;
    }

    public static Context getContext() {
        return mContext;
    }
    public static String HEAD_URL="";
    public static boolean isStaticModel=false;
    public static String currentVersion;//当前版本


    private List<Activity> activities = new LinkedList<>();
    @Override
    public void onCreate() {
        UMShareAPI.get(this);
        mContext = getApplicationContext();
        // myTid is read inside onCreate, so it records the main thread's id.
        mMainThreadId = android.os.Process.myTid();
        uploadManager=new UploadManager();
        //创建主线程里的Handler
        mMainThreadHandler=new Handler();
        super.onCreate();
        // getInstance returns null until this assignment runs.
        instance = this;
        try
        {
            // The thread policy only logs disk and network access on the main thread.
            StrictMode.setThreadPolicy(
                    new StrictMode.ThreadPolicy.Builder()
                            .detectDiskReads()
                            .detectDiskWrites()
                            .detectNetwork()
                            .penaltyLog()//在Logcat 显示警告消息
                            .build());
            // penaltyDeath ends the process when a leaked SQLite object or unclosed closable is
            // detected, so every cursor and stream must be closed.
            StrictMode.setVmPolicy(
                    new StrictMode.VmPolicy.Builder()
                            .detectLeakedSqlLiteObjects()
                            .detectLeakedClosableObjects()
                            .penaltyLog()
                            .penaltyDeath()
                            .build());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        OkHttpUtils.init(this);
        try {
            // All three timeouts are 60000 ms, i.e. 60 seconds. If configuring them throws, the
            // error is shown as a long toast instead of stopping startup.
            OkHttpUtils.getInstance()
                    .debug("OkHttpUtils")
                    .setConnectTimeout(60000)//http请求超时时间
                    .setReadTimeOut(60000)//读取超时时间
                    .setWriteTimeOut(60000);//写入超时时间
        } catch (Exception e) {
            ToastUtil.showLongToast(getApplicationContext(),"Erro!--"+e.getMessage());
        }

        // Umeng, JPush and the Baidu map SDK are all set up with debug output off.
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setDebugMode( false );

        //极光初始化
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        //百度地图初始化
        SDKInitializer.initialize(getApplicationContext());
    }

    private static MyApplication instance;

    /**
     * This returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    /**
     * Field initializers run during construction, before onCreate, so this null does not overwrite
     * the manager that onCreate creates.
     */
    private UploadManager uploadManager=null;
    public UploadManager getUploadManager(){
        return uploadManager;
    }
    public String getCurrentVersionName() {
        // This stays null if the package lookup fails.
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
