/*
 * Turns search labels into tag views for a zhy FlowLayout, one styled TextView per
 * SearchLabelModel showing its title.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.model.SearchLabelModel;
import com.briravia.ispritis.myutils.DpPxUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class SeachLabelFlowLayoutAdapter extends TagAdapter{

    private Context mContext;
    private List<SearchLabelModel> datas;

    public SeachLabelFlowLayoutAdapter(Context mContext, List<SearchLabelModel> datas) {
        super(datas);
        this.mContext = mContext;
        // Kept so getView can read a title by position; the same list is also handed to
        // TagAdapter.
        this.datas = datas;
    }

    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        // A new TextView is built on every call, with no reuse. It is 27 dp tall, with 15 dp left
        // and 20 dp top margins and 10 dp side padding, and shows 13 sp grey text over the label
        // background.
        TextView tv = new TextView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DpPxUtils.Dp2Px(mContext, 27));
        layoutParams.leftMargin=DpPxUtils.Dp2Px(mContext,15);
        layoutParams.topMargin=DpPxUtils.Dp2Px(mContext,20);
        tv.setTextSize(13);
        tv.setTextColor(Color.parseColor("#888888"));
        tv.setBackgroundResource(R.drawable.bg_search_label);
        tv.setLayoutParams(layoutParams);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(DpPxUtils.Dp2Px(mContext,10),0,DpPxUtils.Dp2Px(mContext,10),0);
        tv.setText(datas.get(position).getTitle());
        return tv;
    }
}
