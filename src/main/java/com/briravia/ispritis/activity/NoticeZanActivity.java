/*
 * Shows the user's paged list of like notices and opens the related article or user page when an
 * entry is tapped. onCreate builds the views and fetches page 1. Pull-down refresh and pull-up
 * load-more both go through getData, which shares pageIndex and the models list with the
 * callbacks. A reply either replaces the list (refresh) or is appended to it (load more), and the
 * adapter is then notified. A reply shorter than pageSize turns off pull-up loading, and a failed
 * load-more moves pageIndex back.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.NoticeZanListAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.NoticeZanModel;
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

public class NoticeZanActivity extends BaseActivity implements SpringView.OnFreshListener, NoticeZanListAdapter.OnZanListItemClickListener {
    private SpringView springView;
    private ListView listView;
    private NoticeZanListAdapter adapter;
    /**
     * The list handed to the adapter at setup; it is cleared and filled in place and followed by
     * notifyDataSetChanged instead of being reassigned.
     */
    private ArrayList<NoticeZanModel> models;
    /**
     * One-based page number sent as "page"; onRefresh sets it back to 1 and onLoadmore advances it
     * before it requests.
     */
    private int pageIndex = 1;
    /**
     * Sent as "limit", and also the threshold for deciding that the last page has arrived.
     */
    private int pageSize = 10;

    public static void lunch(Context mContext) {
        Intent i = new Intent(mContext, NoticeZanActivity.class);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlist_layout);
        initView();
        // The first load shows the waiting dialog and counts as a refresh, so the reply replaces
        // the empty list.
        getData(true, false);
    }

    /**
     * isShowWaiting only controls the dialog in onBefore. isLoadMore decides between append and
     * replace on success and whether pageIndex is rolled back on error. The page requested is
     * whatever pageIndex holds when the call is made.
     */
    private void getData(final boolean isShowWaiting, final boolean isLoadMore){
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", pageIndex);
        params.put("limit", pageSize);
        MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_MYLIKEINFORMS, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (isShowWaiting)
                    showWaitingDialog();
            }

            @Override
            public void onSuccess(String body, Call call, Response response) {
                // A reply that arrives after the screen has begun finishing is dropped without
                // touching any views.
                if (!isFinishing()){
                    hideWaitingDialog();
                    // The header or footer animation is stopped before parsing, so it also ends
                    // when the body decodes to nothing.
                    springView.onFinishFreshAndLoad();
                    JSONObject json = MyNetworkRequestHelper.decodeData(NoticeZanActivity.this, body);
                    if (json != null){
                        JSONArray data = json.optJSONArray("data");
                        if (data != null){
                            ArrayList<NoticeZanModel> list = JsonUtils.fromJson(data.toString(),
                                    new TypeToken<List<NoticeZanModel>>(){}.getType());
                            if (list != null){
                                // With pageSize 10, a page of 10 keeps both pull directions
                                // (BOTH), while a page of 7 leaves only pull-down (TOP), which
                                // stops further load-more attempts until a refresh returns a full
                                // page.
                                if (list.size() < pageSize)
                                    springView.setGive(SpringView.Give.TOP);
                                else
                                    springView.setGive(SpringView.Give.BOTH);

                                // A refresh drops the old entries so that page 1 is not shown
                                // twice; load-more keeps them and appends.
                                if (!isLoadMore)
                                    models.clear();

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
                springView.onFinishFreshAndLoad();
                // Takes back the increment made in onLoadmore, so the next pull asks for the same
                // page again.
                if (isLoadMore)
                    pageIndex--;
                MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
            }
        });
    }

    private void initView(){
        findViewById(R.id.title).setVisibility(View.VISIBLE);
        setTitleContent("赞");
        showTitleBackButton();

        springView = (SpringView) findViewById(R.id.spring_view);
        listView = (ListView) findViewById(R.id.list_view);

        springView.setType(SpringView.Type.FOLLOW);
        springView.setFooter(new AliFooter(this, false));
        springView.setHeader(new AliHeader(this, R.mipmap.s_logo, false));
        // This activity receives both the refresh and the load-more callbacks.
        springView.setListener(this);

        models = new ArrayList<>();
        adapter = new NoticeZanListAdapter(this, models, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getData(false, false);
    }

    @Override
    public void onLoadmore() {
        // Incremented before the request, so the request asks for the following page. A failed
        // request takes it back.
        pageIndex++;
        getData(false, true);
    }

    @Override
    public void onItemClicked(int position) {
        // position indexes models directly, so it relies on the adapter showing this list in the
        // same order.
        NoticeZanModel model = models.get(position);
        // article_id arrives as a string and is parsed to int here; the article type and image
        // come from the nested article info.
        ArticleDetailActivity.lunch(this, model.getArticle_info().getType(),
                Integer.parseInt(model.getArticle_id()), model.getArticle_info().getImage());
    }

    @Override
    public void onUserClicked(int position) {
        // The initiator id is parsed from its string form before the user page is opened.
        UserHomePageActivity.lunch(this, Integer.parseInt(models.get(position).getInitiate_id()), 2);
    }
}
