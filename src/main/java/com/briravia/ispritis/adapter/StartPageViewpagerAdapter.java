/*
 * Builds one center-cropped ImageView per start page model and loads its picture with GlideUtils.
 * A tap on a picture passes that page's model to an optional listener. The pager uses each
 * returned view as its own key and removes it when the page is dropped.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briravia.ispritis.model.StartPageModel;
import com.briravia.ispritis.myutils.GlideUtils;

import java.util.ArrayList;

/**
 * Start page pager: one full-screen picture per model; a tap is passed to the listener.
 */
public class StartPageViewpagerAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<StartPageModel> models;
    /**
     * May be null, in which case taps do nothing.
     */
    private OnImgClickListener onImgClickListener;

    public StartPageViewpagerAdapter(Context mContext, ArrayList<StartPageModel> models, OnImgClickListener onImgClickListener) {
        this.mContext = mContext;
        this.models = models;
        this.onImgClickListener = onImgClickListener;
    }

    @Override
    public int getCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Declared final so the click handler below can pass this exact model to the listener.
        final StartPageModel model = models.get(position);
        ImageView img = new ImageView(mContext);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideUtils.loadImage(mContext, model.getImage(), img);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onImgClickListener != null)
                    onImgClickListener.onImgClicked(model);
            }
        });
        container.addView(img);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Called with the model of the page whose picture was tapped.
     */
    public interface OnImgClickListener {
        void onImgClicked(StartPageModel model);
    }
}
