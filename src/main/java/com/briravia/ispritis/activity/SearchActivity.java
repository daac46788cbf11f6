/*
 * Search home screen, with a keyword box in the title bar, a tag cloud of hot labels, a tag cloud
 * of recommended labels and a list of brand entries, all filled by one server request in initData.
 * The adapters are bound to empty lists first; the success callback appends each section's parsed
 * JSON array to its list and notifies that adapter. Tapping a hot tag opens SearchResultActivity
 * with METHOD_UP, a recommended tag with METHOD_DOWN, and submitting a non-empty keyword with
 * METHOD_ALL. Tapping a brand row routes by the row's type to a browser or one of several detail
 * screens.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.SeachLabelFlowLayoutAdapter;
import com.briravia.ispritis.adapter.SearchBrandListAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.HomeSlideModel;
import com.briravia.ispritis.model.SearchLabelModel;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myview.MyListView;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity  implements AdapterView.OnItemClickListener {
    TagFlowLayout flowHot;
    TagFlowLayout flowRecommend;
    MyListView brandListView;
    ArrayList<SearchLabelModel> hotLabels;
    ArrayList<SearchLabelModel> recommendLabels;
    /**
     * Rows of the brand list, parsed from the ad_list array of the response.
     */
    ArrayList<HomeSlideModel> brands;

    public static void lunch(Context mContext) {
        Intent i = new Intent(mContext, SearchActivity.class);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // initView must find the views before initData binds adapters to them, and setListener
        // needs them too.
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        flowHot.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // position indexes hotLabels directly, because the flow adapter draws its tags
                // from that same list; the tag's id and title become the search id and the screen
                // title.
                SearchResultActivity.lunch(SearchActivity.this, SearchResultActivity.METHOD_UP, hotLabels.get(position).getId(), hotLabels.get(position).getTitle());
                return true;
            }
        });
        flowRecommend.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Same as the hot tags, but with METHOD_DOWN, which SearchResultActivity shows as
                // a single paged wine list.
                SearchResultActivity.lunch(SearchActivity.this, SearchResultActivity.METHOD_DOWN, recommendLabels.get(position).getId(), recommendLabels.get(position).getTitle());
                return true;
            }
        });
        brandListView.setOnItemClickListener(this);
    }

    private void initData() {
        hotLabels = new ArrayList<>();
        recommendLabels = new ArrayList<>();
        brands = new ArrayList<>();

        // The adapters hold the same list objects that the callback later fills, so the lists must
        // be filled in place rather than replaced.
        final SeachLabelFlowLayoutAdapter hotAdapter = new SeachLabelFlowLayoutAdapter(this, hotLabels);
        final SeachLabelFlowLayoutAdapter recommendAdapter = new SeachLabelFlowLayoutAdapter(this, recommendLabels);
        final SearchBrandListAdapter brandAdapter = new SearchBrandListAdapter(this, brands);
        brandListView.setAdapter(brandAdapter);
        flowHot.setAdapter(hotAdapter);
        flowRecommend.setAdapter(recommendAdapter);

        // The search home request sends no parameters.
        HashMap<String, String> params  = new HashMap<>();
        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_GETSEARCHHOME, params, new StringCallback() {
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
                JSONObject json = MyNetworkRequestHelper.decodeData(SearchActivity.this, s);
                if (json != null) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // Each section is filled only when its array is present; a missing one
                        // stays empty.
                        // 热门标签
                        JSONArray uptag = data.optJSONArray("up_tag");
                        if (uptag != null) {
                            ArrayList<SearchLabelModel> list = JsonUtils.fromJson(uptag.toString(), new TypeToken<List<SearchLabelModel>>(){}.getType());
                            // Items are appended rather than replacing earlier ones; the lists
                            // start empty because this request runs once per onCreate.
                            hotLabels.addAll(list);
                            hotAdapter.notifyDataChanged();
                        }

                        // 推荐标签
                        JSONArray downTag = data.optJSONArray("down_tag");
                        if (downTag != null) {
                            ArrayList<SearchLabelModel> recommendList = JsonUtils.fromJson(downTag.toString(), new TypeToken<List<SearchLabelModel>>(){}.getType());
                            recommendLabels.addAll(recommendList);
                            recommendAdapter.notifyDataChanged();
                        }

                        // 热门品牌
                        JSONArray ad = data.optJSONArray("ad_list");
                        if (ad != null) {
                            ArrayList<HomeSlideModel> brandList = JsonUtils.fromJson(ad.toString(), new TypeToken<List<HomeSlideModel>>(){}.getType());
                            brands.addAll(brandList);
                            brandAdapter.notifyDataSetChanged();
                        }

                    }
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

    private void initView() {
        // The back button and the search box both come from BaseActivity's title bar.
        showTitleBackButton();
        showTitleSearch(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Input is trimmed, so an empty or whitespace-only keyword starts no search.
                String keyWord = titleSearh.getText().toString().trim();
                if (!TextUtils.isEmpty(keyWord)) {
                    // The keyword goes in the id-or-keywords slot with a null title; for
                    // METHOD_ALL, SearchResultActivity shows the keyword itself as the title.
                    SearchResultActivity.lunch(SearchActivity.this, SearchResultActivity.METHOD_ALL, keyWord, null);
                }
                // Returning false leaves the editor action unconsumed, so default handling
                // continues.
                return false;
            }
        });

        flowHot = (TagFlowLayout) findViewById(R.id.search_flow_hot);
        flowRecommend = (TagFlowLayout) findViewById(R.id.search_flow_recommend);
        brandListView = (MyListView) findViewById(R.id.search_brand_list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's type picks the destination, and its content field supplies the argument: a URL
        // for type 0, a decimal integer id for types 1, 2, 3 and 4 (parsed with Integer.parseInt),
        // and a raw string for types 8 and 9. Any other type does nothing.
        int type = brands.get(position).getType();
        switch (type) {
            case 0:
                // 可以跳转到外部浏览器。
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The content is parsed as a URI and sent with ACTION_VIEW, so the system picks
                // the app that opens it.
                intent.setData(Uri.parse(brands.get(position).getContent()));
                startActivity(intent);
                break;
            case 3:
                WineDetailActivity.lunch(this, Integer.parseInt(brands.get(position).getContent()));
                break;
            case 4:
                ActiveDetailActivity.lunch(this, Integer.parseInt(brands.get(position).getContent()));
                break;
            case 1:
            case 2:
                // Types 1 and 2 share the article screen, which also receives the type and the
                // row's image.
                ArticleDetailActivity.lunch(this, brands.get(position).getType(), Integer.parseInt(brands.get(position).getContent()), brands.get(position).getImage());
                break;
            case 8:
            case 9:
                // The type is passed as a string here rather than an int.
                BrandDetailActivity.lunch(this, brands.get(position).getContent(), "" + brands.get(position).getType());
                break;
        }
    }
}
