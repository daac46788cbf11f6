/*
 * Shows a paged article list from the METHOD_JIUYOUQUAN request, which is always sent with "type"
 * fixed to "2". onCreateView finds the views, sets the adapter and sends the first request, then
 * attaches the refresh and load-more listeners. getData posts the page, merges parsed rows into
 * aticleModels, and turns load-more on or off from the size of the page. Refresh resets pageIndex,
 * load-more advances it, and a failed load-more steps it back.
 */
package com.briravia.ispritis.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.JiuyouListAdapter;
import com.briravia.ispritis.base.BaseFragment;
import com.briravia.ispritis.base.MyApplication;
import com.briravia.ispritis.model.ArticleModel;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiuyouChildFragment extends BaseFragment {
    private View rootView;
    private ListView listView;
    private SpringView springView;
    JiuyouListAdapter adapter;
    boolean isNew = false;
    int pageSize = 10;
    int pageIndex = 1;
    /**
     * Passed to the adapter in initData and changed in place by getData.
     */
    ArrayList<ArticleModel> aticleModels = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflate(R.layout.xlist_layout);
        initView();
        initData();
        // setEvent depends only on springView, which initView has already found.
        setEvent();
        return rootView;
    }

    private void initData() {
        adapter = new JiuyouListAdapter(getActivity(), aticleModels);
        listView.setAdapter(adapter);
        getData(0);
    }

    private void setEvent() {
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Back to page 1 so the refreshed reply replaces the list from the start.
                pageIndex = 1;
                getData(1);
            }

            @Override
            public void onLoadmore() {
                // Advanced before the call, e.g. from 1 to 2, and back to 1 in onError if the
                // request fails.
                pageIndex++;
                getData(2);
            }
        });
    }

    private void initView() {
        springView = (SpringView) rootView.findViewById(R.id.spring_view);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new AliHeader(getActivity(), R.mipmap.s_logo, false));
        springView.setFooter(new AliFooter(getActivity(), false));
    }

    // type: 0 initial load, 1 refresh (replaces the list), 2 load more
    public void getData(final int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("page", pageIndex + "");
        params.put("limit", pageSize + "");
        MyNetworkRequestHelper.postRequest(getActivity(), MyConfig.NetWorkRequest.METHOD_JIUYOUQUAN, params, new StringCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                // Ends the refresh or load animation before parsing, so it stops even if the reply
                // has no usable data.
                springView.onFinishFreshAndLoad();
                JSONObject json = MyNetworkRequestHelper.decodeData(MyApplication.getContext(), body);
                if (json != null) {
                    JSONArray data = json.optJSONArray("data");
                    if (data != null) {
                        ArrayList<ArticleModel> models = JsonUtils.fromJson(data.toString(), new TypeToken<List<ArticleModel>>() {
                        }.getType());
                        if (models != null) {
                            // e.g. with pageSize 10, a page of 3 rows leaves only pull-to-refresh,
                            // and a full page of 10 enables pull-up again.
                            if (models.size() < pageSize) {
                                springView.setGive(SpringView.Give.TOP);
                            } else {
                                springView.setGive(SpringView.Give.BOTH);
                            }
                            // Only refresh clears; the initial load and load-more both append to
                            // what aticleModels already holds.
                            if (type == 1){
                                aticleModels.clear();
                            }
                            aticleModels.addAll(models);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                springView.onFinishFreshAndLoad();
                // Only load-more moved pageIndex forward, so only it is undone; a failed refresh
                // keeps page 1.
                if (type == 2) {
                    pageIndex--;
                }
                MyNetworkRequestHelper.noticeErro(MyApplication.getContext(), e);
            }
        });
    }
}
