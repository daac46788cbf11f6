/*
 * Shows a paged list of comment notices loaded from the server, using the same paging scheme as
 * the notice center. getData posts pageIndex and pageSize; its callback replaces the models list
 * on refresh or appends to it on load-more, and models is the list instance shared with the
 * adapter. A failed load-more steps the page back. Through the adapter's listener, tapping an
 * entry opens its article and tapping its user opens that user's home page.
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
import com.briravia.ispritis.adapter.NoticeCommentListAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.NoticeCommentModel;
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

public class NoticeCommentActivity extends BaseActivity implements SpringView.OnFreshListener, NoticeCommentListAdapter.OnCommenListItemClickListener {

    private SpringView springView;
    private ListView listView;
    private ArrayList<NoticeCommentModel> models;
    private NoticeCommentListAdapter adapter;
    private int pageIndex = 1;
    private int pageSize = 10;

    public static void lunch(Context mContext) {
        Intent i = new Intent(mContext, NoticeCommentActivity.class);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is the generic list layout, so the title, back button and pull indicators are
        // configured in initView.
        setContentView(R.layout.xlist_layout);
        initView();
        getData(true, false);
    }

    private void getData(final boolean isShowWaiting, final boolean isLoadMore) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", pageIndex);
        params.put("limit", pageSize);
        MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_MYCOMMENTINFORMS, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (isShowWaiting) {
                    showWaitingDialog();
                }
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A reply that arrives after the screen has started finishing is ignored, so its
                // views are not updated.
                if (!isFinishing()) {
                    hideWaitingDialog();
                    springView.onFinishFreshAndLoad();
                    JSONObject json = MyNetworkRequestHelper.decodeData(NoticeCommentActivity.this, s);
                    if (json != null) {
                        // Here the "data" key itself holds the array of entries, with no count
                        // fields around it.
                        JSONArray data = json.optJSONArray("data");
                        if (data != null) {
                            ArrayList<NoticeCommentModel> list = JsonUtils.fromJson(data.toString(), new TypeToken<List<NoticeCommentModel>>() {
                            }.getType());
                            if (list != null) {
                                // A page shorter than pageSize, for example 4 of 10, leaves only
                                // pull-down refresh enabled; a null list leaves this setting, and
                                // the list, unchanged.
                                if (list.size() < pageSize) {
                                    springView.setGive(SpringView.Give.TOP);
                                } else {
                                    springView.setGive(SpringView.Give.BOTH);
                                }
                                if (!isLoadMore) {
                                    models.clear();
                                }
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
                if (isLoadMore) {
                    // Undoes the increment made in onLoadmore, so the next pull asks for the same
                    // page again.
                    pageIndex--;
                }
                MyNetworkRequestHelper.noticeErro(getApplicationContext(),e);
            }
        });
    }

    private void initView() {
        // The title view of the shared list layout is made visible here before its text and back
        // button are set.
        findViewById(R.id.title).setVisibility(View.VISIBLE);
        setTitleContent("评论");
        showTitleBackButton();
        springView = (SpringView) findViewById(R.id.spring_view);
        listView = (ListView) findViewById(R.id.list_view);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setFooter(new AliFooter(this, false));
        springView.setHeader(new AliHeader(this, R.mipmap.s_logo, false));
        springView.setListener(this);
        models = new ArrayList<>();
        // Passing this as the third argument routes the adapter's item and user taps to
        // onItemClicked and onUserClicked.
        adapter = new NoticeCommentListAdapter(this, models,this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the callback replace the list instead of appending to it.
        pageIndex = 1;
        getData(false, false);
    }

    @Override
    public void onLoadmore() {
        // The page is advanced before the request, because getData reads pageIndex when it is
        // called. A failed request takes it back.
        pageIndex++;
        getData(false, true);
    }

    @Override
    public void onItemClicked(int position) {
        NoticeCommentModel model = models.get(position);
        // The article type and image come from the nested article info, while the id comes from
        // article_id, which must parse as an int or parseInt throws.
        ArticleDetailActivity.lunch(this, model.getArticle_info().getType(), Integer.parseInt(model.getArticle_id()), model.getArticle_info().getImage());
    }

    @Override
    public void onUserClicked(int position) {
        // The initiating user's id is parsed from a string; a non-numeric value makes parseInt
        // throw NumberFormatException.
        UserHomePageActivity.lunch(this,Integer.parseInt(models.get(position).getInitiate_id()),2);
    }
}
