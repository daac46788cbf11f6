/*
 * Shows a paged list of the user's activities, filtered by a type value set from outside, with
 * pull-to-refresh and load-more. Tapping an item opens one of two detail screens, depending on
 * whether that activity needs an address. onCreateView builds the views and adapter, requests page
 * 1 with a waiting dialog, and then registers the fragment as refresh and item-click listener.
 * initData posts page, limit and type. Its callback replaces or extends activeList, which the
 * adapter shares, and a failed load-more steps pageIndex back.
 */
package com.briravia.ispritis.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.activity.MyActiveDetailNoAddressActivity;
import com.briravia.ispritis.activity.MyActiveDetailWithAddressActivity;
import com.briravia.ispritis.adapter.MyActiveListAdapter;
import com.briravia.ispritis.base.BaseFragment;
import com.briravia.ispritis.model.MyActiveModel;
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

public class MyActiveListFragment extends BaseFragment implements SpringView.OnFreshListener,
        AdapterView.OnItemClickListener {

    private ListView listView;
    private SpringView springView;

    View rootView;
    /**
     * Sent as -1 unless setType is called. It is read each time a request is built, so to affect
     * the first load it must be set before the view is created.
     */
    int type = -1;
    int pageSize = 10;
    int pageIndex = 1;

    ArrayList<MyActiveModel> activeList = new ArrayList<>();
    MyActiveListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        rootView = inflate(R.layout.xlist_layout);
        initView();
        // Only this first load shows the waiting dialog; the pull gestures pass false for it.
        initData(true, false);
        setLisetner();
        return rootView;
    }

    private void setLisetner() {
        springView.setListener(this);

        listView.setOnItemClickListener(this);
    }

    private void initData(final boolean isShowWaiting, final boolean isLoadMore) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("page", "" + pageIndex);
        params.put("limit", "" + pageSize);
        params.put("type", "" + type);

        MyNetworkRequestHelper.postRequestO(getActivity(), MyConfig.NetWorkRequest
                .METHOD_GETMYACTIVITY, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // The dialog opens before the request is sent, and both onSuccess and onError hide
                // it.
                if (isShowWaiting) {
                    showWaitingDialog();
                }
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Returns without touching any views once the host activity is finishing or gone.
                if (getActivity() == null || getActivity().isFinishing()) return;
                hideWaitingDialog();
                // Stops the header or footer animation before parsing, whatever the response
                // holds.
                springView.onFinishFreshAndLoad();
                JSONObject json = MyNetworkRequestHelper.decodeData(getActivity(), s);
                if (json != null) {
                    JSONArray jsonArray = json.optJSONArray("data");
                    if (jsonArray != null) {

                        ArrayList<MyActiveModel> list = JsonUtils.fromJson(jsonArray.toString(), new
                                TypeToken<List<MyActiveModel>>() {
                                }.getType());
                        // A page shorter than pageSize is taken as the last one: 4 rows leave only
                        // the top pull active, while 10 rows re-enable both ends.
                        if (list.size() < pageSize) {
                            springView.setGive(SpringView.Give.TOP);
                        } else {
                            springView.setGive(SpringView.Give.BOTH);
                        }
                        // The first load and refresh pass isLoadMore false and replace the rows;
                        // load-more appends.
                        if (!isLoadMore) activeList.clear();
                        activeList.addAll(list);
                        adapter.notifyDataSetChanged();

                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // As in onSuccess, nothing is touched once the host activity is gone.
                if (getActivity() == null) return;
                // Undoes onLoadmore's increment, for example from 3 back to 2, so the next pull
                // asks for page 3 again.
                if (isLoadMore) pageIndex--;
                hideWaitingDialog();
                springView.onFinishFreshAndLoad();
                MyNetworkRequestHelper.noticeErro(getActivity(), e);
            }
        });
    }

    private void initView() {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        springView = (SpringView) rootView.findViewById(R.id.spring_view);

        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new AliHeader(getActivity(), R.mipmap.s_logo, false));
        springView.setFooter(new AliFooter(getActivity(), false));

        // The adapter is attached here, before initData is called, so the callback can notify it.
        adapter = new MyActiveListAdapter(getActivity(), activeList);
        listView.setAdapter(adapter);

    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        initData(false, false);
    }

    @Override
    public void onLoadmore() {
        // Advances the page before the request; onError rolls it back if the load fails.
        pageIndex += 1;
        initData(false, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes activeList directly; no header views are added to this ListView, so
        // positions line up with the list.
        MyActiveModel model = activeList.get(position);
        // Any other is_address value opens the screen without an address; both screens receive the
        // item's id.
        if (model.getIs_address() == 1) {   //需要填写地址的活动
            MyActiveDetailWithAddressActivity.lunch(getActivity(), model.getId());
        } else {
            MyActiveDetailNoAddressActivity.lunch(getActivity(), model.getId());
        }
    }
}
