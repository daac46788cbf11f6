/*
 * Lists the records belonging to one activity id, each with a logistics link and a confirm-receipt
 * action. getData posts the id and expects an array under "data". It refills the list instance the
 * adapter was built on, so notifyDataSetChanged is enough to redraw. Pull-to-refresh reruns
 * getData without the waiting dialog, and pull-up is disabled, so onLoadmore does nothing.
 * Confirming a receipt posts the row's logistics number and, on success, reloads the list, and
 * that reload is what closes the dialog.
 */
package com.briravia.ispritis.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.MyActiveDetailListAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.MyActiveModel;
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

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyActiveDetailWithAddressActivity extends BaseActivity implements SpringView.OnFreshListener, MyActiveDetailListAdapter.OnMyActiveDetailClickListener {

    private ListView listView;
    private SpringView springView;
    private MyActiveDetailListAdapter adapter;
    /**
     * Shared with the adapter by reference; it is only cleared and refilled, never reassigned
     * after initView.
     */
    ArrayList<MyActiveModel> myActiveModels;
    String activeid;

    public static void lunch(Activity activity, String activeID) {
        Intent i = new Intent(activity, MyActiveDetailWithAddressActivity.class);
        i.putExtra("ACTIVEID", activeID);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlist_layout);
        initView();
        // setListener needs springView, so it must follow initView.
        setListener();
        activeid = getIntent().getStringExtra("ACTIVEID");

        getData(true);
    }

    /**
     * isShowWaiting only controls whether a dialog is opened; both callbacks hide the dialog
     * regardless, which closes one left open by the confirm-receipt request.
     */
    private void getData(final boolean isShowWaiting) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", activeid);
        MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_GETMYACTIVITYINFO, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (isShowWaiting) {
                    showWaitingDialog();
                }
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (isFinishing()) {
                    return;
                }
                hideWaitingDialog();
                // Ends the header and footer animation on success as well as on error, so a
                // pull-to-refresh never stays stuck.
                springView.onFinishFreshAndLoad();
                JSONObject json = MyNetworkRequestHelper.decodeData(MyActiveDetailWithAddressActivity.this, s);
                if (json != null) {
                    JSONArray data = json.optJSONArray("data");
                    if (data != null) {
                        ArrayList<MyActiveModel> list = JsonUtils.fromJson(data.toString(), new TypeToken<ArrayList<MyActiveModel>>() {
                        }.getType());
                        if (list != null) {
                            // Clearing and refilling the same list keeps the adapter's reference
                            // valid; a parse result of null leaves the old rows in place.
                            myActiveModels.clear();
                            myActiveModels.addAll(list);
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
                MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
            }
        });
    }

    //setListener
    private void setListener() {
        springView.setListener(this);
    }

    private void initView() {
        findViewById(R.id.title).setVisibility(View.VISIBLE);
        showTitleBackButton();
        setTitleContent(getString(R.string.my_active_detail_title));

        listView = (ListView) findViewById(R.id.list_view);
        springView = (SpringView) findViewById(R.id.spring_view);
        springView.setType(SpringView.Type.FOLLOW);
        // Only pulling from the top is enabled, so the footer never triggers onLoadmore.
        springView.setGive(SpringView.Give.TOP);
        springView.setHeader(new AliHeader(this, R.mipmap.s_logo, false));
        springView.setFooter(new AliFooter(this, false));
        myActiveModels = new ArrayList<>();
        adapter = new MyActiveDetailListAdapter(this, myActiveModels, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        getData(false);
    }

    @Override
    public void onLoadmore() {

    }

    @Override
    public void onCheckLogisticsButtonClicked(int position) {
        // The position indexes myActiveModels directly because the adapter shows that same list in
        // the same order; an empty URL makes the click do nothing.
        String url = myActiveModels.get(position).getLogistics_url();
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    public void onConfirmReceiptButtonClicked(int position) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The receipt is identified by the row's logistics number, sent as "order_number".
        params.put("order_number", myActiveModels.get(position).getLogistics_number());
        MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_CONFIRMORDER, params, new StringCallback() {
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
                JSONObject json = MyNetworkRequestHelper.decodeData(MyActiveDetailWithAddressActivity.this, s);
                if (json != null) {
                    // The waiting dialog opened in onBefore is left up on purpose; getData(false)
                    // opens no new one and hides this one when its own response or error arrives.
                    getData(false);
                    ToastUtil.showShortToast(getApplicationContext(), "已确认收货");
                }else{
                    // Without a usable reply no reload follows, so the dialog has to be closed
                    // here.
                    hideWaitingDialog();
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
}
