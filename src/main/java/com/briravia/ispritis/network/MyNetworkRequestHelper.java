/*
 * Sends signed form posts to one configured API endpoint and reads its JSON replies. postRequest
 * and postRequestO serialize the map to JSON and sign func plus the configured key plus that JSON
 * with an MD5 hex digest. They add the stored token and fixed client fields, then pass the reply
 * to the caller's StringCallback. decodeData accepts a reply only when its code is 1; otherwise it
 * shows the server message or the parse error as a toast.
 */
package com.briravia.ispritis.network;

import android.content.Context;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.base.MyApplication;
import com.briravia.ispritis.myutils.SharedPreferenceUtil;
import com.briravia.ispritis.myutils.ToastUtil;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNetworkRequestHelper {

    /**
     * With a null map, body stays null and string concatenation signs the word null in its place.
     * The token is read from shared preferences on every call and is empty when none is stored.
     */
    public static void postRequest(Context activity, String func, HashMap<String, String> data, StringCallback callback) {
        String body = null;
        if (data != null) {
            body = new JSONObject(data).toString();
        }

        String sign = getMD5(func + MyConfig.NetWorkRequest.encryptKey + body);
        String token = SharedPreferenceUtil.getString(activity, MyConfig.SPConfigKey.token, "");

        OkHttpUtils.post(MyConfig.NetWorkRequest.apiUrl)
                .params("func", func)
                .params("version", MyApplication.getInstance().getCurrentVersionName())
                .params("mobile", "android")
                .params("from", "app")
                .params("data", body)
                .params("token", token)
                .params("sign", sign)
                .execute(callback);
    }

    /**
     * Same request as postRequest, but Object values let the JSON body carry non-string values.
     */
    public static void postRequestO(Context activity, String func, HashMap<String, Object> data,
                                    StringCallback callback) {
        String body = null;
        if (data != null) {
            body = new JSONObject(data).toString();
        }

        String sign = getMD5(func + MyConfig.NetWorkRequest.encryptKey + body);
        String token = SharedPreferenceUtil.getString(activity, MyConfig.SPConfigKey.token, "");

        OkHttpUtils.post(MyConfig.NetWorkRequest.apiUrl)
                .params("func", func)
                .params("version", MyApplication.getInstance().getCurrentVersionName())
                .params("mobile", "android")
                .params("from", "app")
                .params("data", body)
                .params("token", token)
                .params("sign", sign)
                .execute(callback);
    }

    /**
     * Returns the 32-character lowercase hex MD5 of info's bytes in the platform default charset,
     * or null if MD5 is unavailable.
     */
    private static String getMD5(String info) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(info.getBytes());
            result = byteArrayToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
        }
        return result;
    }

    private static String byteArrayToHex(byte[] byteArray) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] resultCharArray = new char[byteArray.length * 2];
        int index = 0;
        for (byte b : byteArray) {
            // b is sign-extended to int before the shift, so the mask keeps only the high nibble.
            // For 0xA5, b >>> 4 gives 0x0FFFFFFA, and & 0xf leaves 10, written as 'a'; the low
            // nibble 5 then gives '5'.
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[b & 0xf];
        }
        return new String(resultCharArray);
    }

    /**
     * Returns the whole reply only when code is 1; a missing code reads as 0. Any other code
     * toasts msg and returns null, and unparsable text toasts the parse error and also returns
     * null, so callers cannot tell these failures apart from the result.
     */
    public static JSONObject decodeData(Context mContext, String body) {
        try {
            JSONObject json = new JSONObject(body);
            if (json != null) {
                int code = json.optInt("code");
                if (code == 1) {
                    return json;
                } else {
                    String msg = json.optString("msg");
                    if (msg != null) {
                        ToastUtil.showShortToast(mContext, msg);
                    }
                    return null;
                }
            }
        } catch (JSONException e) {
            ToastUtil.showShortToast(mContext, "数据解析错误：" + e.getMessage());
        }
        return null;
    }

    public static void noticeErro(Context mContext, Exception e) {
        ToastUtil.showShortToast(mContext, "NetworkException:" + e.getMessage());
    }
}
