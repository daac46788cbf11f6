// Stand-in for Umeng's UMShareAPI (sign-in service): no platform is installed and nothing is authorised, unless a test's own setAccount call gives a platform an account.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final UMShareAPI instance = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> accounts = new HashMap<>();

    /** Test hook: the platform counts as installed and signs in with this data (uid/openid, screen_name, ...); null removes it. */
    public static void setAccount(SHARE_MEDIA platform, Map<String, String> data) {
        if (data == null) accounts.remove(platform);
        else accounts.put(platform, data);
    }

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return accounts.containsKey(platform);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 0, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 2, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        final Map<String, String> data = accounts.get(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data != null) listener.onComplete(platform, action, new HashMap<>(data));
                else listener.onError(platform, action, new Throwable(platform + " is not installed"));
            }
        });
    }
}
