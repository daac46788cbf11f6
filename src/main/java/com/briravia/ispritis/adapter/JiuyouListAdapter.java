/*
 * Binds ArticleModel entries to a ListView using item_jiuyouquan_list, showing a cover image, a
 * round avatar, the title, paper text, nickname and time. It also shows a VIP badge and a nickname
 * color chosen from is_vip. Row views are inflated once and cached in a ViewHolder kept in the
 * row's tag, then refilled on each getView call. A row tap opens ArticleDetailActivity with type
 * 2, whatever the model's own type, plus the model's id and image.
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

public class JiuyouListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ArticleModel> models;

    public JiuyouListAdapter(Context mContext, ArrayList<ArticleModel> models) {
        this.mContext = mContext;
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
        // Positions double as ids, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated and its children looked up once; a recycled view reuses the
        // holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // The null parent leaves the item root's layout_* attributes unresolved against the
            // list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_jiuyouquan_list, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_jiuyouquan_image);
            holder.headImage = (ImageView) convertView.findViewById(R.id.item_jiuyouquan_head_image);
            holder.vipImg = (ImageView) convertView.findViewById(R.id.item_jiuyouquan_is_vip);
            holder.paper = (TextView) convertView.findViewById(R.id.item_jiuyouquan_paper);
            holder.time = (TextView) convertView.findViewById(R.id.item_jiuyouquan_time);
            holder.title = (TextView) convertView.findViewById(R.id.item_jiuyouquan_title);
            holder.nickName = (TextView) convertView.findViewById(R.id.item_jiuyouquan_nickname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ArticleModel model = models.get(position);
        // Each bind overwrites every holder field, so a recycled row shows only the current item.
        if (model != null) {
            GlideUtils.loadImage(mContext, model.getImage(), holder.imageView);
            GlideUtils.loadCircleHeadImageView(mContext, model.getHead_image(), holder.headImage);
            holder.title.setText(model.getTitle());
            holder.paper.setText(model.getPaper());
            holder.nickName.setText(model.getNickname());
            holder.time.setText(model.getTime());

            // An is_vip value of 1 shows the badge with nickname color #ff6a3c; anything else
            // hides it and uses #333333.
            if (model.getIs_vip() == 1) {
                holder.vipImg.setVisibility(View.VISIBLE);
                holder.nickName.setTextColor(Color.parseColor("#ff6a3c"));
            } else {
                holder.vipImg.setVisibility(View.GONE);
                holder.nickName.setTextColor(Color.parseColor("#333333"));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type is fixed at 2 rather than read from the model; the captured final
                    // model supplies the id and image.
                    ArticleDetailActivity.lunch(mContext, 2, model.getId(), model.getImage());
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's child views so that getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        ImageView imageView;    //列表图
        ImageView headImage;    //头像
        TextView title;         //标题
        TextView nickName;      //昵称
        TextView paper;         //内容
        TextView time;          //时间
        ImageView vipImg;       //vip标志
    }
}
