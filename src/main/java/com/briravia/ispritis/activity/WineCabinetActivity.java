/*
 * Lists the user's wine-cabinet entries from a paged POST request, with pull-to-refresh and
 * load-more through a SpringView. The first load and both gestures go through getData, which
 * shares pageIndex with the gesture handlers. A mode number tells getData whether to show the
 * waiting dialog, replace the list, or roll back a page on failure.
 */
package com.briravia.ispritis.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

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
 * des：我的酒柜
 */
public class WineCabinetActivity extends BaseActivity {

    private ListView listView;
    private SpringView springView;
    private WineListAdapter wineListAdapter;
    /**
     * Created in initData and afterwards only changed in place, because the adapter holds this
     * same list.
     */
    private ArrayList<WineModel> wineModels = null;
    /**
     * A 1-based page sent as "page". Refresh resets it to 1, and load-more advances it before the
     * request.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlist_layout);
        initView();
        initData();
    }

    private void initData() {
        wineModels = new ArrayList<>();
        wineListAdapter = new WineListAdapter(this,wineModels);
        listView.setAdapter(wineListAdapter);
        getData(0);
    }

    private void initView() {
        // The title bar in this layout is made visible before its text and back button are set.
        findViewById(R.id.title).setVisibility(View.VISIBLE);
        setTitleContent(getString(R.string.wine_cabinet_title));
        showTitleBackButton();

        listView = (ListView) findViewById(R.id.list_view);
        listView.setDividerHeight(1);

        springView = (SpringView) findViewById(R.id.spring_view);
        springView.setHeader(new AliHeader(this, R.mipmap.s_logo, false));
        springView.setFooter(new AliFooter(this, false));
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getData(1);
            }

            @Override
            public void onLoadmore() {
                pageIndex += 1;
                getData(2);
            }
        });

    }

    /**
     * The argument is the caller's mode (0 first load, 1 refresh, 2 load-more).
     */
    private void getData(final int mode){
        HashMap<String, String> params = new HashMap<>();
        // Every request asks for type "2" along with the current page and limit.
        params.put("type", "2");
        params.put("page", "" + pageIndex);
        params.put("limit", "" + pageSize);

        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_MYWINEARK, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // Only the first load blocks with the waiting dialog; refresh and load-more rely
                // on the SpringView animation.
                if (mode==0){
                    showWaitingDialog();
                }
            }
            @Override
            public void onSuccess(String s, Call call, Response response) {
                springView.onFinishFreshAndLoad();
                if (mode==0){
                    hideWaitingDialog();
                }
                JSONObject json = MyNetworkRequestHelper.decodeData(WineCabinetActivity.this, s);
                if (json != null) {
                    JSONArray datas = json.optJSONArray("data");
                    if (datas != null) {
                        ArrayList<WineModel> list = JsonUtils.fromJson(datas.toString(), new TypeToken<List<WineModel>>() {
                        }.getType());
                        // Refresh replaces the list. The first load and load-more both append, the
                        // first load onto the empty list created in initData.
                        if (mode==1){
                            wineModels.clear();
                        }
                        wineModels.addAll(list);
                        // A full page (10 of 10) keeps load-more on. A shorter page, such as 4
                        // items, leaves only pull-to-refresh.
                        if (list.size()>=pageSize){
                            springView.setGive(SpringView.Give.BOTH);
                        }else {
                            springView.setGive(SpringView.Give.TOP);
                        }
                        wineListAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                springView.onFinishFreshAndLoad();
                // Mirrors onBefore: the dialog is shown, and so hidden, only in mode 0.
                if (mode==0){
                    hideWaitingDialog();
                }
                // A failed load-more takes back the page it advanced to.
                if (mode==2){
                    pageIndex -= 1;
                }
                MyNetworkRequestHelper.noticeErro(getApplicationContext(),e);
            }
        });
    }
}
