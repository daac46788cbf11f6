/*
 * Lists WineClassifyModel.Child entries with a bilingual label and shows a check image on the
 * entry whose name matches the selection given at construction. Rows are reused through a
 * ViewHolder tag. Each bind attaches a click handler that hands the bound child to the
 * OnZimuItemClickListener, which is set separately through setOnZimuItemClickListener.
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
import com.briravia.ispritis.model.WineClassifyModel;

import java.util.ArrayList;

public class PopupWineClassifyZimuListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<WineClassifyModel.Child> models;
    /**
     * Null until setOnZimuItemClickListener is called; clicks made before then are ignored.
     */
    private OnZimuItemClickListener onZimuItemClickListener;
    /**
     * The selected name; nothing in this class changes it after construction.
     */
    private String name;

    public PopupWineClassifyZimuListAdapter(Context mContext, ArrayList<WineClassifyModel.Child> models, String name) {
        this.mContext = mContext;
        this.models = models;
        this.name = name;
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
        final WineClassifyModel.Child child = models.get(i);
        if (child != null) {
            // The label is name_en when it equals name, name when name_en is empty, and
            // 'name_en(name)' otherwise.
            holder.text.setText(child.getName().equals(child.getName_en()) ? child.getName_en() : (TextUtils.isEmpty(child.getName_en()) ? child.getName() : (child.getName_en() + "(" + child.getName() + ")")));
            holder.img.setVisibility(child.getName().equals(name) ? View.VISIBLE : View.GONE);
        }

        // Reattached on each bind so that the captured child belongs to the row's current
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onZimuItemClickListener != null) {
                    onZimuItemClickListener.onZimuItemClicked(child);
                }
            }
        });
        return view;
    }

    public void setOnZimuItemClickListener(OnZimuItemClickListener onZimuItemClickListener) {
        this.onZimuItemClickListener = onZimuItemClickListener;
    }

    public interface OnZimuItemClickListener {
        public void onZimuItemClicked(WineClassifyModel.Child child);
    }

    class ViewHolder {
        ImageView img;
        TextView text;
    }
}
