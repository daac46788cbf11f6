/*
 * Lists the children of a wine category, labelled either by their zimu value or by a display name,
 * and marks the entry matching the current selection. getView reuses rows through a ViewHolder
 * tag, builds the label, then marks the selection with a background colour in zimu mode or with a
 * visible check image otherwise. refreshChoosedItem swaps the selection and redraws the rows. With
 * notPop set, a fixed background and text colour are applied last.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.model.WineClassifyModel;

import java.util.ArrayList;

public class PopupWineClassifyListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<WineClassifyModel.OChild> models;
    /**
     * The current selection, compared with zimu or with name depending on hasZimu.
     */
    private String name;
    private boolean hasZimu;
    /**
     * Only the five-argument constructor can set this; otherwise it stays false.
     */
    private boolean notPop=false;

    public PopupWineClassifyListAdapter(Context mContext, ArrayList<WineClassifyModel.OChild> models, boolean hasZimu, String name) {
        this.mContext = mContext;
        this.models = models;
        this.hasZimu = hasZimu;
        this.name = name;
    }
    public PopupWineClassifyListAdapter(Context mContext, ArrayList<WineClassifyModel.OChild> models, boolean hasZimu, String name,boolean notPop) {
        this.mContext = mContext;
        this.models = models;
        this.hasZimu = hasZimu;
        this.name = name;
        this.notPop=notPop;
    }

    @Override
    public int getCount() {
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
            view = View.inflate(mContext, R.layout.item_wine_classify_list, null);
            holder.img = (ImageView) view.findViewById(R.id.item_wine_classify_list_img);
            holder.text = (TextView) view.findViewById(R.id.item_wine_classify_list_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        WineClassifyModel.OChild oChild = models.get(i);
        if (oChild != null) {
            // Outside zimu mode the label is name_en when it equals name, name when name_en is
            // empty, and both otherwise. For example, name 'Rouge' with name_en 'Red' gives
            // 'Red(Rouge)'.
            holder.text.setText(hasZimu ? oChild.getZimu() : (oChild.getName().equals(oChild.getName_en()) ? oChild.getName_en() : (TextUtils.isEmpty(oChild.getName_en()) ? oChild.getName() : (oChild.getName_en() + "(" + oChild.getName() + ")"))));
            if (hasZimu) {
                // Zimu mode marks the selection by background colour alone; the check image is not
                // touched here.
                view.setBackgroundColor(oChild.getZimu().equals(name) ? Color.parseColor("#cc666666") : Color.parseColor("#cc444444"));
            } else {
                holder.img.setVisibility(oChild.getName().equals(name) ? View.VISIBLE : View.GONE);
            }
            // This runs after the selection colouring, so in zimu mode it replaces the selected
            // row's background as well.
            if(notPop){
                view.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.text.setTextColor(Color.parseColor("#666666"));
            }
        }
        return view;
    }

    /**
     * 刷新列表选中的state
     *
     * @param name
     */
    public void refreshChoosedItem(String name) {
        this.name = name;
        // notifyDataSetChanged makes each visible row rerun getView against the new name.
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView img;
        TextView text;
    }
}
