/*
 * Shows search results in one of two layouts, chosen by the METHOD extra. METHOD_DOWN uses a
 * single pull-to-refresh list of wines loaded ten at a time. METHOD_UP and METHOD_ALL use two
 * tabbed SearchResultFragment pages, wines and articles, each given the id or keyword, a style and
 * the method. onCreate reads the extras and picks the layout, then initView and initData run.
 * Refresh resets pageIndex to 1 and replaces the list, while load-more advances pageIndex and
 * appends.
 */
package com.briravia.ispritis.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.gxz.PagerSlidingTabStrip;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.MyFragmentViewPagerAdapter;
import com.briravia.ispritis.adapter.WineListAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.fragment.SearchResultFragment;
import com.briravia.ispritis.model.WineModel;
import com.briravia.ispritis.myutils.DpPxUtils;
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
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：搜索结果
 */
public class SearchResultActivity extends BaseActivity implements SpringView.OnFreshListener {
    /**
     * Method codes sent by callers through lunch and forwarded to the fragments; any other value
     * sends onCreate to its default branch.
     */
    public static final int METHOD_UP = 3;
    public static final int METHOD_DOWN = 4;
    public static final int METHOD_ALL = 5;

    /**
     * Tells each SearchResultFragment whether it lists wines or articles.
     */
    public static final int STYLE_WINELIST = 1;
    public static final int STYLE_ZINXUNLIST = 2;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private SpringView springView;
    private ListView listView;

    ArrayList<String> tabs;
    ArrayList<Fragment> fragments;
    MyFragmentViewPagerAdapter adapter;
    /**
     * Backs wineListAdapter and is only filled in the METHOD_DOWN layout.
     */
    private ArrayList<WineModel> wineList = new ArrayList<>();

    int method;
    /**
     * Holds the tag id for METHOD_UP and METHOD_DOWN, or the typed keyword for METHOD_ALL.
     */
    String idOrkeyWords;
    String title;
    private WineListAdapter wineListAdapter;

    /**
     * pageIndex is one-based and sent as page. pageSize is sent as limit and also used to detect
     * the last page.
     */
    int pageIndex = 1;
    int pageSize = 10;

    public static void lunch(Activity activity, int method, String idOrKeywords, String title) {
        Intent i = new Intent(activity, SearchResultActivity.class);
        i.putExtra("METHOD", method);
        i.putExtra("IDORKEYWORDS", idOrKeywords);
        i.putExtra("TITLE", title);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent fromIntent = getIntent();
        // A missing METHOD extra reads as 0, which falls into the default branch below.
        method = fromIntent.getIntExtra("METHOD", 0);
        idOrkeyWords = fromIntent.getStringExtra("IDORKEYWORDS");
        title = fromIntent.getStringExtra("TITLE");
        int layOutId = 0;
        // METHOD_DOWN gets the list layout, while METHOD_UP and METHOD_ALL share the tabbed
        // layout.
        switch (method) {
            case METHOD_DOWN:
                layOutId = R.layout.xlist_layout;
                break;
            case METHOD_ALL:
            case METHOD_UP:
                layOutId = R.layout.fragment_home_03;
                break;
            default:
                finish();
                break;
        }
        setContentView(layOutId);
        // initView looks up all four views whatever the layout; views absent from the chosen
        // layout come back null from findViewById, and initData only touches the ones that belong
        // to the current method.
        initView();
        initData();
    }

