/*
 * Shows the installed version name and a share button; tapping the button opens the Umeng share
 * panel for five social targets, and the outcome comes back through a listener that shows a toast.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.myutils.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class AboutUsActivity extends BaseActivity {

    private TextView version, share;

    /**
     * Static entry point for opening this screen from any Context; it passes no extras, so the
     * screen needs no input.
     */
    public static void lunch(Context mContext) {
        Intent i = new Intent(mContext, AboutUsActivity.class);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, since its findViewById calls return null
        // until this content view exists.
        setContentView(R.layout.activity_about_us);
        setTitleContent(getString(R.string.about_us_page_title));
        showTitleBackButton();
        initView();
    }

    private void initView() {
        version = (TextView) findViewById(R.id.about_us_version);
        share = (TextView) findViewById(R.id.about_us_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new share request on each tap: launcher icon as image, app name as both
                // title and text, and a fixed target link. Only the five platforms listed appear
                // in the panel, and the result is reported to uMShareListener.
                new ShareAction(AboutUsActivity.this)
                        .withMedia(new UMImage(AboutUsActivity.this, R.mipmap.ic_launcher))
                        .withText(getString(R.string.app_name))
                        .withTitle(getString(R.string.app_name))
                        .withTargetUrl("http://app.qq.com/#id=detail&appid=YOUR_QQ_APPID")
                        .setDisplayList(SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN_FAVORITE)
                        .setCallback(uMShareListener)
                        .open();
            }
        });
        try {
            // Reads versionName from the package manager for this package, so the label follows
            // the build; a versionName of 1.2 shows as V1.2.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version.setText("V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the label keeps whatever text the layout gave it.
            e.printStackTrace();
        }
    }

    /**
     * The field initializer runs when the activity is constructed, before onCreate, so the
     * listener already exists by the time any share click passes it to setCallback.
     */
    UMShareListener uMShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtil.showShortToast(getApplicationContext(), getString(R.string.share_success));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Uses the Throwable's own message as the toast text.
            ToastUtil.showShortToast(getApplicationContext(), throwable.getMessage());

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtil.showShortToast(getApplicationContext(), getString(R.string.share_cancel));
        }
    };
}
