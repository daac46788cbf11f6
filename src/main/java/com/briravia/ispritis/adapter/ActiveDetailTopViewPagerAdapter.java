/*
 * Pages through image URLs, building a fresh center-cropped ImageView for each page and removing
 * it when the pager drops that page. The returned view doubles as the page key, which is why
 * isViewFromObject compares by identity.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briravia.ispritis.myutils.GlideUtils;

import java.util.ArrayList;

/**
 * Top pictures of the activity detail, one ImageView per URL. The caller refills the same list
 * and calls notifyDataSetChanged.
 */
public class ActiveDetailTopViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<String> imgs;

    public ActiveDetailTopViewPagerAdapter(Context mContext, ArrayList<String> imgs) {
        this.mContext = mContext;
        this.imgs = imgs;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager can be set up before the pictures arrive.
        return imgs == null ? 0 : imgs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Views are never reused; each page gets a new ImageView that GlideUtils fills from the
        // URL at that position.
        ImageView img = new ImageView(mContext);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideUtils.loadImage(mContext, imgs.get(position), img);
        container.addView(img);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
