/*
 * Shows top-level wine categories, each row with the category's bilingual name and the name of the
 * child currently picked within it. Rows are reused through a ViewHolder tag, and every bind
 * rewrites both texts. The adapter keeps no selection of its own; it reads the picked child from
 * each WineClassifyModel.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.model.WineClassifyModel;

import java.util.ArrayList;

public class WineClassifyMoreListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<WineClassifyModel> models;

    public WineClassifyMoreListAdapter(Context mContext, ArrayList<WineClassifyModel> models) {
        this.mContext = mContext;
        this.models = models;
    }

    @Override
    public int getCount() {
        // A null model list shows no rows.
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int i) {
        return models.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_wine_classify_more_list, null);
            holder.name = (TextView) view.findViewById(R.id.item_wine_classify_more_list_name);
            holder.childName = (TextView) view.findViewById(R.id.item_wine_classify_more_list_seledted_child_name);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        WineClassifyModel model = models.get(i);
        if (model != null) {
            // The label is name_en when it equals name, name when name_en is empty, and otherwise
            // both, as in 'Red(Rouge)'.
            holder.name.setText(model.getName().equals(model.getName_en()) ? model.getName_en() : (TextUtils.isEmpty(model.getName_en()) ? model.getName() : (model.getName_en() + "(" + model.getName() + ")")));
            // With no selected child name the text is cleared, so a recycled row shows no other
            // row's pick.
            if (model.getSelectedChildname() != null)
                holder.childName.setText(model.getSelectedChildname());
            else
                holder.childName.setText("");
        }
        return view;
    }

    class ViewHolder {
        TextView name, childName;
    }
}
