// Stand-in for WeChat Pay (billing service), a small made-up API standing for IWXAPI.sendReq(PayReq) and the onResp its WXPayEntryActivity gets: sendPay answers errCode -1 (not paid) on the main thread unless a test's own payNext(notifyUrl) call lets the next payment succeed; then it posts WeChat's notice (out_trade_no = the prepay id) to notifyUrl and answers 0.
package com.tencent.mm.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXPay {
    private static String notifyUrl;

    public interface OnPayResult {
        void onResp(int errCode);
    }

    public static void payNext(String url) {
        notifyUrl = url;
    }

    public WXPay(Context context, String appId) {
    }

    public void sendPay(String partnerId, final String prepayId, final OnPayResult handler) {
        final String url = notifyUrl;
        notifyUrl = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean paid = false;
                if (url != null) {
                    try {
                        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                        c.setDoOutput(true);
                        try (OutputStream out = c.getOutputStream()) {
                            out.write(("out_trade_no=" + URLEncoder.encode(prepayId, "UTF-8")).getBytes("UTF-8"));
                        }
                        paid = c.getResponseCode() == 200;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final int errCode = paid ? 0 : -1;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResp(errCode);
                    }
                });
            }
        }).start();
    }
}
