/*
 * Supplies the banner pages of a ViewPager from a list of HomeSlideModel entries. instantiateItem
 * creates a center-cropped ImageView for each page, loads it through GlideUtils and adds it to the
 * container, and destroyItem removes it again. The page's key object is the view itself, so
 * isViewFromObject is a plain identity check. A tap dispatches on the slide's type: 0 opens its
 * content as a URI, 1 and 2 open an article, 3 a wine detail, 4 an active detail, and 8 and 9 a
 * brand detail. Any other type does nothing.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briravia.ispritis.activity.ActiveDetailActivity;
import com.briravia.ispritis.activity.ArticleDetailActivity;
import com.briravia.ispritis.activity.BrandDetailActivity;
import com.briravia.ispritis.activity.WineDetailActivity;
import com.briravia.ispritis.model.HomeSlideModel;
import com.briravia.ispritis.myutils.GlideUtils;

import java.util.ArrayList;

public class HomePageZixunViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<HomeSlideModel> homeSlideModels;
    private OnBannerClickListener onBannerClickListener;

    public HomePageZixunViewPagerAdapter(Context mContext, ArrayList<HomeSlideModel> homeSlideModels, OnBannerClickListener onBannerClickListener) {
        this.mContext = mContext;
        this.homeSlideModels = homeSlideModels;
        this.onBannerClickListener = onBannerClickListener;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return homeSlideModels==null?0:homeSlideModels.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView as its key, so a page matches only its own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView img = new ImageView(mContext);
        // CENTER_CROP fills the whole page, keeps the aspect ratio and crops any overflow.
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideUtils.loadImage(mContext, homeSlideModels.get(position).getImage(), img);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBannerClickListener != null)
                    onBannerClickListener.onBannerItemClick(position);
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read at tap time from the shared list using the captured position,
                // so the list must still hold that index when the user taps.
                int type = homeSlideModels.get(position).getType();
                switch (type) {
                    // Type 0 treats content as a URI for ACTION_VIEW and lets the system pick the
                    // handling app; startActivity throws ActivityNotFoundException if no app can
                    // handle it.
                    case 0:
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(homeSlideModels.get(position).getContent()));
                        mContext.startActivity(intent);
                        break;
                    // For types 1 to 4, content must be a decimal integer id; for example "42"
                    // becomes 42. Integer.parseInt throws NumberFormatException for anything else.
                    case 1:
                    case 2:
                        ArticleDetailActivity.lunch(mContext, homeSlideModels.get(position).getType(), Integer.parseInt(homeSlideModels.get(position).getContent()),homeSlideModels.get(position).getImage());
                        break;
                    case 3:
                        WineDetailActivity.lunch(mContext, Integer.parseInt(homeSlideModels.get(position).getContent()));
                        break;
                    case 4:
                        ActiveDetailActivity.lunch(mContext, Integer.parseInt(homeSlideModels.get(position).getContent()));
                        break;
                    // Types 5, 6 and 7 match a case but, like unknown types, start nothing.
                    case 5:
                        break;
                    case 6:
                        break;
                    case 7:
                        break;
                    case 8:
                    case 9:
                        // Brand slides pass content unchanged plus the type as text, so type 9
                        // becomes "9".
                        BrandDetailActivity.lunch(mContext, homeSlideModels.get(position).getContent(), homeSlideModels.get(position).getType() + "");
                        break;
                    default:
                        break;

                }
            }
        });

        // The view must be added to the container before it is returned, as PagerAdapter requires.
        container.addView(img);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same ImageView that instantiateItem added, since the key object is that
        // view.
        container.removeView((View) object);
    }


    /**
     * Callback for a banner tap that receives the page position; the constructor accepts null.
     */
    public interface OnBannerClickListener {
        void onBannerItemClick(int position);
    }
}
