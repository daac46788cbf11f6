/*
 * Shows a paged list of wines for one brand passed in the launch intent, narrowed by two drop-down
 * category tabs and a separate "more" filter screen. Startup reads the brand and sends the
 * category request and the first list request side by side. The category reply fills top1Model,
 * top2Model and topMoreList and labels the tabs. Each filter path writes one of the three
 * JSONArray filter fields, sets pageIndex to 1 and isLoadMore to false, then reloads; pull-down
 * refresh and pull-up load-more change only the paging fields. All three filter arrays go with
 * each list request, so a filter stays in force until it is replaced.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.PopupWineClassifyListAdapter;
import com.briravia.ispritis.adapter.PopupWineClassifyZimuListAdapter;
import com.briravia.ispritis.adapter.WineListAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.WineBrandModel;
import com.briravia.ispritis.model.WineClassifyModel;
import com.briravia.ispritis.model.WineModel;
import com.briravia.ispritis.myutils.DpPxUtils;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myview.WineListTopBar;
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
 * 带有topbar的酒列表页
 */
public class WineListWithTopBarActivity extends BaseActivity implements SpringView.OnFreshListener, WineListTopBar.OnMyTopBarClickListener {
    SpringView springView;
    ListView listView;
    WineListTopBar topBar;


    //分页数据
    int pageSize = 10;
    /**
     * One-based page number sent as "page"; onRefresh and each filter change set it back to 1, and
     * onLoadmore moves it forward before the request.
     */
    int pageIndex = 1;

    //筛选条件参数
    JSONArray more_json = new JSONArray();
    /**
     * Once setJson writes them, top1_json and top2_json each hold one {aid, acid} object, while
     * more_json holds one object per "more" category that has a selected child.
     */
    JSONArray top1_json = new JSONArray();
    JSONArray top2_json = new JSONArray();

    WineListAdapter wineListAdapter;  //酒列表适配器
    ArrayList<WineModel> wineList = new ArrayList<>();
    /**
     * Stays null if the intent carried no brand, and then initData sends no request at all.
     */
    WineBrandModel model;          //当前品牌实体
    WineClassifyModel top1Model;   //分类信息实体
    WineClassifyModel top2Model;   //分类信息实体
    /**
     * Stays null when the category reply has no non-empty "more" array; onActivityResult replaces
     * it with the list the more screen sends back.
     */
    ArrayList<WineClassifyModel> topMoreList;//分类信息实体

    /**
     * A new window is built on every tab click, and any window still showing is dismissed first.
     */
    PopupWindow mPopupWindow;

    boolean isLoadMore = false;  //是否是加载更多操作
    /**
     * One value serves both tabs: the name last picked in a letterless popup is handed to the left
     * adapter of whichever tab opens next.
     */
    String popChoosedName;//pop选过的品牌名称
    String popZimuChoosedName;//点过的字母名称

