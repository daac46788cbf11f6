/*
 * Shows one brand's name, English name and introduction above a paged list of its wines, all
 * loaded from the server and reloaded by pull gestures. onCreate reads the brand id and type from
 * the launching intent, builds the views, then fetches page 1 behind a waiting dialog. onRefresh
 * resets pageIndex to 1 so the response replaces the list, while onLoadmore advances pageIndex so
 * the response is appended. Every response also rewrites the three brand text views, and the
 * adapter renders the shared models list after each change.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.WineListAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.WineModel;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myutils.ToastUtil;
import com.briravia.ispritis.myview.MyListView;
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
 * 品牌详情页
 */

public class BrandDetailActivity extends BaseActivity implements SpringView.OnFreshListener {

    SpringView springView;
    MyListView listView;
    TextView brandTitle, brandTitleEn, brandIntroduce;

    String brandID, type;
    /**
     * pageSize is both the limit sent to the server and the threshold that decides whether another
     * page may exist; pageIndex starts at 1 and is changed only by the two gesture callbacks and
     * the load-more error path.
     */
    int pageSize = 10, pageIndex = 1;
    /**
     * The adapter is built over this same list instance, so it is cleared and filled in place and
     * never reassigned; otherwise notifyDataSetChanged would redraw a stale list.
     */
    ArrayList<WineModel> models = new ArrayList<>();
    WineListAdapter adapter;


    /**
     * The extra keys written here are the ones onCreate reads back; a missing extra reaches the
     * request as a null parameter value.
     */
    public static void lunch(Context activity, String brandID, String type) {
        Intent i = new Intent(activity, BrandDetailActivity.class);
        i.putExtra("BRANDID", brandID);
        i.putExtra("TYPE", type);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_detail);
        brandID = getIntent().getStringExtra("BRANDID");
        type = getIntent().getStringExtra("TYPE");
        initView();
        getData(true, false);
    }

    /**
     * isLoadMore picks between appending and replacing the list and decides whether a failure
     * rolls pageIndex back; isShowWaitingDialog is true only for the first load from onCreate.
     */
    private void getData(final boolean isShowWaitingDialog, final boolean isLoadMore) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + pageIndex);
        params.put("limit", "" + pageSize);
        params.put("id", brandID);
        params.put("type", type);
        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_GETBRANDWINELIST, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (isShowWaitingDialog) {
                    showWaitingDialog();
                }
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A response that arrives after the user has left the screen touches no views.
                if (!isFinishing()) {
                    hideWaitingDialog();
                    // Stops the header or footer animation before parsing, so it ends even when
                    // the body decodes to nothing.
                    springView.onFinishFreshAndLoad();
                    JSONObject json = MyNetworkRequestHelper.decodeData(BrandDetailActivity.this, s);
                    if (json != null) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            JSONObject info = data.optJSONObject("info");
                            if (info != null) {
                                brandTitle.setText(info.optString("title"));
                                brandTitleEn.setText(info.optString("title_en"));
                                brandIntroduce.setText(info.optString("content"));
                            }
                            JSONArray jsonArray = data.optJSONArray("list");
                            if (jsonArray != null) {
                                ArrayList<WineModel> list = JsonUtils.fromJson(jsonArray.toString(), new TypeToken<List<WineModel>>() {
                                }.getType());
                                if (list != null) {
                                    // A short page counts as the last one. With pageSize 10, a
                                    // page of 4 items sets Give.TOP, which leaves only
                                    // pull-to-refresh; a page of exactly 10 enables both
                                    // directions, even if the next page turns out to be empty.
                                    if (list.size() < pageSize) {
                                        springView.setGive(SpringView.Give.TOP);
                                    } else {
                                        springView.setGive(SpringView.Give.BOTH);
                                    }
                                    // Refresh and the first load replace the list, while load-more
                                    // keeps the earlier pages.
                                    if (!isLoadMore) {
                                        models.clear();
                                    }
                                    models.addAll(list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // This runs only when JsonUtils returns null for the list
                                    // array; pageIndex keeps its value here.
                                    ToastUtil.showLongToast(getApplicationContext(), "没有更多数据...");
                                }
                            }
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
                MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
            }
        });
    }

    private void initView() {
        setTitleContent(getString(R.string.brand_detail_title));
        showTitleBackButton();
        springView = (SpringView) findViewById(R.id.spring_view);
        listView = (MyListView) findViewById(R.id.brand_detail_list);
        brandTitle = (TextView) findViewById(R.id.brand_detail_title);
        brandTitleEn = (TextView) findViewById(R.id.brand_detail_title_en);
        brandIntroduce = (TextView) findViewById(R.id.brand_detail_text_introduce);
        // The listener set below routes pull-down to onRefresh and pull-up to onLoadmore.
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new AliHeader(this, R.mipmap.s_logo, false));
        springView.setFooter(new AliFooter(this, false));
        springView.setListener(this);
        adapter = new WineListAdapter(this, models);
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getData(false, false);
    }

    @Override
    public void onLoadmore() {
        // The page number is advanced before the request is sent, and onError steps it back when
        // that request fails.
        pageIndex += 1;
        getData(false, true);
    }
}
