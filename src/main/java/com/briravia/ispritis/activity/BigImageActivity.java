/*
 * A full-screen viewer for one image. It either renders the URL string as a QR code bitmap or, for
 * any other type, loads the URL as a picture through Glide. Type and URL come from lunch's intent
 * extras, or from the saved state after recreation, which onSaveInstanceState writes under the
 * same keys. A tap closes the screen, and for QR codes a long press saves mBitmap, which onDestroy
 * releases.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.myutils.QRCode;
import com.briravia.ispritis.myutils.ToastUtil;

public class BigImageActivity extends BaseActivity {
    public static final int TYPE_QR_CODE = 1;
    private ImageView iv;
    private String url;
    /**
     * Any value other than TYPE_QR_CODE takes the Glide path. That includes the default 0 when the
     * extra is absent.
     */
    int type;
    /**
     * Holds the displayed bitmap so saveImg and onDestroy can reach it. It stays null until a QR
     * code is built or Glide delivers.
     */
    Bitmap mBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_img);
        // After recreation the saved state takes priority over the intent. Both sources use the
        // keys "TYPE" and "URL".
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("TYPE");
            url = savedInstanceState.getString("URL");
        } else {
            type = getIntent().getIntExtra("TYPE", 0);
            url = getIntent().getStringExtra("URL");
        }
        iv = (ImageView) findViewById(R.id.image);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (type == TYPE_QR_CODE) {
            // The long press is registered only for QR codes, so pictures loaded from a URL cannot
            // be saved here. Returning true consumes the long press, so the tap listener does not
            // also close the screen.
            iv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    saveImg();
                    return true;
                }
            });
        }

        if (!TextUtils.isEmpty(url)) {
            if (type == TYPE_QR_CODE) {
                // Built synchronously before the view is shown, so no waiting dialog is involved.
                mBitmap = QRCode.createQRCode(url, 1000);
                iv.setImageBitmap(mBitmap);
            } else {
                // Loads as a Bitmap into a SimpleTarget rather than straight into the view, so the
                // result can also be kept in mBitmap.
                Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        hideWaitingDialog();
                        if (type == TYPE_QR_CODE) {
                            ToastUtil.showLongToast(BigImageActivity.this, "长按二维码可保存到手机");
                        }
                        mBitmap = resource;
                        iv.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        // The waiting dialog spans the whole load and is hidden again in both
                        // onResourceReady and onLoadFailed.
                        showWaitingDialog();
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        hideWaitingDialog();
                        // Shows the exception message when there is one and the fixed fallback
                        // text otherwise, then closes the viewer.
                        ToastUtil.showShortToast(getApplicationContext(), e != null ? e.getMessage() : "图片加载失败");
                        finish();
                        super.onLoadFailed(e, errorDrawable);
                    }
                });
            }
        } else {
            // A null or empty URL closes the screen at once, with nothing displayed.
            finish();
        }
    }

    private void saveImg() {
        // Does nothing until a bitmap exists.
        if (mBitmap != null)
            RegisterInputInfoActivity.saveBitmap(this, mBitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null) {
            // Only the QR bitmap is made here; a loaded image belongs to Glide's cache, which may
            // hand it out again, so it is left to Glide. The field is cleared either way.
            if (type == TYPE_QR_CODE) mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Pass TYPE_QR_CODE to render the url text as a QR code. Any other type loads the url as an
     * image.
     */
    public static void lunch(Context mConetxt, String url, int type) {
        Intent i = new Intent(mConetxt, BigImageActivity.class);
        i.putExtra("URL", url);
        i.putExtra("TYPE", type);
        mConetxt.startActivity(i);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys onCreate reads from the saved bundle.
        outState.putInt("TYPE", type);
        outState.putString("URL", url);
    }
}
