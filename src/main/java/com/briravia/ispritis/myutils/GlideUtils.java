/*
 * Static helpers that start Glide loads of a URL into an ImageView, decoded as a Bitmap, with the
 * same placeholder shown until the image arrives; one adds a circular transform, one a blur
 * transform, and showPlaceholder clears a view instead. Glide ties each load to the given Context,
 * and loading into a view replaces any earlier load for that view.
 */
package com.briravia.ispritis.myutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.briravia.ispritis.R;
import com.briravia.ispritis.myview.BlurTransformation;
import com.briravia.ispritis.myview.GlideCircleTransform;

public class GlideUtils {
    public static void loadImage(Context mContext,String url,ImageView img){

        Glide.with(mContext)
                .load(url)
                .asBitmap()
                .placeholder(R.mipmap.defaultimage)
                .into(img);
    }
    public static void loadCircleHeadImageView(Context mContext,String url,ImageView img){
        Glide.with(mContext)
                .load(url)
                .asBitmap()
                .transform(new GlideCircleTransform(mContext))
                .placeholder(R.mipmap.defaultimage)
                .into(img);
    }
    public static void loadBlurImageView(Context mContext,String url,ImageView img){
        Glide.with(mContext)
                .load(url)
                .asBitmap()
                .transform(new BlurTransformation(mContext))
                .placeholder(R.mipmap.defaultimage)
                .into(img);
    }
    /** For a view with no image to load: drops a load still under way and shows what every load starts from. */
    public static void showPlaceholder(ImageView img){
        Glide.clear(img);
        img.setImageResource(R.mipmap.defaultimage);
    }

}
