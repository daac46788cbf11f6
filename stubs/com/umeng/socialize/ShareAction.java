// Stand-in for Umeng's ShareAction (share service): open() reports that no platform is installed, unless a test's own setOutcome call picks a platform and how its share ends.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    public enum Outcome { RESULT, CANCEL }

    private static SHARE_MEDIA pickedPlatform;
    private static Outcome pickedOutcome;
    private UMShareListener listener;

    /** Test hook: the platform picked on the share board and how the share ends; a null platform resets to "no platform installed". */
    public static void setOutcome(SHARE_MEDIA platform, Outcome outcome) {
        pickedPlatform = platform;
        pickedOutcome = outcome;
    }

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * No share board appears and no content is sent, unlike the library; the answer is posted to
     * the main thread with the platform and outcome read at this call, so a later setOutcome does
     * not change it.
     */
    public void open() {
        final SHARE_MEDIA platform = pickedPlatform;
        final Outcome outcome = pickedOutcome;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (platform == null) listener.onError(null, new Throwable("no platform installed"));
                else if (outcome == Outcome.RESULT) listener.onResult(platform);
                else listener.onCancel(platform);
            }
        });
    }
}
