/*
 * Shows, in a grid, the people who joined one event, whose id arrives as the String extra "id".
 * initView sets the title, creates the empty models list and binds the adapter to it. initData
 * then posts the id to the participate-list endpoint. On success the "list" array is parsed into
 * users, appended to models and shown through notifyDataSetChanged. initView must run first, since
 * the callback writes to models and the adapter. A failed request only shows a notice and leaves
 * the screen open.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.ActiveJoinerListAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.UserInfoModel;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动参加人列表
 */

public class ActiveJoinerListActivity extends BaseActivity {
    private GridView gridView;
    private ActiveJoinerListAdapter adapter;
    /**
     * The adapter holds this same list, so it is only changed in place.
     */
    private ArrayList<UserInfoModel> models;

    public static void lunch(Context mContext, String id) {
        Intent i = new Intent(mContext, ActiveJoinerListActivity.class);
        i.putExtra("id", id);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_joiner_list);
        initView();
        initData();
    }
    private void initData() {

        HashMap<String,Object> params=new HashMap<>();
        // The extra is read as a String, matching lunch; a missing extra puts null into the
        // parameters.
        params.put("id",getIntent().getStringExtra("id"));

        MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_GETPARTICIPATELIST, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showWaitingDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Skips all UI work, including hiding the dialog, once the screen is finishing.
                if (!isFinishing()){
                    hideWaitingDialog();
                    JSONObject json = MyNetworkRequestHelper.decodeData(ActiveJoinerListActivity.this, s);
                    if (json!=null){
                        JSONObject data=json.optJSONObject("data");
                        if (data!=null){

                            JSONArray jsonArray=data.optJSONArray("list");
                            if (jsonArray!=null){
                                // The Gson TypeToken keeps the element type, so each entry becomes
                                // a UserInfoModel.
                                ArrayList<UserInfoModel> list = JsonUtils.fromJson(jsonArray.toString(),new TypeToken<List<UserInfoModel>>(){}.getType());
                                // Results are appended to what the list already holds, not swapped
                                // in.
                                models.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                hideWaitingDialog();
                // Unlike the detail screen, an error does not close this one; the grid just stays
                // empty.
                MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
            }
        });
    }
    private void initView() {
        setTitleContent(getString(R.string.active_joiner_list_title));
        showTitleBackButton();
        gridView= (GridView) findViewById(R.id.grid_view);
        models=new ArrayList<>();
        adapter=new ActiveJoinerListAdapter(this,models);
        gridView.setAdapter(adapter);

    }

}
