/*
 * Binds like notifications to list rows, one NoticeZanModel per row, with a user header, a level,
 * a time and the article's title and image. getView inflates a row once and keeps its subviews in
 * a Holder set as the view tag, then refills every field on each bind. Taps on the user area and
 * on the row are passed by position to the OnZanListItemClickListener given at construction, if it
 * is not null.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.model.NoticeZanModel;
import com.briravia.ispritis.myutils.GlideUtils;

import java.util.ArrayList;

public class NoticeZanListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<NoticeZanModel> list;
    private OnZanListItemClickListener onZanListItemClickListener;

    public NoticeZanListAdapter(Context mContext, ArrayList<NoticeZanModel> list, OnZanListItemClickListener onZanListItemClickListener) {
        this.mContext = mContext;
        this.list = list;
        this.onZanListItemClickListener = onZanListItemClickListener;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Subviews are inflated and looked up only for a fresh row; a recycled row reuses the
        // Holder from its tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.item_notice_zan_list, null);
            holder.headImg = (ImageView) convertView.findViewById(R.id.notice_zan_list_head_img);
            holder.vip = (ImageView) convertView.findViewById(R.id.notice_zan_list_vip);
            holder.articleImg = (ImageView) convertView.findViewById(R.id.notice_zan_list_article_img);
            holder.nickName = (TextView) convertView.findViewById(R.id.notice_zan_list_nick_name);
            holder.time = (TextView) convertView.findViewById(R.id.notice_zan_list_time);
            holder.title = (TextView) convertView.findViewById(R.id.notice_zan_list_article_title);
            holder.userInfo = (RelativeLayout) convertView.findViewById(R.id.notice_zan_list_uer_info);
            holder.lv = (TextView) convertView.findViewById(R.id.notice_zan_list_level);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The header is filled from the model's initiate_ fields, and the article block from its
        // article_info.
        NoticeZanModel model = list.get(position);

        // An empty avatar URL skips the Glide request; the recycled row is reset to the placeholder.
        if (!TextUtils.isEmpty(model.getInitiate_head_image())) {
            GlideUtils.loadCircleHeadImageView(mContext, model.getInitiate_head_image(), holder.headImg);
        } else {
            GlideUtils.showPlaceholder(holder.headImg);
        }
        // An empty article image URL likewise skips loading and resets the image.
        if (!TextUtils.isEmpty(model.getArticle_info().getImage())) {
            GlideUtils.loadImage(mContext, model.getArticle_info().getImage(), holder.articleImg);
        } else {
            GlideUtils.showPlaceholder(holder.articleImg);
        }
        // The VIP badge is hidden and the nickname colour is reset on every bind, so recycled rows
        // look alike.
        holder.vip.setVisibility(View.GONE);
        holder.nickName.setTextColor(mContext.getResources().getColor(R.color.nick_name));
        holder.nickName.setText(model.getInitiate_nickname());
        // The level text is 'LV ' plus the level, so a level of 2 gives 'LV 2'.
        holder.lv.setText("LV " + model.getInitiate_level());
        holder.time.setText(model.getTime());
        holder.title.setText(model.getArticle_info().getTitle());

        // The listeners are rebuilt on each bind so that the captured position matches the row's
        // current item.
        holder.userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onZanListItemClickListener != null) {
                    onZanListItemClickListener.onUserClicked(position);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onZanListItemClickListener != null) {
                    onZanListItemClickListener.onItemClicked(position);
                }
            }
        });
        return convertView;
    }

    /**
     * onUserClicked comes from the user info area and onItemClicked from the rest of the row; both
     * carry the adapter position.
     */
    public interface OnZanListItemClickListener {
        public void onUserClicked(int position);

        public void onItemClicked(int position);
    }

    /**
     * Subview cache stored in each row's tag.
     */
    private class Holder {
        ImageView headImg, articleImg, vip;
        TextView nickName, time, title, lv;
        RelativeLayout userInfo;
    }
}
