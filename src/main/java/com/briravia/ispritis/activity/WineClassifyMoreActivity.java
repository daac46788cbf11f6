/*
 * Lets the user pick one child option in each wine category, then returns the whole category list
 * to the caller. The list arrives as a parcelable extra, and each row opens
 * WineClassifyMoreChildListActivity for its category. That screen's result writes the chosen name
 * and acid into the row at the returned position. Reset clears every choice, and confirm sends the
 * list back under "MODELLIST" with result code 0 and closes the screen.
 */
package com.briravia.ispritis.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.WineClassifyMoreListAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.WineClassifyModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * des：酒品更多
 */
public class WineClassifyMoreActivity extends BaseActivity implements View.OnClickListener {

    private Button resetButton;
    private Button confirmButton;
    private ListView listView;

    private HashMap<String, String> params = new HashMap<>();
    ArrayList<WineClassifyModel> modelList;
    WineClassifyMoreListAdapter adapter;

    /**
     * Started for a result with request code 1, so the caller receives the edited list in its
     * onActivityResult.
     */
    public static void lunch(Activity mContext,ArrayList<WineClassifyModel> modelList){
        Intent i = new Intent(mContext,WineClassifyMoreActivity.class);
        i.putExtra("MODELLIST",modelList);
        mContext.startActivityForResult(i,1);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wine_classify_more);
        initView();
        initData();
    }

    private void initData() {
        // The list read here is edited by the child results and the reset button, then sent back
        // on confirm.
        modelList = getIntent().getParcelableArrayListExtra("MODELLIST");
        adapter = new WineClassifyMoreListAdapter(this,modelList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WineClassifyModel model = modelList.get(position);
                // Passes the row's position so the child screen's result can say which category to
                // update.
                WineClassifyMoreChildListActivity.lunch(WineClassifyMoreActivity.this,model.getoChildren(),model.getName(),model.getSelectedChildname(),position);
            }
        });
    }

    private void initView() {
        setTitleContent(getString(R.string.more_text));
        showTitleBackButton();
        resetButton = (Button) findViewById(R.id.wine_classify_more_button_reset);
        confirmButton = (Button) findViewById(R.id.wine_classify_more_button_confirm);
        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.wine_classify_more_list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press from the child screen returns no Intent, so only an actual pick reaches
        // this branch. The row is found by AIDPOSITION, which defaults to 0.
        if (data!=null) {
            int position = data.getIntExtra("AIDPOSITION", 0);
            String acid = data.getStringExtra("ACID");
            modelList.get(position).setSelectedChildname(data.getStringExtra("NAME"));
            modelList.get(position).setSelectedChildAcid(acid);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wine_classify_more_button_reset:
                // Clears each category's chosen name and acid to empty strings. A null or empty
                // list leaves nothing to do.
                if (modelList!=null&&modelList.size()>0) {
                    for (WineClassifyModel model:modelList){
                        model.setSelectedChildname("");
                        model.setSelectedChildAcid("");
                    }
                    params.clear();
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.wine_classify_more_button_confirm:
                Intent backIntent = new Intent();
                backIntent.putExtra("MODELLIST",modelList);
                // The result code is 0, and the updated list travels in the "MODELLIST" extra.
                setResult(0,backIntent);
                finish();
                break;
        }
    }
}
