/*
 * View for one WineAttributeModel: initView inflates a heading and a list, shows the model's name,
 * and fills the list with one row per ChildAttr through ChildAttrListAdapter. A row whose paper is
 * non-empty shows its detail image and, when clicked, hands its ChildAttr to the
 * OnItemClickListener; other rows are neither clickable nor marked. The constructor only stores
 * the Context, so nothing appears until initView is called.
 */
package com.briravia.ispritis.myview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.model.WineAttributeModel;

import java.util.ArrayList;

public class MyWineAttrView extends LinearLayout {
    Context mContext;
    OnItemClickListener onItemClickListener;
    public MyWineAttrView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The listener is stored first and read at click time, so rows report to the listener given in
     * the latest call.
     */
    public void initView(WineAttributeModel model,OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.my_wine_attr_view,this);
        TextView title = (TextView) findViewById(R.id.my_wine_attr_title);
        MyListView list = (MyListView) findViewById(R.id.my_wine_attr_list);
        if(model != null){
            title.setText(model.getName());
            ArrayList<WineAttributeModel.ChildAttr> childs = model.getChild();
            // A null child list leaves the list without an adapter; a null model also leaves the
            // heading unset.
            if(childs != null){
                ChildAttrListAdapter adapter = new ChildAttrListAdapter(childs);
                list.setAdapter(adapter);
            }
        }
    }

    class ChildAttrListAdapter extends BaseAdapter{
        ArrayList<WineAttributeModel.ChildAttr> childs;
        public ChildAttrListAdapter(ArrayList<WineAttributeModel.ChildAttr> childs){
            this.childs = childs;
        }

        @Override
        public int getCount() {
            // childs is not null here, since initView builds the adapter only for a non-null list.
            return childs.size();
        }

        @Override
        public Object getItem(int position) {
            return childs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
            // once, and later calls reuse the holder from the recycled row.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_wine_attr_list,null);
                holder.title = (TextView) convertView.findViewById(R.id.item_my_wine_attr_list_title);
                holder.detail = (ImageView) convertView.findViewById(R.id.item_my_wine_attr_list_img);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            final WineAttributeModel.ChildAttr child = childs.get(position);
            if(child != null){
                holder.title.setText(child.getName());
                if(!TextUtils.isEmpty(child.getPaper())){
                    // Both branches set clickability and image visibility, so a recycled row does
                    // not keep the state of the row it showed before.
                    convertView.setClickable(true);
                    holder.detail.setVisibility(VISIBLE);
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(onItemClickListener!= null){
                                onItemClickListener.onItemClicked(child);
                            }

                        }
                    });
                }else{
                    convertView.setClickable(false);
                    holder.detail.setVisibility(GONE);
                }
            }

            return convertView;
        }

        class ViewHolder{
            TextView title;
            ImageView detail;
        }
    }

    public interface OnItemClickListener{
        void onItemClicked(WineAttributeModel.ChildAttr child);
    }
}
