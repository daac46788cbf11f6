// Replacement for okhttputils' OkHttpUtils: holds one OkHttp client and makes GET/POST requests on it.
package com.lzy.okhttputils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpUtils instance;
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private OkHttpClient client = new OkHttpClient();

    public static void init(Application app) {
        instance = new OkHttpUtils();
    }

    public static OkHttpUtils getInstance() {
        return instance;
    }

    /**
     * The tag is ignored and nothing is logged, where the library turns on request logging under
     * it.
     */
    public OkHttpUtils debug(String tag) {
        return this;
    }

    public OkHttpUtils setConnectTimeout(int ms) {
        client = client.newBuilder().connectTimeout(ms, TimeUnit.MILLISECONDS).build();
        return this;
    }

    public OkHttpUtils setReadTimeOut(int ms) {
        client = client.newBuilder().readTimeout(ms, TimeUnit.MILLISECONDS).build();
        return this;
    }

    public OkHttpUtils setWriteTimeOut(int ms) {
        client = client.newBuilder().writeTimeout(ms, TimeUnit.MILLISECONDS).build();
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public Handler getDelivery() {
        return delivery;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }
}
