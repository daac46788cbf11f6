/*
 * Shows the user's reminder cards one per page in a ViewPager, loaded in a single request that
 * asks for page 1 with a limit of 100. onCreate runs initView, initData and setListener in that
 * order. initData binds empty model and fragment lists to the adapter and calls getData, whose
 * success callback rebuilds both lists with one RemindCardFragment per card and updates the page
 * counter. Each fragment reports its bottom-button clicks back here. A confirmed delete posts the
 * card's id, and on success it relaunches this screen and finishes the current one, so the list is
 * fetched again.
 */
package com.briravia.ispritis.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.MyFragmentViewPagerAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.fragment.RemindCardFragment;
import com.briravia.ispritis.model.RemindCardModel;
import com.briravia.ispritis.myutils.ToastUtil;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：列表模式的提醒卡片列表
 */
public class RemindCardActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, RemindCardFragment.OnCardDetailBottomClickListener {
    /**
     * Request code passed to AddRemindCardActivity.lunch when the add button in the title bar is
     * tapped.
     */
    public static final int MY_INTENT_REQUEST_ADD_REMIND = 0x01;
    ViewPager viewPager;
    TextView noData;
    TextView currentPage;
    TextView pageCount;

    /**
     * models and fragments are kept parallel, so index i in both refers to the same card; a
     * fragment's callbacks hand back that index, and it is used to look up models.
     */
    ArrayList<RemindCardModel> models;
    ArrayList<Fragment> fragments;
    MyFragmentViewPagerAdapter adapter;
    /**
     * Nothing in this class changes pageIndex, so every request asks for page 1.
     */
    int pageIndex = 1;

    /**
     * Starts this screen with a plain intent carrying no extras.
     */
    public static void lunch(Context mContext) {
        Intent i = new Intent(mContext, RemindCardActivity.class);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_card_list);
        // initView must run first, because initData binds the adapter to viewPager and getData's
        // callback updates noData and the page counters.
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        viewPager.addOnPageChangeListener(this);
        // 禁止点击事件
        viewPager.setClickable(false);
    }


    private void initData() {
        models = new ArrayList<>();
        fragments = new ArrayList<>();
        // The adapter holds the same fragments list object, with null where SearchResultActivity
        // passes tab titles. getData mutates that list in place and then notifies the adapter, so
        // the field must not be reassigned.
        adapter = new MyFragmentViewPagerAdapter(getSupportFragmentManager(), null, fragments);
        viewPager.setAdapter(adapter);
        getData();
    }

    private void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + pageIndex);
        // The limit is fixed at 100 and the page never advances, so at most the first 100 cards
        // the server returns are shown.
        params.put("limit", "100");
        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_GETREMIND, params, new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                hideWaitingDialog();
                MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showWaitingDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // If the activity is closing, the callback stops before it touches any views.
                if (isFinishing())
                    return;
                hideWaitingDialog();
                // When decodeData returns null, the waiting dialog is already hidden and the lists
                // and counter stay as they were.
                JSONObject json = MyNetworkRequestHelper.decodeData(RemindCardActivity.this, s);
                if (json != null) {
                    JSONArray data = json.optJSONArray("data");
                    ArrayList<RemindCardModel> list = RemindCardModel.jsonArray2Models(data);
                    if (list != null) {
                        // Both lists are cleared together before refilling so that their indexes
                        // stay aligned.
                        models.clear();
                        fragments.clear();
                        noData.setVisibility(View.GONE);
                        viewPager.setVisibility(View.VISIBLE);
                        models.addAll(list);
                        for (int i = 0; i < models.size(); i++){
                            RemindCardFragment fragment = new RemindCardFragment();
                            // The index i given here is the position that the fragment later
                            // passes to onCardDetailDeleteClicked and the other click callbacks.
                            fragment.setModel(models.get(i), i);
                            fragment.setOnCardDetailBottomClickListener(RemindCardActivity.this);
                            fragments.add(fragment);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // With no parsed list, the empty-state text replaces the pager.
                        noData.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                    }
                    // Runs in both branches, so the counter reflects whatever fragments the list
                    // now holds.
                    setPage();
                }
            }
        });
    }

    private void setPage() {
        pageCount.setText("" + fragments.size());
        // Example: with 3 fragments and the pager on item 0, the counter reads 1 of 3; with no
        // fragments it reads 0 of 0 instead of 1 of 0.
        currentPage.setText(fragments.size() == 0 ? "0" : String.valueOf(viewPager.getCurrentItem() + 1));
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.remind_card_list_view_pager);
        noData = (TextView) findViewById(R.id.remind_card_list_no_data);
        currentPage = (TextView) findViewById(R.id.remind_card_list_page_current);
        pageCount = (TextView) findViewById(R.id.remind_card_list_page_count);
        findViewById(R.id.remind_card_list_title_back).setOnClickListener(this);
        findViewById(R.id.remind_card_list_title_add).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remind_card_list_title_back:
                finish();
                break;
            case R.id.remind_card_list_title_add:
                AddRemindCardActivity.lunch(this, AddRemindCardActivity.TYPE_ADD, null, MY_INTENT_REQUEST_ADD_REMIND);
                // The add screen is opened and this screen is closed immediately after.
                finish();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, so the first card shows as 1.
        currentPage.setText(String.valueOf(position + 1));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Holds the most recently created delete dialog; the cancel button dismisses it through this
     * field.
     */
    AlertDialog deleteCardDialog;

    @Override
    public void onCardDetailDeleteClicked(int position) {
        // position is the index the fragment received in setModel, so it selects the matching
        // entry in models.
        showDeleteCardDialog(position);
    }

    /**
     * 删除对话框显示
     */
    private void showDeleteCardDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete");
        builder.setMessage("删除这条提醒？");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 通知服务器删除
                HashMap<String, Object> params = new HashMap<>();
                // Relies on models still having the same order as when the fragments were built.
                params.put("id", models.get(position).getId());
                MyNetworkRequestHelper.postRequestO(RemindCardActivity.this, MyConfig.NetWorkRequest.METHOD_DELREMIND, params, new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (isFinishing())
                            return;
                        hideWaitingDialog();
                        JSONObject json = MyNetworkRequestHelper.decodeData(RemindCardActivity.this, s);
                        if (json != null) {
                            // 删除成功，刷新数据
                            ToastUtil.showShortToast(getApplicationContext(), "删除成功");
                            // Instead of removing the card locally, the screen restarts itself so
                            // the list and page counter are rebuilt from the server.
                            lunch(RemindCardActivity.this);
                            finish();
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showWaitingDialog();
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
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCardDialog.dismiss();
            }
        });
        deleteCardDialog = builder.create();
        deleteCardDialog.show();

    }

    @Override
    public void onCardDetailUpdateClicked(int position) {
        // Update and share only show a toast.
        ToastUtil.showShortToast(this, "功能尽快实现");
    }

    @Override
    public void onCardDetailShareClicked(int position) {
        ToastUtil.showShortToast(this, "功能尽快实现～");
    }
}
