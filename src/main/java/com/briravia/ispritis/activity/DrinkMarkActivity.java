/*
 * Shows the server's wine list in a ListView with pull-to-refresh and pull-up-to-load-more, one
 * page at a time. initView wires the SpringView so that a refresh resets pageIndex to 1 and calls
 * getData(1), and a load-more advances pageIndex and calls getData(2). initData builds the adapter
 * over the shared wineModels list and loads the first page with getData(0). getData posts the page
 * request, parses the "data" array into WineModel objects and adds them to wineModels. It decides
 * from the page size whether load-more stays enabled, then tells the adapter to redraw.
 */
package com.briravia.ispritis.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.DrinkMarkListAdapter;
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

public class DrinkMarkActivity extends BaseActivity {

    private ListView listView;
    private ArrayList<WineModel> wineModels;
    private DrinkMarkListAdapter adapter;

    /**
     * Page number sent as "page". It starts at 1, is reset to 1 on refresh and is advanced before
     * a load-more request.
     */
    private int pageIndex = 1;
    /**
     * Also the full-page size: a response with at least this many items keeps load-more enabled.
     */
    private int pageSize = 10;
    private SpringView springView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlist_layout);
        // initView must come first, because initData sets the adapter on listView, which initView
        // looks up.
        initView();
        initData();
    }

    private void initData() {
        wineModels = new ArrayList<WineModel>();
        adapter = new DrinkMarkListAdapter(this, wineModels, new DrinkMarkListAdapter.OnWineInfoClickListener() {
            @Override
            public void onWineInfoClick(WineModel wineModel) {
                WineDetailActivity.lunch(DrinkMarkActivity.this, wineModel.getId());
            }
        });
        listView.setAdapter(adapter);
        getData(0);
    }


    /**
     * type says who called: 0 is the first load (shows the waiting dialog), 1 is pull-to-refresh
     * (replaces the list), 2 is load-more (appends, and rolls pageIndex back on error). The "type"
     * parameter sent to the server is a fixed "1", separate from this argument.
     */
    private void getData(final int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("page", pageIndex + "");
        params.put("limit", pageSize + "");
        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_DRINKMARK, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (type == 0) {
                    showWaitingDialog();
                }
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Both pull animations are stopped for every type before the body is parsed, so a
                // body that fails to decode still ends the pull.
                springView.onFinishFreshAndLoad();
                if (type == 0) {
                    hideWaitingDialog();
                }
                JSONObject json = MyNetworkRequestHelper.decodeData(DrinkMarkActivity.this, s);
                if (json != null) {
                    JSONArray datas = json.optJSONArray("data");
                    if (datas != null) {
                        ArrayList<WineModel> list = JsonUtils.fromJson(datas.toString(), new TypeToken<List<WineModel>>() {
                        }.getType());
                        // The list is cleared only once new data has arrived, so a failed refresh
                        // keeps the old rows. The first load needs no clear because the list
                        // starts empty.
                        if (type == 1) {
                            wineModels.clear();
                        }
                        wineModels.addAll(list);
                        // A full page means more may follow. With pageSize 10, a reply of 10 items
                        // keeps pull-up enabled, while 7 items leave only pull-down, so no further
                        // page is requested.
                        if (list.size() >= pageSize) {
                            springView.setGive(SpringView.Give.BOTH);
                        } else {
                            springView.setGive(SpringView.Give.TOP);
                        }
                        adapter.notifyDataSetChanged(); // 刷新ListView
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                springView.onFinishFreshAndLoad();
                if (type == 0) {
                    hideWaitingDialog();
                }
                // A failed load-more takes back the page it advanced to.
                if (type == 2) {
                    pageIndex--;
                }
                MyNetworkRequestHelper.noticeErro(DrinkMarkActivity.this, e);
            }
        });
    }

    private void initView() {
        findViewById(R.id.title).setVisibility(View.VISIBLE);
        setTitleContent(getString(R.string.drink_mark_title));
        showTitleBackButton();
        springView = (SpringView) findViewById(R.id.spring_view);
        springView.setFooter(new AliFooter(this, false));
        springView.setHeader(new AliHeader(this, R.mipmap.s_logo, false));
        springView.setType(SpringView.Type.FOLLOW);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setDividerHeight(1);

        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getData(1);
            }

            @Override
            public void onLoadmore() {
                pageIndex++;
                getData(2);
            }
        });
    }
}
