/*
 * Binds comment notifications to list rows, one NoticeCommentModel per row, showing who wrote,
 * what was said and the article it was on. getView inflates a row once and caches its subviews in
 * a Holder stored as the view's tag, then refills every field on each bind. Whether a row shows a
 * top-level comment or a reply is chosen by the child's is_null flag. Taps are passed by position
 * to the OnCommenListItemClickListener given at construction, which may be null.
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
import com.briravia.ispritis.model.NoticeCommentModel;
import com.briravia.ispritis.myutils.GlideUtils;

import java.util.ArrayList;

public class NoticeCommentListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<NoticeCommentModel> list;
    /**
     * Receives both the user-area taps and the whole-row taps; when it is null, taps do nothing.
     */
    private OnCommenListItemClickListener onCommentListItemClickListener;

    public NoticeCommentListAdapter(Context mContext, ArrayList<NoticeCommentModel> list, OnCommenListItemClickListener onCommentListItemClickListener) {
        this.mContext = mContext;
        this.list = list;
        this.onCommentListItemClickListener = onCommentListItemClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows its slot and not the item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means there is no recycled row to reuse; otherwise the Holder kept in
        // its tag saves repeating every findViewById.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.item_notice_comment_list, null);
            holder.headImg = (ImageView) convertView.findViewById(R.id.notice_zan_list_head_img);
            holder.vip = (ImageView) convertView.findViewById(R.id.notice_zan_list_vip);
            holder.articleImg = (ImageView) convertView.findViewById(R.id.notice_zan_list_article_img);
            holder.nickName = (TextView) convertView.findViewById(R.id.notice_zan_list_nick_name);
            holder.time = (TextView) convertView.findViewById(R.id.notice_zan_list_time);
            holder.title = (TextView) convertView.findViewById(R.id.notice_zan_list_article_title);
            holder.comment = (TextView) convertView.findViewById(R.id.notice_zan_list_recomment);
            holder.reComment = (TextView) convertView.findViewById(R.id.notice_zan_list_recomment_re);
            holder.userInfo = (RelativeLayout) convertView.findViewById(R.id.notice_zan_list_uer_info);
            holder.lv = (TextView) convertView.findViewById(R.id.notice_zan_list_level);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        NoticeCommentModel model = list.get(position);
        String headImgUrl, nickName, level;
        // is_null equal to 1 means there is no reply, so the row shows the top-level comment's own
        // author, level and content and hides the quoted line.
        if (model.getComment().getChild().getIs_null() == 1) {
            headImgUrl = model.getComment().getHead_image();
            nickName = model.getComment().getNickname();
            level = model.getComment().getLevel();
            holder.reComment.setVisibility(View.GONE);
            holder.comment.setText(model.getComment().getContent());
        } else {
            // Otherwise the reply is the event: its author fills the header and the comment line
            // reads as a reply to the parent's author. For example, parent 'Ann' saying 'hi' and a
            // reply of 'thanks' give '回复Ann: thanks' above a quoted 'Ann:hi'.
            headImgUrl = model.getComment().getChild().getHead_image();
            nickName = model.getComment().getChild().getNickname();
            level = model.getComment().getChild().getLevel();
            holder.reComment.setVisibility(View.VISIBLE);
            holder.comment.setText("回复" + model.getComment().getNickname() + ": " + model.getComment().getChild().getContent());
            holder.reComment.setText(model.getComment().getNickname() + ":" + model.getComment().getContent());
        }
        // The avatar is requested only for a non-empty URL, and likewise the article image below.
        if (!TextUtils.isEmpty(headImgUrl)) {
            GlideUtils.loadCircleHeadImageView(mContext, headImgUrl, holder.headImg);
        }
        if (!TextUtils.isEmpty(model.getArticle_info().getImage())) {
            GlideUtils.loadImage(mContext, model.getArticle_info().getImage(), holder.articleImg);
        }
        // The VIP badge and the nickname colour are set on every bind, not at inflation, so every
        // recycled row ends up in the same state.
        holder.vip.setVisibility(View.GONE);
        holder.nickName.setTextColor(mContext.getResources().getColor(R.color.nick_name));
        holder.nickName.setText(nickName);
        // The level is shown after an 'LV ' prefix, so level '5' gives 'LV 5'.
        holder.lv.setText("LV " + level);
        holder.time.setText(model.getTime());
        holder.title.setText(model.getArticle_info().getTitle());

        // The listeners are reattached on each bind so that a recycled row reports its current
        // position, not the one it was first inflated for.
        holder.userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCommentListItemClickListener != null) {
                    onCommentListItemClickListener.onUserClicked(position);
                }
            }
        });
        // A tap anywhere else in the row reports onItemClicked.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCommentListItemClickListener != null) {
                    onCommentListItemClickListener.onItemClicked(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Callbacks for row taps. Both are given the adapter position, so the caller looks the model
     * up in its own list.
     */
    public interface OnCommenListItemClickListener {
        public void onUserClicked(int position);

        public void onItemClicked(int position);
    }

    /**
     * Caches the row's subviews. reComment holds the quoted parent comment, which is visible only
     * for replies.
     */
    private class Holder {
        ImageView headImg, articleImg, vip;
        TextView nickName, time, title, lv, comment, reComment;
        RelativeLayout userInfo;
    }
}