    private void initData() {
        switch (method) {
            case METHOD_DOWN:
                findViewById(R.id.title).setVisibility(View.VISIBLE);
                // Sets up the pull-to-refresh container with a header and footer; this activity
                // receives its refresh and load-more events.
                springView.setType(SpringView.Type.FOLLOW);
                springView.setHeader(new AliHeader(this, R.mipmap.s_logo, false));
                springView.setFooter(new AliFooter(this, false));
                listView.setDividerHeight(DpPxUtils.Dp2Px(this, 1));
                springView.setListener(this);

                wineListAdapter = new WineListAdapter(this, wineList);
                listView.setAdapter(wineListAdapter);
                // The first load shows the waiting dialog and replaces the list, since it is not a
                // load-more.
                getWineList(true, false);
                break;
            case METHOD_UP:
            case METHOD_ALL:
                fragments = new ArrayList<>();
                tabs = new ArrayList<>();
                tabs.add(getString(R.string.seach_result_title_wine));
                tabs.add(getString(R.string.seach_result_title_article));
                SearchResultFragment fragment1 = new SearchResultFragment();
                // Both fragments get the same id or keyword and method and differ only in style.
                fragment1.setIdAndStyle(idOrkeyWords, STYLE_WINELIST, method);
                SearchResultFragment fragment2 = new SearchResultFragment();
                fragment2.setIdAndStyle(idOrkeyWords, STYLE_ZINXUNLIST, method);

                fragments.add(fragment1);
                fragments.add(fragment2);

                adapter = new MyFragmentViewPagerAdapter(getSupportFragmentManager(), tabs, fragments);
                viewPager.setAdapter(adapter);
                // The tab strip is attached after the pager has its adapter, so it has pages to
                // show.
                tabStrip.setViewPager(viewPager);
                break;
        }

        showTitleBackButton();
        // Tag searches show the tag title passed in. A keyword search shows the keyword, because
        // SearchActivity passes a null title for METHOD_ALL.
        switch (method) {
            case METHOD_UP:
            setTitleContent(title);
            break;
            case METHOD_DOWN:
                setTitleContent(title);
                break;
            case METHOD_ALL:
                setTitleContent(idOrkeyWords);
                break;
        }
    }



    /**
     * 获取酒款列表
     */
    private void getWineList(final boolean isShowWaitingDialog, final boolean isLoadMore) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + pageIndex);
        params.put("limit", "" + pageSize);
        // For this request the field holds the recommended tag's id.
        params.put("id", idOrkeyWords);

        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_SEARCHDOWNTAG, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // Only the first load shows the dialog; refresh and load-more rely on the spring
                // view's own indicator.
                if (isShowWaitingDialog)
                    showWaitingDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (isFinishing())
                    return;
                hideWaitingDialog();
                // Ends the header or footer animation on every success, even when nothing is
                // parsed.
                springView.onFinishFreshAndLoad();
                JSONObject json = MyNetworkRequestHelper.decodeData(SearchResultActivity.this, s);
                if (json != null) {
                    JSONArray data = json.optJSONArray("data");
                    if (data != null) {
                        ArrayList<WineModel> list = JsonUtils.fromJson(data.toString(),new TypeToken<List<WineModel>>() {
                        }.getType());
                        if (list != null) {
                            // A refresh replaces the current rows, and a load-more appends to
                            // them.
                            if (!isLoadMore) {
                                wineList.clear();
                            }
                            // Example: with pageSize 10, a page of 7 rows means this is the last
                            // page, so Give.TOP leaves only pull-to-refresh. A full page of 10
                            // sets BOTH, so loading more stays possible.
                            if (list.size() < pageSize) {
                                springView.setGive(SpringView.Give.TOP);
                            } else {
                                springView.setGive(SpringView.Give.BOTH);
                            }
                            wineList.addAll(list);
                            wineListAdapter.notifyDataSetChanged();
                        } else {
                            // When the data cannot be parsed into a list, load-more is disabled
                            // and a no-more-data toast is shown.
                            springView.setGive(SpringView.Give.TOP);
                            ToastUtil.showLongToast(getApplicationContext(), "没有更多数据...");
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                hideWaitingDialog();
                springView.onFinishFreshAndLoad();
                // A failed load-more puts the page back, so the next pull asks for it again.
                if (isLoadMore) {
                    pageIndex--;
                }
                MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
            }
        });
    }

    private void initView() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.jiuyou_tab);
        viewPager = (ViewPager) findViewById(R.id.jiuyou_viewpager);
        listView = (ListView) findViewById(R.id.list_view);
        springView = (SpringView) findViewById(R.id.spring_view);
    }

    @Override
    public void onRefresh() {
        // Starting again from page 1; the callback clears the list because isLoadMore is false.
        pageIndex = 1;
        getWineList(false, false);
    }

    @Override
    public void onLoadmore() {
        // The page is advanced before the request; for example, going from 1 to 2 and then failing
        // makes onError set it back to 1.
        pageIndex++;
        getWineList(false, true);
    }
}
