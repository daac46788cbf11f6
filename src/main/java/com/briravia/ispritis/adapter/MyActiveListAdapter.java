/*
 * Shows a user's activity rows with item_my_active_list but fills only the summary views. These
 * are both images, the organizer name, title, time range, price, quantity, item count and total.
 * Each row view is inflated once and its children cached in a Holder stored in the tag, and each
 * getView call refills them from the model at that position. No click handlers are set here.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.model.MyActiveModel;
import com.briravia.ispritis.myutils.GlideUtils;

import java.util.ArrayList;

public class MyActiveListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<MyActiveModel> models;

    public MyActiveListAdapter(Context context, ArrayList<MyActiveModel> models) {
        mContext = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only new views are inflated; recycled ones reuse the Holder stored in their tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.item_my_active_list, null);
            holder.img = (ImageView) convertView.findViewById(R.id.item_my_active_img);
            holder.uImg = (ImageView) convertView.findViewById(R.id.item_my_active_uimg);
            holder.uName = (TextView) convertView.findViewById(R.id.item_my_active_uname);
            holder.title = (TextView) convertView.findViewById(R.id.item_my_active_title);
            holder.time = (TextView) convertView.findViewById(R.id.item_my_active_time);
            holder.price = (TextView) convertView.findViewById(R.id.item_my_active_price);
            holder.numLeft = (TextView) convertView.findViewById(R.id.item_my_active_num_left);
            holder.numBuy = (TextView) convertView.findViewById(R.id.item_my_active_num_buy);
            holder.totalPrice = (TextView) convertView.findViewById(R.id.item_my_active_total_price);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Every entry must be non-null, since its getters are called without a check.
        MyActiveModel model = models.get(position);
        String uImg = model.getOrganizers_image();
        String imgUrl = model.getActivity_image();
        // Images are loaded only for non-empty URLs. Null or empty URLs clear the recycled row's
        // image back to the placeholder.
        if (!TextUtils.isEmpty(uImg)) {
            GlideUtils.loadImage(mContext, uImg, holder.uImg);
        } else {
            GlideUtils.showPlaceholder(holder.uImg);
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            GlideUtils.loadImage(mContext, imgUrl, holder.img);
        } else {
            GlideUtils.showPlaceholder(holder.img);
        }
        holder.uName.setText(model.getOrganizers_name());
        holder.title.setText(model.getTitle());
        holder.title.setText(model.getTitle());
        // For example, a start of "10:00" and an end of "12:00" show as "10:00 ~ 12:00".
        holder.time.setText(model.getTime_start() + " ~ " + model.getTime_end());
        // The price and total are the values' string forms after "¥ ", with no formatting applied.
        holder.price.setText("¥ " + model.getPrice());
        holder.numLeft.setText("X " + model.getNumber());
        // A pay_number of 3 renders as "共3件商品".
        holder.numBuy.setText("共" + model.getPay_number() + "件商品");
        holder.totalPrice.setText("¥ " + model.getTotal_price());

        return convertView;
    }

    /**
     * Holds the summary views only; this layout's receipt and button views are left untouched.
     */
    private class Holder {
        ImageView img;
        ImageView uImg;
        TextView uName;
        TextView title;
        TextView time;
        TextView price;
        TextView numLeft;
        TextView numBuy;
        TextView totalPrice;
    }
}
