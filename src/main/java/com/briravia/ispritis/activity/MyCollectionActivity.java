/*
 * Shows the user's saved articles as a paged list with pull-to-refresh and pull-up loading.
 * pageIndex and pageSize are shared by the request and the listeners. A refresh resets to page 1
 * and replaces the rows, while a load-more moves to the next page and appends. A page shorter than
 * pageSize turns pull-up off until a full page arrives again. Tapping a row opens the article. A
 * long press asks for confirmation and, if the server accepts, removes the saved row from the list
 * locally without reloading.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.MyCollectionListAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.ArticleModel;
import com.briravia.ispritis.myutils.DpPxUtils;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myutils.ToastUtil;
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

public class MyCollectionActivity extends BaseActivity implements SpringView.OnFreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    ListView listView;
    SpringView springView;
    MyCollectionListAdapter adapter;
    /**
     * Passed to the adapter by reference, so rows are changed in place and then announced with
     * notifyDataSetChanged.
     */
    ArrayList<ArticleModel> models = new ArrayList<>();
    /**
     * Rows requested per page, also the threshold for deciding whether more pages may exist.
     */
    int pageSize = 10;
    /**
     * 1-based page number sent as "page"; onRefresh resets it to 1 and onLoadmore raises it.
     */
    int pageIndex = 1;

    public static void lunch(Context mContext) {
        Intent i = new Intent(mContext, MyCollectionActivity.class);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlist_layout);
        initView();
        getData(true, false);
    }

    /**
     * isLoadMore selects append versus replace on success, and on error it decides whether the
     * page index is taken back.
     */
    private void getData(final boolean isShowWaitingDialog, final boolean isLoadMore) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + pageIndex);
        params.put("limit", "" + pageSize);
        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_MYCOLLECTION, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (isShowWaitingDialog) {
                    showWaitingDialog();
                }
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (isFinishing()) {
                    return;
                }
                hideWaitingDialog();
                springView.onFinishFreshAndLoad();
                JSONObject json = MyNetworkRequestHelper.decodeData(MyCollectionActivity.this, s);
                if (json != null) {
                    JSONArray data = json.optJSONArray("data");
                    if (data != null) {
                        ArrayList<ArticleModel> list = JsonUtils.fromJson(data.toString(), new TypeToken<List<ArticleModel>>() {
                        }.getType());
                        if (list != null) {
                            // With pageSize 10, a reply of 7 rows leaves only pull-down enabled,
                            // while a reply of exactly 10 enables both directions, since another
                            // page may follow.
                            if (list.size() < pageSize) {
                                springView.setGive(SpringView.Give.TOP);
                            } else {
                                springView.setGive(SpringView.Give.BOTH);
                            }
                            // A refresh replaces the rows, while a load-more keeps the existing
                            // ones and appends the new page after them.
                            if (!isLoadMore) {
                                models.clear();
                            }
                            models.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(getApplicationContext(), "没有更多的数据了...");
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
                    // Undoes the increment from onLoadmore, so the next pull-up asks for the same
                    // page again; a failed refresh keeps index 1.
                    pageIndex--;
                }
                MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
            }
        });
    }

    private void initView() {
        springView = (SpringView) findViewById(R.id.spring_view);
        listView = (ListView) findViewById(R.id.list_view);
        findViewById(R.id.title).setVisibility(View.VISIBLE);
        showTitleBackButton();
        setTitleContent(getString(R.string.my_collection_page_title));

        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new AliHeader(this, R.mipmap.s_logo, false));
        springView.setFooter(new AliFooter(this, false));
        springView.setListener(this);

        listView.setDividerHeight(DpPxUtils.Dp2Px(this, 1));
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        adapter = new MyCollectionListAdapter(this, models);
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Resetting first makes the request fetch page 1, whose rows then replace the list.
        pageIndex = 1;
        getData(false, false);
    }

    @Override
    public void onLoadmore() {
        // The index advances before the request is sent, so the request asks for the next page.
        // A failed request takes it back.
        pageIndex++;
        getData(false, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Type, id and image are read from the same row, which matches the clicked item because
        // the adapter shows this list.
        ArticleDetailActivity.lunch(this, models.get(position).getType(), models.get(position).getId(), models.get(position).getImage());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        showCancelCollectionDialog(models.get(position).getType(), models.get(position).getId(), position);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * Held in a field so that the button listener, created before the dialog exists, can dismiss
     * it.
     */
    AlertDialog cancelCollectionDialog;

    /**
     * type, id and position are captured when the dialog opens; the request sends id and type, and
     * position picks the row to drop on success.
     */
    private void showCancelCollectionDialog(final int type, final int id, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("取消收藏");
        builder.setMessage("不收藏这篇文章了？");
        // The positive button only closes the dialog; the removal request is sent from the
        // negative button.
        builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelCollectionDialog.dismiss();
            }
        });
        builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", "" + id);
                params.put("type", "" + type);
                MyNetworkRequestHelper.postRequest(MyCollectionActivity.this, MyConfig.NetWorkRequest.METHOD_COLLECTARTICLE, params, new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showWaitingDialog();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (isFinishing()) {
                            return;
                        }
                        hideWaitingDialog();
                        JSONObject json = MyNetworkRequestHelper.decodeData(MyCollectionActivity.this, s);
                        if (json != null) {
                            // Removes the row by the position captured when the dialog was opened,
                            // without reloading the page from the server.
                            models.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        hideWaitingDialog();
                        MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
                    }
                });
            }
        });
        cancelCollectionDialog = builder.create();
        cancelCollectionDialog.show();
    }
}
