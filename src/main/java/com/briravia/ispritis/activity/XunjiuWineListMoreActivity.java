/*
 * Shows a paged list of recommended wines for the id and title passed in the launch intent. On
 * creation it builds the views and then loads page 1 with the waiting dialog. Pull-down refresh
 * reloads page 1 and pull-up asks for the next page, both without the dialog. Each reply either
 * replaces the rows or, for load-more, appends them, and it decides whether pull-up stays enabled.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.WineListAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.WineModel;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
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
 * 推荐列表的更多页面
 */
public class XunjiuWineListMoreActivity extends BaseActivity implements SpringView.OnFreshListener {

    TextView title;
    ListView list;
    SpringView springView;


    ArrayList<WineModel> wineList = new ArrayList<>();
    WineListAdapter adapter;

    /**
     * One-based page number sent as "page"; onRefresh sets it to 1 and onLoadmore moves it forward
     * before calling getWineList.
     */
    int pageIndex = 1;
    int pageSize = 10;


    /**
     * Puts the list id and heading into the intent as the extras "ID" and "Title"; getWineList
     * reads "ID" again from the intent on every request.
     */
    public static void lunch(Context mContext, String id, String title) {
        Intent i = new Intent(mContext, XunjiuWineListMoreActivity.class);
        i.putExtra("ID", id);
        i.putExtra("Title", title);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xujiu_wine_list_more);

        initView();

        // This is the only call that passes true for the dialog, which is why only a failure of
        // this first load closes the screen.
        getWineList(true, false);
    }

    private void getWineList(final boolean showLoadingDialog, final boolean isLoadMore) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", getIntent().getStringExtra("ID"));
        params.put("page", "" + pageIndex);
        params.put("limit", "" + pageSize);

        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_GETRECOMMENDEDLIST, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (showLoadingDialog)
                    showWaitingDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Skips all UI work if the screen is already closing, for example after a failed
                // first load has called finish.
                if (XunjiuWineListMoreActivity.this.isFinishing()) return;
                hideWaitingDialog();
                springView.onFinishFreshAndLoad();
                JSONObject json = MyNetworkRequestHelper.decodeData(XunjiuWineListMoreActivity.this, s);
                if (json != null) {
                    JSONArray data = json.optJSONArray("data");
                    if (data != null) {
                        ArrayList<WineModel> models = JsonUtils.fromJson(data.toString(), new TypeToken<List<WineModel>>() {
                        }.getType());
                        if (models != null) {

                            // A full page keeps pull-up on: with pageSize 10, 10 rows give BOTH,
                            // while 4 rows leave only pull-down refresh.
                            if (models.size() >= pageSize) {
                                springView.setGive(SpringView.Give.BOTH);
                            } else {
                                springView.setGive(SpringView.Give.TOP);
                            }

                            // Refresh and the first load pass false here, so their reply replaces
                            // the rows; load-more passes true, so its reply is appended.
                            if (!isLoadMore) {
                                wineList.clear();
                            }
                            wineList.addAll(models);

                            adapter.notifyDataSetChanged();
                        }
                    }
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                hideWaitingDialog();
                springView.onFinishFreshAndLoad();
                // A failed load-more puts the page back, so the next pull asks for it again.
                if (isLoadMore) {
                    pageIndex--;
                }

                // A failed first load closes the screen, but a failed refresh or load-more keeps
                // the rows that are already shown.
                if (showLoadingDialog) {
                    XunjiuWineListMoreActivity.this.finish();
                }
                MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
            }
        });

    }


    private void initView() {
        setTitleContent(getString(R.string.more_recommend));

        showTitleBackButton();

        title = (TextView) findViewById(R.id.xunjiu_wine_list_more_title);
        list = (ListView) findViewById(R.id.xunjiu_wine_list_more_list);
        springView = (SpringView) findViewById(R.id.xunjiu_wine_list_more_spring_view);

        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(this);
        springView.setHeader(new AliHeader(this, R.mipmap.s_logo, false));
        springView.setFooter(new AliFooter(this, false));

        adapter = new WineListAdapter(this, wineList, true);
        list.setAdapter(adapter);

        title.setText(getIntent().getStringExtra("Title"));
    }

    @Override
    public void onRefresh() {
        // Refresh starts again from page 1 without the dialog, and because isLoadMore is false,
        // the reply replaces the rows.
        pageIndex = 1;
        getWineList(false, false);
    }

    @Override
    public void onLoadmore() {
        pageIndex++;
        getWineList(false, true);

    }
}