    /**
     * Puts the brand in the intent as a Serializable extra under "BRAND_MODEL", the key that
     * initData reads back.
     */
    public static void lunch(Context mContext, WineBrandModel model) {
        Intent i = new Intent(mContext, WineListWithTopBarActivity.class);
        i.putExtra("BRAND_MODEL", model);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wine_list_with_topbar);
        // initView has to run first, because the network callbacks started by initData use
        // springView, topBar and wineListAdapter.
        initView();
        initData();
    }

    private void initData() {
        this.model = (WineBrandModel) getIntent().getSerializableExtra("BRAND_MODEL");
        if (this.model != null) {
            setTitleContent(model.getName());
            getData();
        }
    }

    /**
     * 获取初始化数据
     */
    private void getData() {
        // The two requests are not chained, so the first list can arrive before the categories do,
        // sent with all three filter arrays still empty.
        getWinetClassify();

        getWineList(true);
    }

    /**
     * 获取酒数据
     *
     * @param isShowWaitingDialog 是否显示等待框
     */
    private void getWineList(final boolean isShowWaitingDialog) {
        HashMap<String, Object> params = new HashMap<>();
        // Numbers go as strings, but the filters go as JSONArray objects, which is why this map
        // holds Object values and is sent through postRequestO.
        params.put("id", "" + model.getId());
        params.put("page", "" + pageIndex);
        params.put("limit", "" + pageSize);
        params.put("more_json", more_json);   //筛选条件，json格式传输
        params.put("top1_json", top1_json);
        params.put("top2_json", top2_json);


        MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_GETWINELIST, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (isShowWaitingDialog) {
                    showWaitingDialog();
                }
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Skips all UI work if the screen is already closing, for example after a failed
                // category request has called finish.
                if (WineListWithTopBarActivity.this.isFinishing()) return;
                hideWaitingDialog();
                springView.onFinishFreshAndLoad();
                JSONObject json = MyNetworkRequestHelper.decodeData(getApplicationContext(), s);
                if (json != null) {
                    JSONArray data = json.optJSONArray("data");
                    if (data != null) {
                        ArrayList<WineModel> models = JsonUtils.fromJson(data.toString(), new TypeToken<List<WineModel>>() {
                        }.getType());
                        if (models != null) {
                            // A full page suggests more rows may follow, so pull-up stays on: with
                            // pageSize 10, 10 rows give BOTH, while 7 rows leave only pull-down.
                            if (models.size() >= pageSize) {
                                springView.setGive(SpringView.Give.BOTH);
                            } else {
                                springView.setGive(SpringView.Give.TOP);
                            }
                            // Rows are replaced only when isLoadMore is false; refresh and every
                            // filter change clear it.
                            if (!isLoadMore) {   //如果不是加载更多,那就先清空数据
                                wineList.clear();
                            }
                            wineList.addAll(models);
                            wineListAdapter.notifyDataSetChanged();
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

    private void getWinetClassify() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + model.getId());

        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_GETCLASSIFY, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONObject json = MyNetworkRequestHelper.decodeData(WineListWithTopBarActivity.this, s);
                if (json != null) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        //分类条件信息解析
                        top1Model = WineClassifyModel.jsonToModel(data.optJSONObject("top1"));
                        top2Model = WineClassifyModel.jsonToModel(data.optJSONObject("top2"));
                        JSONArray array = data.optJSONArray("more");
                        if (array != null && array.length() > 0) {
                            //最后一个更多是非必须的字段
                            topMoreList = WineClassifyModel.jsonArray2ModelList(array);
                        }

                        // The tabs start out showing the category names; setTopBarName goes back
                        // to these names when "全部" is picked.
                        topBar.setTop1Text(top1Model.getName());
                        topBar.setTop2Text(top2Model.getName());
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);

                // Without categories the tabs have nothing to filter by, so a failed request
                // closes the whole screen.
                WineListWithTopBarActivity.this.finish();//获取分类信息失败，销毁当前页面
            }
        });
    }

    private void initView() {
        showTitleBackButton();

        springView = (SpringView) findViewById(R.id.spring_view);
        listView = (ListView) findViewById(R.id.list_view);
        topBar = (WineListTopBar) findViewById(R.id.wine_list_with_top_bar_topbar);

        topBar.setOnMyTopBarClickListener(this);

        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new AliHeader(this, R.mipmap.s_logo, false));
        springView.setFooter(new AliFooter(this, false));
        springView.setListener(this);
        listView.setDividerHeight(DpPxUtils.Dp2Px(this, 1));

        wineListAdapter = new WineListAdapter(this, wineList);
        listView.setAdapter(wineListAdapter);
    }


    @Override
    public void onRefresh() {
        // Pull-down starts again from page 1 with the current filters and no waiting dialog;
        // because isLoadMore is false, the reply replaces the rows.
        pageIndex = 1;
        isLoadMore = false;
        getWineList(false);
    }

    @Override
    public void onLoadmore() {
        // The page moves forward before the request; if the request fails, onError moves it back.
        pageIndex++;
        isLoadMore = true;
        getWineList(false);

    }

    /**
     * 点击topbar,弹出pop框
     *
     * @param wineClassifyModel 一个分类的实体信息
     * @param top               1, 2 （显示哪一个分类）
     */
    private void showPopupWindow(final WineClassifyModel wineClassifyModel, final int top) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

        View contentView = getLayoutInflater().inflate(R.layout.popup_wine_list_topbar, null);

        final ListView left = (ListView) contentView.findViewById(R.id.popup_wine_list_topbar_left);
        final ListView right = (ListView) contentView.findViewById(R.id.popup_wine_list_topbar_right);


        final ArrayList<WineClassifyModel.OChild> oChildrenList = wineClassifyModel.getoChildren(); //左边pop的list
        final ArrayList<WineClassifyModel.Child> childrenList = new ArrayList<>(); //右边zimu的

        final PopupWineClassifyListAdapter classifyListAdapter;
        // With letters, the popup has two columns: the left one lists letter groups and the right
        // one lists the children of the chosen group, and only a click on the right applies a
        // filter. Without letters, a click on the left applies it at once.
        if (wineClassifyModel.isHasZimu()) {
            //有字母，右边显示
            right.setVisibility(View.VISIBLE);

            classifyListAdapter = new PopupWineClassifyListAdapter(this, oChildrenList, true, popChoosedName);
            final PopupWineClassifyZimuListAdapter classifyZimuListAdapter = new PopupWineClassifyZimuListAdapter(this, childrenList, popZimuChoosedName);
            left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A left click here only changes which group's children fill the right column;
                    // it sends no request.
                    classifyListAdapter.refreshChoosedItem(oChildrenList.get(position).getZimu());  //选中item
                    childrenList.clear();
                    childrenList.addAll(oChildrenList.get(position).getChildren());
                    classifyZimuListAdapter.notifyDataSetChanged();
                }
            });
            classifyZimuListAdapter.setOnZimuItemClickListener(new PopupWineClassifyZimuListAdapter.OnZimuItemClickListener() {
                @Override
                public void onZimuItemClicked(WineClassifyModel.Child child) {
                    // Applying a pick sets the tab label, replaces that tab's filter array, goes
                    // back to page 1 and reloads with the waiting dialog.
                    popZimuChoosedName = child.getName();
                    mPopupWindow.dismiss();
                    setTopBarName(top, child.getName());
                    setJson(top, wineClassifyModel.getAid(), child.getAcid());
                    pageIndex = 1;
                    isLoadMore = false;
                    getWineList(true);
                }
            });
            // The right column opens showing the first group's children, so this needs
            // oChildrenList to hold at least one group.
            childrenList.addAll(oChildrenList.get(0).getChildren());

            right.setAdapter(classifyZimuListAdapter);

        } else {
            //无字母，右边隐藏
            right.setVisibility(View.GONE);
            classifyListAdapter = new PopupWineClassifyListAdapter(this, oChildrenList, false, popChoosedName);
            left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popChoosedName = oChildrenList.get(position).getName();
                    mPopupWindow.dismiss();
                    setTopBarName(top, popChoosedName);
                    setJson(top, wineClassifyModel.getAid(), oChildrenList.get(position).getAcid());
                    pageIndex = 1;
                    isLoadMore = false;
                    getWineList(true);
                }
            });
        }

        left.setAdapter(classifyListAdapter);


        // Full width and 200dp tall; the last argument makes the window focusable, so it takes
        // touches away from the list behind it.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DpPxUtils.Dp2Px(this, 200), true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // 设置背景
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from a pick, an outside touch or a new tab
                // click, so topBar.reset is called each time.
                topBar.reset();
            }
        });


        mPopupWindow.showAsDropDown(topBar);
    }

    /**
     * 设置topBar文本
     *
     * @param top  哪个位置
     * @param text 内容
     */
    private void setTopBarName(int top, String text) {
        // Picking "全部" shows the category's own name instead; for example, "全部" on tab 1 shows
        // top1Model's name. Any top other than 1 is treated as tab 2.
        if (top == 1) {
            topBar.setTop1Text("全部".equals(text) ? top1Model.getName() : text);
        } else {
            topBar.setTop2Text("全部".equals(text) ? top2Model.getName() : text);
        }
    }

    /**
     * 处理json
     *
     * @param top  哪个位置
     * @param aid  分类id
     * @param acid 选中项id
     */
    private void setJson(int top, String aid, String acid) {
        // For example, setJson(2, "5", "12") sets top2_json to [{"aid":"5","acid":"12"}], dropping
        // any earlier tab-2 filter and leaving top1_json as it was.
        HashMap<String, String> param = new HashMap<>();
        param.put("aid", aid);
        param.put("acid", acid);
        JSONObject object = new JSONObject(param);

        JSONArray array = new JSONArray();
        array.put(object);
        if (top == 1) {
            top1_json = array;
        } else {
            top2_json = array;
        }
    }

    @Override
    public void onTopBarClicked(int whitch) {
        // The value 3 means the "more" button; any other value is treated as a category tab, with
        // 1 meaning tab 1 and anything else meaning tab 2.
        if (whitch == 3) {
            //弹出一个页面
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            // topMoreList is null until getWinetClassify has answered with a "more" array.
            if (topMoreList == null) return;
            // The selections come back in onActivityResult as a "MODELLIST" extra holding the same
            // model type.
            WineClassifyMoreActivity.lunch(this, topMoreList);
        } else {
            // The tab's categories are null until getWinetClassify has answered.
            if ((whitch == 1 ? top1Model : top2Model) == null) return;
            showPopupWindow(whitch == 1 ? top1Model : top2Model, whitch);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result that carries data is used, whatever its request or result code; a result
        // without data leaves all filters as they were.
        if (data != null) {
            // more_json is rebuilt from nothing, with one {acid, aid} object for each category
            // whose selected child acid is not empty. Categories with no selection are left out,
            // which clears their filter.
            more_json = new JSONArray();
            topMoreList = data.getParcelableArrayListExtra("MODELLIST");
            for (WineClassifyModel model : topMoreList) {
                if (!TextUtils.isEmpty(model.getSelectedChildAcid())) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("acid", model.getSelectedChildAcid());
                    param.put("aid", model.getAid());
                    JSONObject object = new JSONObject(param);
                    more_json.put(object);
                }
            }
            // Like a popup pick, the new filters restart paging at page 1 and replace the rows
            // when the reply arrives.
            pageIndex = 1;
            isLoadMore = false;
            getWineList(true);
        }
    }
}
