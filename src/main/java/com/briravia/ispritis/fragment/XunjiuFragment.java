/*
 * Builds a browse screen from one home-list request: a brand grid from the reply's classify array
 * and a stack of recommended wine groups from its recommended array. onCreateView inflates the
 * layout, sets the title and the search button, configures SpringView, then sends the request.
 * Pull-to-refresh sends the same request again; load-more is switched off. Tapping a brand opens
 * WineListWithTopBarActivity for that brand, and the search icon opens SearchActivity.
 */
package com.briravia.ispritis.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.activity.SearchActivity;
import com.briravia.ispritis.activity.WineListWithTopBarActivity;
import com.briravia.ispritis.base.BaseFragment;
import com.briravia.ispritis.model.WineBrandModel;
import com.briravia.ispritis.model.WineModel;
import com.briravia.ispritis.model.XunjiuActiveModel;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myview.MySearchWineListView;
import com.briravia.ispritis.myview.MyWineBrandView;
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

public class XunjiuFragment extends BaseFragment implements View.OnClickListener {
    private SpringView springView;
    /**
     * Holds one MySearchWineListView per recommended entry, in reply order.
     */
    private LinearLayout viewContain;
    View rootView;
    private MyWineBrandView myBrandView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflate(R.layout.fragment_home_02);
        initView();
        initData();
        return rootView;
    }

    private void initData() {
        getData(0);
    }

    private void getData(final int type) {
        // The request is sent with an empty parameter map.
        HashMap<String, String> params = new HashMap<>();
        MyNetworkRequestHelper.postRequest(getActivity(), MyConfig.NetWorkRequest.METHOD_GETHOMELIST, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The indicator is stopped first, so it ends even when the reply cannot be
                // decoded.
                springView.onFinishFreshAndLoad();
                JSONObject json = MyNetworkRequestHelper.decodeData(getActivity(), s);
                if (json != null) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray classify = data.optJSONArray("classify");
                        JSONArray recommended = data.optJSONArray("recommended");
                        // Each array is handled on its own; if one is missing, that part of the
                        // screen keeps what it showed before.
                        if (classify != null) {
                            loadWineGrand(classify);
                        }
                        if (recommended != null) {
                            // Cleared only when a new recommended array arrives, so a refresh
                            // replaces the groups instead of adding to them.
                            viewContain.removeAllViews();
                            loadList(recommended);
                        }
                    }
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                springView.onFinishFreshAndLoad();
                MyNetworkRequestHelper.noticeErro(getActivity(), e);
            }
        });
    }

    private void loadList(JSONArray recommended) {
        // Each entry becomes an XunjiuActiveModel with its id, title and a child list of wines,
        // and one view per entry is appended in order.
        for (int i = 0; i < recommended.length(); i++) {
            XunjiuActiveModel model = new XunjiuActiveModel();
            JSONObject object = (JSONObject) recommended.opt(i);
            model.setId(object.optInt("id"));
            model.setTitle(object.optString("title"));
            ArrayList<WineModel> winemodels = JsonUtils.fromJson(object.optJSONArray("child").toString(), new TypeToken<List<WineModel>>() {
            }.getType());
            model.setChild(winemodels);
            viewContain.addView(new MySearchWineListView(getActivity(), model));
        }
    }

    private void loadWineGrand(JSONArray classify) {
        // Declared final because the click listener below reads it to find the tapped brand.
        final ArrayList<WineBrandModel> wineBrandModels = JsonUtils.fromJson(classify.toString(), new TypeToken<List<WineBrandModel>>() {
        }.getType());
        if (wineBrandModels != null) {
            myBrandView.setBrandModels(wineBrandModels, new MyWineBrandView.OnMyBrandClickListener() {
                @Override
                public void onBrandClicked(int whitch) {
                    // The size check drops an index past the end, so with 4 brands a whitch of 4
                    // opens nothing.
                    if (wineBrandModels.size() > whitch) {
                        WineListWithTopBarActivity.lunch(getActivity(), wineBrandModels.get(whitch));
                    }
                }
            });
        }
    }

    private void initView() {
        setTitleContent(R.string.xunjiu_title);
        setTitleRightImg(R.mipmap.search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.lunch(getActivity());
            }
        });
        springView = (SpringView) rootView.findViewById(R.id.home_02_spring_view);
        viewContain = (LinearLayout) rootView.findViewById(R.id.home_02_linearlaout);
        myBrandView = (MyWineBrandView) rootView.findViewById(R.id.home_02_my_brand_view);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new AliHeader(getActivity(), R.mipmap.s_logo, false));
        springView.setFooter(new AliFooter(getActivity(), false));
        // Give.TOP allows only pull-down refresh, and onLoadmore below returns at once.
        springView.setGive(SpringView.Give.TOP);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                getData(1);
            }

            @Override
            public void onLoadmore() {
                return;
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
