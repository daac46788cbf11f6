/*
 * Shows wines as list rows with image, title, country and vol, optionally ranked and optionally
 * opening the wine's detail screen on tap. The constructor used fixes which of these apply: the
 * int form sets isShowDetail, the boolean form sets isShowLevel, and the two-argument form keeps
 * the defaults of details on and ranking off. getView inflates each row once, caches its subviews
 * in a ViewHolder tag, and rebinds text, image, rank badge and click handler for each position.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.activity.WineDetailActivity;
import com.briravia.ispritis.model.WineModel;
import com.briravia.ispritis.myutils.GlideUtils;

import java.util.ArrayList;

public class WineListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<WineModel> modelList;
    /**
     * Ranking mode, in which a rank badge is drawn from the row position.
     */
    private boolean isShowLevel = false;
    /**
     * A value of 1 attaches a click handler that opens details; any other value attaches none.
     */
    private int isShowDetail = 1;

    /**
     * @param mContext
     * @param modelList
     * @param isShowDetail 是否显示详情 1显示，0不显示
     */
    public WineListAdapter(Context mContext, ArrayList<WineModel> modelList, int isShowDetail) {
        this.mContext = mContext;
        this.modelList = modelList;
        this.isShowDetail = isShowDetail;
    }

    public WineListAdapter(Context mContext, ArrayList<WineModel> modelList) {
        this.mContext = mContext;
        this.modelList = modelList;
    }

    public WineListAdapter(Context mContext, ArrayList<WineModel> modelList, boolean isShowLevel) {
        this.mContext = mContext;
        this.isShowLevel = isShowLevel;
        this.modelList = modelList;
    }

    @Override
    public int getCount() {
        // A null list means zero rows.
        return modelList == null ? 0 : modelList.size();
    }

    @Override
    public Object getItem(int i) {
        return modelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_wine_list, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.item_wine_list_image);
            holder.title = (TextView) view.findViewById(R.id.item_wine_list_title);
            holder.country = (TextView) view.findViewById(R.id.item_wine_list_place);
            holder.vol = (TextView) view.findViewById(R.id.item_wine_list_dushu);
            holder.level = (RelativeLayout) view.findViewById(R.id.item_wine_list_level);
            holder.levelImage = (ImageView) view.findViewById(R.id.item_wine_list_level_image);
            holder.levelText = (TextView) view.findViewById(R.id.item_wine_list_level_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final WineModel model = modelList.get(i);
        if (model != null) {
            // Only the first URL in the image list is loaded; a null or empty list skips loading.
            if (model.getImage() != null && !model.getImage().isEmpty())
                GlideUtils.loadImage(mContext, model.getImage().get(0), holder.imageView);
            holder.title.setText(model.getTitle());
            // Country and vol get label prefixes from string resources, joined directly to the
            // model's value.
            holder.country.setText(mContext.getString(R.string.wine_detail_country) + model.getCountry());
            holder.vol.setText(mContext.getString(R.string.wine_detail_vol) + model.getVol());
        }
        //排行榜显示level
        if (isShowLevel) {
            holder.level.setVisibility(View.VISIBLE);
            // The rank comes from the position alone, so the list must already be in ranking
            // order. Positions 0 to 2 show the level01 to level03 images, and later positions show
            // a number, so position 3 shows '4'.
            switch (i) {
                case 0:
                    holder.levelText.setVisibility(View.GONE);
                    holder.levelImage.setVisibility(View.VISIBLE);
                    holder.levelImage.setImageResource(R.mipmap.level01);
                    break;
                case 1:
                    holder.levelText.setVisibility(View.GONE);
                    holder.levelImage.setVisibility(View.VISIBLE);
                    holder.levelImage.setImageResource(R.mipmap.level02);
                    break;
                case 2:
                    holder.levelText.setVisibility(View.GONE);
                    holder.levelImage.setVisibility(View.VISIBLE);
                    holder.levelImage.setImageResource(R.mipmap.level03);
                    break;
                default:
                    // Each branch sets both the text and the image visibility, because a recycled
                    // row may have shown the other one.
                    holder.levelText.setVisibility(View.VISIBLE);
                    holder.levelImage.setVisibility(View.GONE);
                    holder.levelText.setText((i + 1) + "");
                    break;
            }
        } else {
            // Without ranking, the whole badge container is hidden.
            holder.level.setVisibility(View.GONE);
        }

        // With details on, each bind replaces the handler so it captures this row's model. The
        // model's id is passed to WineDetailActivity.lunch.
        if (isShowDetail == 1) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (model != null)
                        WineDetailActivity.lunch(mContext, model.getId());
                }
            });
        }


        return view;
    }

    /**
     * Subview cache; level is the container holding the rank image and the rank text.
     */
    class ViewHolder {
        ImageView imageView, levelImage;
        TextView title, country, vol, levelText;
        RelativeLayout level;
    }
}
