/*
 * Shows a paged list of articles fetched with the request parameter "type" set to "1", inside a
 * pull-to-refresh container. Its header reloads the first page and its footer appends the next
 * one. onCreateView finds the views, attaches the adapter to the shared aticleModels list, sends
 * the first request and then registers the refresh listener. getData posts the current pageIndex
 * and pageSize; its callback decodes the "data" array, replaces or extends the list depending on
 * the request kind, and asks the adapter to redraw. pageIndex is shared state: the listeners
 * change it before calling getData, and a failed load-more steps it back.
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

public class JiuyouChildFragment2 extends BaseFragment {
    private View rootView;
    private ListView listView;
    private SpringView springView;

    JiuyouListAdapter adapter;
    boolean isNew = false;
    /**
     * Sent as "limit", and also used as the threshold for deciding whether another page may exist.
     */
    int pageSize = 10;
    /**
     * Starts at 1. A refresh resets it to 1, a load-more increments it before the request, and a
     * failed load-more decrements it again.
     */
    int pageIndex = 1;//请求第几页
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    ArrayList<ArticleModel> aticleModels = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // initView must run first because initData and setEvent both use the springView and
        // listView it looks up.
        rootView = inflate(R.layout.xlist_layout);
        initView();
        initData();
        setEvent();
        return rootView;
    }



    private void initData() {
        // The adapter is attached before the first request, so the callback always has an adapter
        // to notify.
        adapter = new JiuyouListAdapter(getActivity(), aticleModels);
        listView.setAdapter(adapter);
        // 0: 首次加载, 1: 下拉刷新, 2: 上拉加载更多
        getData(0);
    }


    private void setEvent() {
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, and type 1 makes the callback clear the old rows
                // before adding the new ones.
                pageIndex = 1;
                getData(1);
            }

            @Override
            public void onLoadmore() {
                // Advances the page before the request, for example from 1 to 2; if the request
                // fails, onError puts it back to 1 so the next pull asks for page 2 again.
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

    /**
     * type 0 is the first load, 1 a pull-down refresh and 2 a load-more. Only 1 clears the list on
     * success, only 2 rolls pageIndex back on error, and 0 appends to the list, which is empty at
     * that point.
     */
    public void getData(final int type) {
        HashMap<String, String> params = new HashMap<>();
        // This fixed request parameter is separate from the method's type argument, which only
        // steers local handling.
        params.put("type", "1");
        params.put("page", "" + pageIndex);
        params.put("limit", "" + pageSize);
        MyNetworkRequestHelper.postRequest(getActivity(), MyConfig.NetWorkRequest
                .METHOD_JIUYOUQUAN, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

                // Stops the header or footer animation before parsing, so it ends even when the
                // response carries no usable data.
                springView.onFinishFreshAndLoad();
                // If decoding gives null, or there is no "data" array, nothing is updated and the
                // list keeps its previous rows.
                JSONObject json = MyNetworkRequestHelper.decodeData(MyApplication.getContext(), s);
                if (json != null) {
                    JSONArray jsonArray = json.optJSONArray("data");
                    if (jsonArray != null) {
                        ArrayList<ArticleModel> result = JsonUtils.fromJson(jsonArray.toString(), new
                                TypeToken<List<ArticleModel>>() {
                                }.getType());
                        if (result != null) {
                            // A short page is treated as the last one. With pageSize 10, a
                            // response of 7 items leaves only the top pull active; a full 10
                            // re-enables both ends.
                            if (result.size() < pageSize) {
                                springView.setGive(SpringView.Give.TOP);
                            } else {
                                springView.setGive(SpringView.Give.BOTH);
                            }
                            // Only a refresh replaces the rows; the first load and load-more
                            // append.
                            if (type == 1) {
                                aticleModels.clear();
                            }
                            aticleModels.addAll(result);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                springView.onFinishFreshAndLoad();
                // Undoes the increment from onLoadmore, so a retry requests the same page instead
                // of skipping it.
                if (type == 2) {
                    pageIndex--;
                }
                MyNetworkRequestHelper.noticeErro(MyApplication.getContext(), e);
            }
        });
    }
}
