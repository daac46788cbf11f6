/*
 * Section view, built only in code, for one XunjiuActiveModel: it shows the model's title, lists
 * the model's child items through a WineListAdapter, and its "more" button opens
 * XunjiuWineListMoreActivity with the model's id and title.
 */
package com.briravia.ispritis.myview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.activity.XunjiuWineListMoreActivity;
import com.briravia.ispritis.adapter.WineListAdapter;
import com.briravia.ispritis.model.XunjiuActiveModel;

public class MySearchWineListView  extends LinearLayout {

    private Context mContext;
    private TextView title;
    private MyListView list;
    private XunjiuActiveModel model;
    public MySearchWineListView(Context context,XunjiuActiveModel model) {
        super(context);
        mContext = context;
        this.model = model;
        // ViewGroups such as LinearLayout skip their own drawing by default; this clears that flag
        // so the view draws itself.
        setWillNotDraw(false);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views directly under this view, so the
        // findViewById calls below find them.
        layoutInflater.inflate(R.layout.my_searchwine_listview,this);
        findViewById(R.id.my_searchwine_listview_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null model the button does nothing, and the title and list stay unfilled.
                if (model == null) return;
                XunjiuWineListMoreActivity.lunch(mContext, model.getId() + "", model.getTitle());
            }
        });
        title = (TextView) findViewById(R.id.my_searchwine_listview_title);
        list = (MyListView) findViewById(R.id.my_searchwine_listview_list);
        if(model != null){
            title.setText(model.getTitle());

            WineListAdapter winelistAdapter = new WineListAdapter(mContext, model.getChild(),true);
            list.setAdapter(winelistAdapter);
        }


    }
}
