// Stand-in for Alipay's PayTask (billing service): payV2 answers resultStatus "4000" (not paid) unless a test's own payNext(notifyUrl) call lets the next payment succeed; then it posts Alipay's notice (the order's out_trade_no) to notifyUrl and answers "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static String notifyUrl;

    public static void payNext(String url) {
        notifyUrl = url;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Shows no Alipay page, while the real call opens Alipay's payment screen.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String url = notifyUrl;
        notifyUrl = null;
        Matcher m = Pattern.compile("out_trade_no=([^&]*)").matcher(orderInfo);
        boolean paid = false;
        if (url != null && m.find()) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(("out_trade_no=" + URLEncoder.encode(m.group(1), "UTF-8")).getBytes("UTF-8"));
                }
                paid = c.getResponseCode() == 200;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The map holds only resultStatus; Alipay's payV2 also returns result and memo.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "4000");
        return result;
    }
}
