/*
 * Shows unread comment and like counts above a paged list of system notices loaded from the
 * server. getData posts the current pageIndex and pageSize. Its callback updates the two badges,
 * then replaces or extends the models list, which is the same list instance the adapter displays.
 * Pull-down refresh resets to page 1 and replaces the list; pull-up load-more advances the page
 * and appends, and the page is stepped back if the request fails. Tapping a notice opens a dialog
 * or a detail screen by its type, and a long press offers deletion through a second server
 * request. Tapping a badge row opens the comment or like screen.
 */
package com.briravia.ispritis.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.NoticeCenterListAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.NoticeModel;
import com.briravia.ispritis.myutils.JsonUtils;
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

public class NoticeCenterActivity extends BaseActivity implements SpringView.OnFreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    private TextView unReadCommentCountText;
    private TextView unReadZanCountText;
    private RelativeLayout zanLayout;
    private RelativeLayout commentLayout;
    private MyListView systemNoticeListView;
    private NoticeCenterListAdapter adapter;
    private ArrayList<NoticeModel> models;
    private SpringView springView;
    /**
     * Sent as the page limit and also used to decide whether another page may exist: a page
     * shorter than this turns off load-more.
     */
    private int pageSize = 10;
    /**
     * One-based page number, shared by onRefresh, onLoadmore and the getData callbacks.
     */
    private int pageIndex = 1;

    public static void lunch(Context mContext) {
        Intent i = new Intent(mContext, NoticeCenterActivity.class);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_center);
        setTitleContent(getString(R.string.notice_center_title));
        showTitleBackButton();
        initView();
        getData(true, false);
    }

    /**
     * isShowWaitingDialog is true only for the first load, because pull gestures show their own
     * indicator. isLoadMore decides whether results are appended or replace the list, and whether
     * a failure steps pageIndex back.
     */
    private void getData(final boolean isShowWaitingDialog, final boolean isLoadMore) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", pageIndex);
        params.put("limit", pageSize);
        MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_MYSYSTEMINFORMS, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A response that arrives after the screen has started finishing is ignored, so
                // views that are being torn down are not touched.
                if (!isFinishing()) {
                    hideWaitingDialog();
                    // The pull indicator is stopped before decoding, so it also stops when the
                    // data turns out to be unusable.
                    springView.onFinishFreshAndLoad();
                    JSONObject json = MyNetworkRequestHelper.decodeData(NoticeCenterActivity.this, s);
                    if (json != null) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // optInt yields 0 when a key is missing, which hides that badge.
                            int commentCount = data.optInt("comment_count");
                            int zanCount = data.optInt("like_count");
                            if (commentCount != 0) {
                                unReadCommentCountText.setVisibility(View.VISIBLE);
                                unReadCommentCountText.setText(String.valueOf(commentCount));
                            } else {
                                unReadCommentCountText.setVisibility(View.GONE);
                            }
                            if (zanCount != 0) {
                                unReadZanCountText.setVisibility(View.VISIBLE);
                                unReadZanCountText.setText(String.valueOf(zanCount));
                            } else {
                                unReadZanCountText.setVisibility(View.GONE);
                            }
                            JSONArray array = data.optJSONArray("list");
                            if (array != null) {
                                // Assumes JsonUtils returns an ArrayList for this type
                                // token.
                                ArrayList<NoticeModel> list = JsonUtils.fromJson(array.toString(), new TypeToken<List<NoticeModel>>() {
                                }.getType());
                                // The list is cleared only once a "list" array has arrived, so a
                                // refresh whose response lacks the array keeps the old items on
                                // screen.
                                if (!isLoadMore) {
                                    models.clear();
                                }
                                if (list != null) {
                                    models.addAll(list);
                                    // For example, a page of 7 items (fewer than 10) leaves only
                                    // pull-down refresh enabled, while a full page of 10 enables
                                    // load-more too. If list is null, the previous setting stays.
                                    if (list.size() < pageSize) {
                                        springView.setGive(SpringView.Give.TOP);
                                    } else {
                                        springView.setGive(SpringView.Give.BOTH);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }

                        }
                    }
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (isShowWaitingDialog) {
                    showWaitingDialog();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                hideWaitingDialog();
                springView.onFinishFreshAndLoad();
                if (isLoadMore) {
                    // Undoes the increment made in onLoadmore, so the next load-more asks for the
                    // same page again.
                    pageIndex--;
                }
                MyNetworkRequestHelper.noticeErro(getApplicationContext(),e);
            }
        });
    }

    private void initView() {
        unReadCommentCountText = (TextView) findViewById(R.id.notice_center_comment_number);
        unReadZanCountText = (TextView) findViewById(R.id.notice_center_zan_number);
        zanLayout = (RelativeLayout) findViewById(R.id.notice_center_zan);
        commentLayout = (RelativeLayout) findViewById(R.id.notice_center_comment);
        systemNoticeListView = (MyListView) findViewById(R.id.notice_center_system_list);
        springView = (SpringView) findViewById(R.id.notice_center_spring_view);
        springView.setType(SpringView.Type.FOLLOW);
        // This activity receives onRefresh and onLoadmore from the SpringView.
        springView.setListener(this);
        springView.setFooter(new AliFooter(this, false));
        springView.setHeader(new AliHeader(this, R.mipmap.s_logo, false));
        // The adapter is given this same list, so changes to models show after
        // notifyDataSetChanged without handing the adapter a new list.
        models = new ArrayList<>();
        adapter = new NoticeCenterListAdapter(this, models);
        systemNoticeListView.setOnItemClickListener(this);
        systemNoticeListView.setAdapter(adapter);
        systemNoticeListView.setOnItemLongClickListener(this);
        zanLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Starting again from page 1 makes the callback replace the list instead of appending to
        // it.
        pageIndex = 1;
        getData(false, false);
    }

    @Override
    public void onLoadmore() {
        // The page number is advanced before the request, because getData reads pageIndex when it
        // is called. A failed request takes it back.
        pageIndex++;
        getData(false, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NoticeModel model = models.get(position);
        if (model != null) {
            // Types 0 and 9 open a text dialog, types 1 to 3 open an article, and type 4 opens an
            // activity detail; any other type does nothing. A non-numeric article_id makes
            // parseInt throw NumberFormatException.
            switch (model.getType()) {
                case 0:
                case 9:
                    showMsgDetailDialog(model);
                    break;
                case 1:
                case 2:
                case 3:
                    ArticleDetailActivity.lunch(this, model.getType(), Integer.parseInt(model.getArticle_id()), null);
                    break;
                case 4:
                    ActiveDetailActivity.lunch(this, Integer.parseInt(model.getArticle_id()));
                    break;
            }
        }
    }

    /**
     * Kept in a field so the close button's listener can dismiss it; each new dialog replaces the
     * previous one.
     */
    AlertDialog msgDetailDialog;

    private void showMsgDetailDialog(NoticeModel model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(model.getTitle());
        builder.setMessage(model.getContent());
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                msgDetailDialog.dismiss();
            }
        });
        msgDetailDialog = builder.create();
        msgDetailDialog.show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showDelSystemMsgDialog(position);
        // Returning true consumes the long press, so onItemClick is not also fired for it.
        return true;
    }

    AlertDialog delSystemMsgDialog;

    private void showDelSystemMsgDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除");
        builder.setMessage("删除这条通知？");
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delSystemMsgDialog.dismiss();
            }
        });
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("type", 0);
                // position is the value captured when the dialog was built, and the same index is
                // removed from models after the server confirms.
                params.put("msg_id", models.get(position).getId());
                MyNetworkRequestHelper.postRequestO(NoticeCenterActivity.this, MyConfig.NetWorkRequest.METHOD_DELMYINFORMS, params, new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showWaitingDialog();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (!isFinishing()) {
                            hideWaitingDialog();
                            JSONObject json = MyNetworkRequestHelper.decodeData(NoticeCenterActivity.this, s);
                            if (json != null) {
                                // The item is removed from the screen only after the server's
                                // reply decodes successfully; on error, the list is left as it
                                // was.
                                models.remove(position);
                                adapter.notifyDataSetChanged();
                                delSystemMsgDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        hideWaitingDialog();
                        MyNetworkRequestHelper.noticeErro(getApplicationContext(),e);
                    }
                });
            }
        });
        delSystemMsgDialog = builder.create();
        delSystemMsgDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_center_zan:
                NoticeZanActivity.lunch(this);
                // The badge is hidden locally when its row is tapped; the next successful load
                // shows it again if the server still reports a count.
                unReadZanCountText.setVisibility(View.GONE);
                break;
            case R.id.notice_center_comment:
                NoticeCommentActivity.lunch(this);
                unReadCommentCountText.setVisibility(View.GONE);
                break;
        }
    }
}
