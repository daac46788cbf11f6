/*
 * Binds a list of user models to ListView rows, each showing a round avatar, a VIP badge, a level
 * label and a nickname. getView inflates the row layout only when no recycled view is passed in.
 * It keeps the looked-up child views in a Holder stored as the view's tag, so later calls reuse
 * them. The adapter keeps the caller's list itself, so that list's contents at bind time decide
 * what each row shows.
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
import com.briravia.ispritis.model.UserInfoModel;
import com.briravia.ispritis.myutils.GlideUtils;

import java.util.ArrayList;

public class ActiveJoinerListAdapter extends BaseAdapter{

    private Context mCotext;
    private ArrayList<UserInfoModel> models;

    public ActiveJoinerListAdapter(Context mCotext, ArrayList<UserInfoModel> models) {

        this.mCotext = mCotext;
        this.models = models;
    }

    @Override
    public int getCount() {

        // A null list yields zero rows instead of failing.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // Inflated without a parent; the child view lookups happen only here and are cached in
            // the Holder.
            convertView = View.inflate(mCotext, R.layout.item_active_joiner_list, null);
            holder.headImg = (ImageView) convertView.findViewById(R.id.joiner_list_img);
            holder.vip = (ImageView) convertView.findViewById(R.id.joiner_list_vip);
            holder.level = (TextView) convertView.findViewById(R.id.joiner_list_level);
            holder.nickName = (TextView) convertView.findViewById(R.id.joiner_list_nick_name);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        UserInfoModel model = models.get(position);
        // Rows are recycled, so an empty or null image URL must still set the placeholder, or the
        // row would keep the previous user's avatar.
        if (!TextUtils.isEmpty(model.getHead_image())) {
            GlideUtils.loadCircleHeadImageView(mCotext, model.getHead_image(), holder.headImg);
        } else {
            GlideUtils.showPlaceholder(holder.headImg);
        }
        // Only an is_vip of exactly 1 counts as VIP; any other value hides the badge and uses the
        // regular nickname color.
        holder.vip.setVisibility(model.getIs_vip()==1?View.VISIBLE:View.GONE);
        holder.nickName.setTextColor(model.getIs_vip()==1?mCotext.getResources().getColor(R.color.nick_name_vip):mCotext.getResources().getColor(R.color.nick_name));
        // For example, a level of 5 is shown as "LV 5".
        holder.level.setText("LV " + model.getLevel());
        holder.nickName.setText(model.getNickname());
        return convertView;
    }

    /**
     * Caches the four child views of one row so findViewById runs only when the row is first
     * inflated.
     */
    private class Holder{

        ImageView headImg;
        ImageView vip;
        TextView level;
        TextView nickName;

    }
}
