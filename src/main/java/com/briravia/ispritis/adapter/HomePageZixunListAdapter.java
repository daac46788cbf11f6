/*
 * Binds a list of ArticleModel entries to a ListView, one row per entry, showing a cover image, a
 * round avatar, the title, paper text, nickname and time. Each row also shows a badge for type 2
 * and a VIP badge that changes the nickname color. getView inflates item_home_page_zixun_list only
 * for a new view and caches its children in a ViewHolder kept as the view's tag, then refills them
 * from the model at that position. Tapping a row opens ArticleDetailActivity with the model's
 * type, id and image. The caller's list is held by reference, so the caller changes it and then
 * calls notifyDataSetChanged.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.activity.ArticleDetailActivity;
import com.briravia.ispritis.model.ArticleModel;
import com.briravia.ispritis.myutils.GlideUtils;

import java.util.ArrayList;

public class HomePageZixunListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ArticleModel> models;

    public HomePageZixunListAdapter(Context mContext, ArrayList<ArticleModel> models) {
        this.mContext = mContext;
        this.models = models;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return models==null?0:models.size();
    }

    @Override
    public Object getItem(int position) {

        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new view is inflated and searched; a recycled convertView already carries its
        // ViewHolder in the tag, which saves the findViewById calls on each scroll.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout_* attributes on the item root are not
            // resolved against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_page_zixun_list, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_home_page_zixun_image);
            holder.headImage = (ImageView) convertView.findViewById(R.id.item_home_page_zixun_head_image);
            holder.vipImg = (ImageView) convertView.findViewById(R.id.item_home_page_zixun_is_vip);
            holder.original = (ImageView) convertView.findViewById(R.id.item_home_page_zixun_original);
            holder.paper = (TextView) convertView.findViewById(R.id.item_home_page_zixun_paper);
            holder.time = (TextView) convertView.findViewById(R.id.item_home_page_zixun_time);
            holder.title = (TextView) convertView.findViewById(R.id.item_home_page_zixun_title);
            holder.nickName = (TextView) convertView.findViewById(R.id.item_home_page_zixun_nickname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ArticleModel model = models.get(position);
        // Each bind resets every text, both badges and the nickname color, so a recycled row keeps
        // nothing from its previous item.
        if (model != null) {
            GlideUtils.loadImage(mContext, model.getImage(), holder.imageView);
            GlideUtils.loadCircleHeadImageView(mContext, model.getHead_image(), holder.headImage);
            holder.title.setText(model.getTitle());
            holder.paper.setText(model.getPaper());
            holder.nickName.setText(model.getNickname());
            holder.time.setText(model.getTime());
            // Type 2 shows the original badge; any other type hides it with GONE, so it takes no
            // space.
            holder.original.setVisibility(model.getType()==2?View.VISIBLE:View.GONE);
            // An is_vip value of 1 shows the VIP badge and colors the nickname #ff6a3c; any other
            // value hides the badge and sets #333333. Both branches set both properties.
            if (model.getIs_vip() == 1) {
                holder.vipImg.setVisibility(View.VISIBLE);
                holder.nickName.setTextColor(Color.parseColor("#ff6a3c"));
            } else {
                holder.vipImg.setVisibility(View.GONE);
                holder.nickName.setTextColor(Color.parseColor("#333333"));
            }
            // A new listener is set on each bind and captures the final model, so a recycled row
            // opens the article it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleDetailActivity.lunch(mContext, model.getType(), model.getId(), model.getImage());
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's child views so that getView can refill them without searching the view
     * tree; it lives in the row view's tag.
     */
    class ViewHolder {
        ImageView imageView;    //列表图
        ImageView headImage;    //头像
        TextView title;         //标题
        TextView nickName;      //昵称
        TextView paper;         //内容
        TextView time;          //时间
        ImageView vipImg;       //vip标志
        ImageView original;      //原创标志
    }

}
