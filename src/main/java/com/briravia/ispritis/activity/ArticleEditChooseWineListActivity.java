/*
 * Shows a paged, searchable list of wines fetched from the server and hands the row the user taps
 * back to the activity that started it. onCreate wraps the wineModels list in the adapter and
 * makes the first request. getWineList posts the keyword, page and limit, and its success callback
 * either replaces or extends that list. Pull-to-refresh, load-more and the title search box each
 * set pageIndex before calling getWineList, and a failed load-more steps it back. Callers start
 * the screen through lunch for a result and read the "WineModel" extra.
 */
package com.briravia.ispritis.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
* [选择文章关联的酒信息]
*/
public class ArticleEditChooseWineListActivity extends BaseActivity implements SpringView.OnFreshListener,AdapterView.OnItemClickListener {

    SpringView springView;
    ListView listView;
    WineListAdapter adapter;

    /**
     * Null until a search is submitted, and sent as the "keyword" value exactly as it stands.
     */
    String keyWord;

    /**
     * One-based page sent as "page". Refresh and search reset it to 1, and onLoadmore increments
     * it before its request is built.
     */
    int pageIndex = 1;
    int pageSize = 10;

    /**
     * Created before the adapter and only ever cleared or appended to, never reassigned.
     * onItemClick indexes it by list position.
     */
    ArrayList<WineModel> wineModels;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_edit_choose_wine_list);
        wineModels = new ArrayList<>();
        // Built before initView, because initView attaches it to the ListView.
        adapter = new WineListAdapter(this, wineModels,2);

        initView();
        setListener();

        // The first load shows the waiting dialog, so if it fails, onError closes the screen.
        getWineList(true,false);
    }

    /**
     * isShowWaitingDialog decides both whether the dialog appears and whether a failure finishes
     * the activity. isLoadMore decides whether rows are appended or replace the list, and whether
     * pageIndex is rolled back on error.
     */
    private void getWineList(final boolean isShowWaitingDialog, final boolean isLoadMore) {
        HashMap<String,String> params = new HashMap<>();
        params.put("keyword",keyWord);
        params.put("page",""+pageIndex);
        params.put("limit",""+pageSize);

        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_CIRCLESEARCH, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if(isShowWaitingDialog)
                    showWaitingDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Results that arrive after the activity has started finishing are ignored.
                if(!isFinishing()){
                    hideWaitingDialog();
                    // Stops the header and footer animation before parsing, so a response without
                    // usable data still ends the spinner.
                    springView.onFinishFreshAndLoad();
                    JSONObject json = MyNetworkRequestHelper.decodeData(ArticleEditChooseWineListActivity.this,s);
                    if(json != null){
                        JSONObject data = json.optJSONObject("data");
                        if(data != null){
                            JSONArray jsonArray = data.optJSONArray("wine");
                            if(jsonArray != null){
                                ArrayList<WineModel> list = JsonUtils.fromJson(jsonArray.toString(),new TypeToken<List<WineModel>>() {}.getType());
                                if(list != null){
                                    // A refresh or search drops the old rows only once a list has
                                    // parsed, so an unusable response leaves the previous rows on
                                    // screen.
                                    if(!isLoadMore)
                                        wineModels.clear();
                                    // A short page means nothing follows, so only pull-down stays
                                    // enabled. With pageSize 10, 7 rows give TOP and 10 rows give
                                    // BOTH. If the next load-more then returns 0 rows, TOP is set.
                                    if (list.size() < pageSize) {
                                        springView.setGive(SpringView.Give.TOP);
                                    } else {
                                        springView.setGive(SpringView.Give.BOTH);
                                    }
                                    wineModels.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                springView.onFinishFreshAndLoad();
                // Undoes the increment made in onLoadmore, so the next attempt asks for the same
                // page. If page 3 fails, pageIndex goes back to 2 and the retry requests 3 again.
                if(isLoadMore)
                    pageIndex--;
                MyNetworkRequestHelper.noticeErro(getApplicationContext(),e);

                // Both the first load and a search request the dialog, so a failed search also
                // closes the screen. A failed refresh or load-more does not.
                if(isShowWaitingDialog)
                    finish();
            }
        });
    }

    private void setListener() {
        springView.setListener(this);
        listView.setOnItemClickListener(this);
    }

    private void initView() {
        showTitleBackButton();
        showTitleSearch(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    // A search always restarts at page 1 and replaces the list.
                    keyWord = titleSearh.getText().toString().trim();
                    pageIndex = 1;
                    getWineList(true,false);
                }

                // Returning false leaves the editor action unconsumed, so the default IME handling
                // still runs.
                return false;
            }
        });

        springView = (SpringView) findViewById(R.id.spring_view);
        listView = (ListView) findViewById(R.id.list_view);

        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new AliHeader(this, R.mipmap.s_logo, false));//参数为：logo图片资源，是否显示文字
        springView.setFooter(new AliFooter(this, false));
        listView.setAdapter(adapter);

    }


    @Override
    public void onRefresh() {
        pageIndex = 1;
        getWineList(false,false);
    }

    @Override
    public void onLoadmore() {
        pageIndex++;
        getWineList(false,true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent backIntent = new Intent();
        backIntent.putExtra("WineModel",wineModels.get(position));
        // The result code is 1, not RESULT_OK, so the caller must test for 1.
        setResult(1,backIntent);
        finish();
    }

    /**
     * Starts the chooser for a result. The caller's requestCode comes back with the chosen wine.
     */
    public static void lunch(Activity activity,int requestCode){
        Intent i = new Intent(activity,ArticleEditChooseWineListActivity.class);
        activity.startActivityForResult(i,requestCode);
    }
}
