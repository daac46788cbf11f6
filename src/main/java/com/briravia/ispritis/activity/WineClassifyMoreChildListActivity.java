/*
 * Shows the child options of one wine category and returns the one the user taps. The launch
 * extras carry the options, the title, the currently chosen name for the adapter to mark, and the
 * category's position. That position is sent back with the picked acid and name so the caller
 * knows which category to update.
 */
package com.briravia.ispritis.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.PopupWineClassifyListAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.WineClassifyModel;

import java.util.ArrayList;

public class WineClassifyMoreChildListActivity extends BaseActivity {

    private ListView listView;
    private ArrayList<WineClassifyModel.OChild> modelList;

    /**
     * Started for a result with request code 1. These extra keys are the ones initData and the
     * click handler read back.
     */
    public static void lunch(Activity mContext, ArrayList<WineClassifyModel.OChild> modelList, String title, String selectedName, int aidPosition){
        Intent i = new Intent(mContext,WineClassifyMoreChildListActivity.class);
        i.putExtra("LIST",modelList);
        i.putExtra("TITLE",title);
        i.putExtra("NAME",selectedName);
        i.putExtra("AIDPOSITION",aidPosition);
        mContext.startActivityForResult(i,1);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wine_classify_more_child_list);
        initView();
        initData();
    }

    private void initData() {
        modelList = getIntent().getParcelableArrayListExtra("LIST");
        setTitleContent(getIntent().getStringExtra("TITLE"));
        // The caller's current choice is passed to the adapter along with two boolean flags whose
        // meaning belongs to PopupWineClassifyListAdapter.
        PopupWineClassifyListAdapter adapter = new PopupWineClassifyListAdapter(this,modelList,false,
                getIntent().getStringExtra("NAME"),true);
        listView.setAdapter(adapter);
    }

    private void initView() {
        showTitleBackButton();

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent backIntent = new Intent();
                backIntent.putExtra("ACID",modelList.get(position).getAcid());
                // The category position is copied from the launch Intent, defaulting to 0, so the
                // caller updates the row that opened this screen.
                backIntent.putExtra("AIDPOSITION",getIntent().getIntExtra("AIDPOSITION",0));
                backIntent.putExtra("NAME",modelList.get(position).getName());
                // The result code is 0, and the pick is carried in the extras ACID, AIDPOSITION
                // and NAME.
                setResult(0,backIntent);
                finish();
            }
        });
    }

}
