/*
 * Shows a pull-to-refresh, load-more list of search results, set up by setIdAndStyle before the
 * view is created. onCreateView binds SpringView and ListView, picks an adapter by style, sends
 * the first request, then attaches the refresh and load-more handlers. Each request carries the
 * current pageIndex and pageSize, and the reply is parsed into wineModels or aticleModels, the
 * lists the adapters were built with, before notifyDataSetChanged is called. A page shorter than
 * pageSize turns load-more off until a full page arrives.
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
import com.briravia.ispritis.activity.SearchResultActivity;
import com.briravia.ispritis.adapter.HomePageZixunListAdapter;
import com.briravia.ispritis.adapter.WineListAdapter;
import com.briravia.ispritis.base.BaseFragment;
import com.briravia.ispritis.base.MyApplication;
import com.briravia.ispritis.model.ArticleModel;
import com.briravia.ispritis.model.WineModel;
import com.briravia.ispritis.myutils.DpPxUtils;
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

/**
 * Paged search results. STYLE_WINELIST lists wines and STYLE_ZINXUNLIST lists articles. METHOD_UP
 * searches by tag id; any other method uses search-all, and only METHOD_ALL adds the keyword.
 */
public class SearchResultFragment extends BaseFragment {

    boolean isNew = false;
    private String idOrKeyWord;
    /**
     * pageIndex starts at 1 and is sent as page; refresh resets it to 1, load-more raises it
     * before the request, and a failed load-more lowers it again.
     */
    int pageSize = 10;
    int pageIndex = 1;
    /**
     * These are the lists passed to the adapters in initData; the response callback edits them in
     * place and then notifies the adapter.
     */
    ArrayList<ArticleModel> aticleModels = new ArrayList<ArticleModel>();
    ArrayList<WineModel> wineModels = new ArrayList<WineModel>();
    private SpringView springView;
    private ListView listView;
    WineListAdapter wineListadapter;
    HomePageZixunListAdapter zixunListAdapter;
    /**
     * style chooses the adapter and parser and is also sent to the server as the type parameter.
     */
    private int style;
    private View rootView;
    private int method;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first because initData uses listView, and initData sends the first
        // request.
        rootView = inflate(R.layout.xlist_layout);
        initView();
        initData();
        setEvent();
        return rootView;
    }

    /**
     * Must be called before onCreateView: initData reads style, and getData reads all three
     * values.
     */
    public void setIdAndStyle(String idOrKeyWord, int style, int method) {
        this.idOrKeyWord = idOrKeyWord;
        this.style = style;
        this.method = method;
    }

    private void initData() {
        // Any style other than STYLE_WINELIST or STYLE_ZINXUNLIST leaves the list without an
        // adapter, and responses for it are not parsed.
        switch (style) {
            case SearchResultActivity.STYLE_WINELIST:
                wineListadapter = new WineListAdapter(getActivity(), wineModels);
                // Wine rows get a divider of 1 and article rows a divider of 6, both through
                // Dp2Px.
                listView.setDividerHeight(DpPxUtils.Dp2Px(getActivity(), 1));
                listView.setAdapter(wineListadapter);
                break;
            case SearchResultActivity.STYLE_ZINXUNLIST:
                zixunListAdapter = new HomePageZixunListAdapter(getActivity(), aticleModels);
                listView.setDividerHeight(DpPxUtils.Dp2Px(getActivity(), 6));
                listView.setAdapter(zixunListAdapter);
                break;
        }
        // The initial load uses type 0, which neither clears the list nor rolls the page back on
        // error.
        getData(0);
    }

    private void setEvent() {
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Resetting first means the refresh asks for page 1 whatever was loaded before.
                pageIndex = 1;
                getData(1);
            }

            @Override
            public void onLoadmore() {
                // Raised before the request, so after page 1 a pull sends page=2.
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

    // type: 0 initial load, 1 refresh (replaces the list), 2 load more (appends)
    public void getData(final int type) {
        HashMap<String, String> params = new HashMap<String, String>();
        // style and the paging numbers are sent as decimal strings.
        params.put("type", style + "");
        params.put("page", pageIndex + "");
        params.put("limit", pageSize + "");
        if (method == SearchResultActivity.METHOD_UP) {
            params.put("id", idOrKeyWord);
        }
        if (method == SearchResultActivity.METHOD_ALL) {
            params.put("keyword", idOrKeyWord);
        }
        // Any method other than METHOD_UP goes to the search-all endpoint, even when neither id nor
        // keyword was added.
        String requestMethod = method == SearchResultActivity.METHOD_UP ? MyConfig.NetWorkRequest.METHOD_SEARCHUPTAG : MyConfig.NetWorkRequest.METHOD_SEARCHALL;
        MyNetworkRequestHelper.postRequest(getActivity(), requestMethod, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The indicator is stopped before parsing, so it also stops when the body cannot
                // be decoded or has no data array.
                springView.onFinishFreshAndLoad();
                JSONObject json = MyNetworkRequestHelper.decodeData(MyApplication.getContext(), s);
                if (json != null) {
                    JSONArray data = json.optJSONArray("data");
                    if (data != null) {
                        if (style == SearchResultActivity.STYLE_WINELIST) {
                            ArrayList<WineModel> models = JsonUtils.fromJson(data.toString(), new TypeToken<List<WineModel>>() {
                            }.getType());
                            if (models != null) {
                                // With pageSize 10, a reply of 7 items sets Give.TOP so only
                                // pull-down refresh remains, while exactly 10 sets Give.BOTH and
                                // keeps load-more.
                                if (models.size() < pageSize) {
                                    springView.setGive(SpringView.Give.TOP);
                                } else {
                                    springView.setGive(SpringView.Give.BOTH);
                                }
                                // Only a refresh (type 1) clears the list; the initial load and
                                // load-more append.
                                if (type == 1) {
                                    wineModels.clear();
                                }
                                wineModels.addAll(models);
                                wineListadapter.notifyDataSetChanged();
                            }
                        }
                        // Checked separately from the wine case; style can match at most one of
                        // the two.
                        if (style == SearchResultActivity.STYLE_ZINXUNLIST) {
                            ArrayList<ArticleModel> models = JsonUtils.fromJson(data.toString(), new TypeToken<List<ArticleModel>>() {
                            }.getType());
                            if (models != null) {
                                if (models.size() < pageSize) {
                                    springView.setGive(SpringView.Give.TOP);
                                } else {
                                    springView.setGive(SpringView.Give.BOTH);
                                }
                                if (type == 1) {
                                    aticleModels.clear();
                                }
                                aticleModels.addAll(models);
                                zixunListAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // The indicator is stopped here too, so a failed request does not leave the
                // spinner running.
                springView.onFinishFreshAndLoad();
                // A failed load-more puts the page back, so the next pull asks for it again.
                if (type == 2) {
                    pageIndex--;
                }
                MyNetworkRequestHelper.noticeErro(MyApplication.getContext(), e);
            }
        });
    }
}
