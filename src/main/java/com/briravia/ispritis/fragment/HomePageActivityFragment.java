/*
 * Shows a paged list of activity items from the server in a pull-to-refresh list. onCreateView
 * inflates the layout, sets up the SpringView header and footer, hooks refresh and load-more, then
 * sends the first request. Every request goes through getData, which sends the current pageIndex
 * and pageSize. On success, getData merges the parsed rows into modelList, the list the adapter
 * was given. Refresh resets pageIndex to 1, while load-more advances it before the call and steps
 * it back if the call fails.
 */
package com.briravia.ispritis.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.HomePageActivityListAdapter;
import com.briravia.ispritis.base.BaseFragment;
import com.briravia.ispritis.base.MyApplication;
import com.briravia.ispritis.model.HomeActivityListModel;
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

public class HomePageActivityFragment extends BaseFragment {
	private View rootView;
	private SpringView springView;
	private ListView listView;
	private HomePageActivityListAdapter adapter;
	/**
	 * 1-based page number sent as "page"; the listeners change it before each request, and onError
	 * rolls it back for a failed load-more.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Passed to the adapter in initData; getData changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<HomeActivityListModel> modelList = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The order matters: initView must find the views before setEvent attaches a listener to
		// springView and before initData sets the adapter and sends the first request.
		rootView = inflate(R.layout.xlist_layout);
		initView();
		setEvent();
		initData();
		return rootView;
	}

	private void setEvent() {
		springView.setListener(new SpringView.OnFreshListener() {
			@Override
			public void onRefresh() {
				pageIndex = 1;
				getData(1);
			}

			@Override
			public void onLoadmore() {
				// Advanced before the request so the next page is asked for; e.g. after page 1
				// this asks for page 2, and onError steps it back to 1 if that fails.
				pageIndex++;
				getData(2);
			}
		});
	}

	private void initView() {
		springView = (SpringView) rootView.findViewById(R.id.spring_view);
		listView = (ListView) rootView.findViewById(R.id.list_view);
		// Header and footer are built from the application context rather than the activity.
		springView.setHeader(new AliHeader(MyApplication.getContext(), R.mipmap.s_logo, false));
		springView.setFooter(new AliFooter(MyApplication.getContext(), false));
		springView.setType(SpringView.Type.FOLLOW);
	}


	private void initData() {
		adapter = new HomePageActivityListAdapter(getActivity(), modelList);
		listView.setAdapter(adapter);
		// Reset so a recreated view starts again from the first page, even if pageIndex was
		// advanced earlier.
		pageIndex = 1;
		getData(0);
	}

	// type: 0 initial load, 1 refresh (replaces the list), 2 load more
	private void getData(final int type) {
		HashMap<String, String> params = new HashMap<>();
		params.put("page", pageIndex + "");
		Log.d("pageIndex",pageIndex+"");
		params.put("limit", pageSize + "");
		MyNetworkRequestHelper.postRequest(getActivity(), MyConfig.NetWorkRequest.METHOD_GETHOMEPAGEACTIVITYLIST, params, new StringCallback() {
			@Override
			public void onSuccess(String body, Call call, Response response) {
				// Stops the header or footer animation first, so it ends even when the body
				// decodes to nothing or holds no rows.
				springView.onFinishFreshAndLoad();
				JSONObject json = MyNetworkRequestHelper.decodeData(MyApplication.getContext(), body);
				if (json != null) {
					JSONArray data = json.optJSONArray("data");
					if (data != null) {
						ArrayList<HomeActivityListModel> models = JsonUtils.fromJson(data.toString(), new TypeToken<List<HomeActivityListModel>>() {
						}.getType());
						if (models != null) {
							// Only load-more appends; the initial load (which may find the rows a
							// recreated view kept) and a refresh replace the list. The clear waits
							// for a parsed list, so old rows stay until new ones arrive.
							if (type != 2) {
								modelList.clear();
							}
							// a short page means there is nothing more to load
							if (models.size() < pageSize) {
								// Give.TOP keeps only pull-to-refresh; e.g. with pageSize 10 a
								// page of 7 rows turns load-more off, while a full page of 10
								// turns it back on.
								springView.setGive(SpringView.Give.TOP);
							} else {
								springView.setGive(SpringView.Give.BOTH);
							}
							modelList.addAll(models);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				// Only load-more moved pageIndex forward, so only it is undone; a failed refresh
				// leaves pageIndex at 1.
				if (type == 2) {
					pageIndex--;
				}
				springView.onFinishFreshAndLoad();
				MyNetworkRequestHelper.noticeErro(MyApplication.getContext(), e);
			}
		});
	}
}
