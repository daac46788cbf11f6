/*
 * Lists collected articles in a ListView with item_article_list, showing the image, title, paper
 * text, nickname, level and time of each ArticleModel. Row views are inflated once, their children
 * cached in a ViewHolder stored in the tag, and refilled on each getView call. No click handling
 * is set here.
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
import com.briravia.ispritis.model.ArticleModel;
import com.briravia.ispritis.myutils.GlideUtils;

import java.util.ArrayList;

public class MyCollectionListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ArticleModel> models;

    public MyCollectionListAdapter(Context context, ArrayList<ArticleModel> models) {
        mContext = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only when no recycled view is passed in.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_article_list, null);
            holder.img = (ImageView) convertView.findViewById(R.id.item_article_list_image);
            holder.title = (TextView) convertView.findViewById(R.id.item_article_list_title);
            holder.paper = (TextView) convertView.findViewById(R.id.item_article_list_paper);
            holder.level = (TextView) convertView.findViewById(R.id.item_article_list_level);
            holder.time = (TextView) convertView.findViewById(R.id.item_article_list_time);
            holder.nickName = (TextView) convertView.findViewById(R.id.item_article_list_nickname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ArticleModel model = models.get(position);
        String imgUrl = model.getImage();
        // Loading is skipped for a null or empty URL.
        if (!TextUtils.isEmpty(imgUrl)) {
            GlideUtils.loadImage(mContext, imgUrl, holder.img);
        }
        holder.title.setText(model.getTitle());
        holder.paper.setText(model.getPaper());
        holder.nickName.setText(model.getNickname());
        // Level 0 shows the admin string; any other value shows as "LV " plus the number, so 3
        // becomes "LV 3".
        holder.level.setText(model.getLevel() == 0 ? mContext.getString(R.string.admin) : ("LV " + model.getLevel()));
        holder.time.setText(model.getTime());
        return convertView;
    }

    /**
     * Caches the row's image and text views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView img;
        TextView title;
        TextView paper;
        TextView nickName;
        TextView level;
        TextView time;
    }
}
