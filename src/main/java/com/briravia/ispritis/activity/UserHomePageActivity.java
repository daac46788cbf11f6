/*
 * Shows a user's profile header and a paged list of that user's articles, fetched with POST
 * requests and shown in a pull-to-refresh SpringView. The launch extras ID and TYPE choose the
 * path. TYPE 3 requests the viewer's own articles, fills the header from the locally stored user
 * info and turns on long-press deletion. Any other TYPE requests articles by customer ID and fills
 * the header from the response's "top" object. Both paths run through getData, which shares
 * pageIndex with the refresh and load-more handlers and passes each parsed page to
 * refreshArticleList, which also decides whether load-more stays on.
 */
package com.briravia.ispritis.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.BlogListAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.db.UserInfoDBUtils;
import com.briravia.ispritis.model.ArticleModel;
import com.briravia.ispritis.model.UserInfoModel;
import com.briravia.ispritis.myutils.GlideUtils;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myview.MyListView;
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
 * des：个人主页
 */
public class UserHomePageActivity extends BaseActivity implements SpringView.OnFreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    SpringView springView;
    MyListView listView;
    ImageView userInfoBg;
    ImageView headImg;
    TextView userLevel;
    TextView userName;
    private ImageView vipImg;

    /**
     * A 1-based page number sent as "page". onRefresh resets it to 1, onLoadmore advances it
     * before requesting, and a failed load-more steps it back.
     */
    int pageIndex = 1;
    /**
     * The page size sent as "limit". A returned page with at least this many items is taken to
     * mean more pages may follow.
     */
    int pageSize = 10;
    /**
     * The backing list held by the adapter. It is only changed in place (clear, addAll, remove),
     * so the adapter keeps seeing the same instance.
     */
    ArrayList<ArticleModel> articles = new ArrayList<>();
    BlogListAdapter adapter;
    int customerID;
    /**
     * The launch mode from the TYPE extra. 3 means the viewer's own articles, 1 shows the admin
     * label instead of a level, and any other value is sent to the server as "type".
     */
    int type;
    /**
     * Kept in a field so the "否" button handler can dismiss the dialog it belongs to.
     */
    AlertDialog deleteArticleDialog;

    /**
     * Starts this screen with the user ID under "ID" and the mode under "TYPE", the keys initData
     * reads back. A missing extra reads as 0.
     */
    public static void lunch(Activity activity, int userID, int type) {
        Intent i = new Intent(activity, UserHomePageActivity.class);
        i.putExtra("ID", userID);
        i.putExtra("TYPE", type);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home_page);
        setTitleContent(getString(R.string.user_home_page_title));
        showTitleBackButton();
        // Views are bound before initData, because initData sets the adapter on listView and
        // starts the first request, whose callbacks use springView.
        initView();
        initData();
    }

    private void initData() {
        Intent fromIntent = getIntent();
        customerID = fromIntent.getIntExtra("ID",0);
        type = fromIntent.getIntExtra("TYPE",0);
        adapter = new BlogListAdapter(this,articles,type);
        listView.setAdapter(adapter);
        // Long-press deletion is offered only in own-article mode.
        if (type==3){
            listView.setOnItemLongClickListener(this);
        }
        // The first load is not a load-more and shows the waiting dialog, so if it fails the
        // screen closes.
        getData(false,true);
    }

    private void showDeleteArticleDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除");
        builder.setMessage("删除这篇文章？");
        // The positive button is labelled "否" (no) and only dismisses. The negative button "是"
        // (yes) sends the delete request.
        builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteArticleDialog.dismiss();
            }
        });
        builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, String> params = new HashMap<>();
                // The article is identified by the id of the item at the long-pressed position,
                // read when "是" is tapped.
                params.put("id", "" + articles.get(position).getId());
                MyNetworkRequestHelper.postRequest(UserHomePageActivity.this, MyConfig.NetWorkRequest.METHOD_DELMYBLOG, params, new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showWaitingDialog();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Skips all UI work if the screen is already closing when the response
                        // arrives.
                        if (isFinishing()){
                            return;
                        }
                        hideWaitingDialog();
                        JSONObject json = MyNetworkRequestHelper.decodeData(UserHomePageActivity.this,s);
                        // A non-null result from decodeData counts as success. Only then is the
                        // row removed locally at the same position, without fetching the page
                        // again.
                        if (json!=null){
                            articles.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        hideWaitingDialog();
                        MyNetworkRequestHelper.noticeErro(getApplicationContext(),e);
                    }
                });
            }
        });
        deleteArticleDialog = builder.create();
        deleteArticleDialog.show();

    }

    /**
     * 分页获取文章列表
     */
    private void getData(final boolean isloadmore, final boolean isShowWaitingDialog){
        // isloadmore decides whether results are appended or replace the list, and whether a
        // failure rolls back pageIndex. isShowWaitingDialog marks the first load, which shows the
        // waiting dialog and finishes the activity if it fails.
        HashMap<String, String> params = new HashMap<>();
        // Own-article mode sends only the paging parameters, and its response carries the articles
        // as a bare "data" array.
        if (type==3){
            params.put("page", String.valueOf(pageIndex));
            params.put("limit", String.valueOf(pageSize));
            MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_GETMYBLOG, params, new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    if (isShowWaitingDialog){
                        showWaitingDialog();
                    }
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    if (isFinishing()){
                        return;
                    }
                    hideWaitingDialog();
                    // Stops the header or footer animation, whichever gesture started this
                    // request.
                    springView.onFinishFreshAndLoad();
                    // In this mode the header comes from the locally stored user record, not from
                    // the response, and it is set again on every successful page.
                    UserInfoDBUtils userDB = new UserInfoDBUtils(UserHomePageActivity.this);
                    UserInfoModel userModel = userDB.getUserInfo();
                    if (userModel!=null){
                        setUserInfo(userModel.getHead_image(),userModel.getNickname(),userModel.getLevel(),userModel.getIs_vip());
                    }
                    JSONObject json = MyNetworkRequestHelper.decodeData(getApplicationContext(), s);
                    if (json != null) {
                        JSONArray data = json.optJSONArray("data");
                        if (data != null) {
                            ArrayList<ArticleModel> list = JsonUtils.fromJson(data.toString(), new TypeToken<List<ArticleModel>>() {
                            }.getType());
                            refreshArticleList(list, isloadmore);
                        }
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    springView.onFinishFreshAndLoad();
                    // Load-more has already advanced pageIndex, so a failure steps it back and the
                    // next pull asks for the same page again.
                    if (isloadmore){
                        pageIndex -= 1;
                    }
                    MyNetworkRequestHelper.noticeErro(getApplicationContext(),e);
                    // Only the initial load shows the dialog. When it fails there is nothing to
                    // display, so the screen closes.
                    if (isShowWaitingDialog){
                        finish();
                    }
                }
            });
        }else {
            // Other modes also send type and customer_id. Their response's "data" is an object
            // holding "top" for the profile and "list" for the articles.
            params.put("page", String.valueOf(pageIndex));
            params.put("limit", String.valueOf(pageSize));
            params.put("type", String.valueOf(type));
            params.put("customer_id", String.valueOf(customerID));

            MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_GETALLBLOG, params, new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    if (isShowWaitingDialog){
                        showWaitingDialog();
                    }
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    if (isFinishing()){
                        return;
                    }
                    hideWaitingDialog();
                    springView.onFinishFreshAndLoad();
                    JSONObject json = MyNetworkRequestHelper.decodeData(UserHomePageActivity.this, s);
                    if (json != null) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            //个人信息
                            JSONObject top = data.optJSONObject("top");
                            if (top != null) {
                                // Missing keys come back from optString and optInt as "" or 0, so
                                // the header is still set. An empty image is skipped by
                                // setUserInfo.
                                setUserInfo(top.optString("image"), top.optString("name"), top.optInt("level"), top.optInt("is_vip"));
                            }
                            //文章列表
                            JSONArray list = data.optJSONArray("list");
                            if (list != null) {
                                ArrayList<ArticleModel> models = JsonUtils.fromJson(list.toString(), new TypeToken<List<ArticleModel>>() {
                                }.getType());
                                refreshArticleList(models,isloadmore);
                            }
                        }
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    springView.onFinishFreshAndLoad();
                    if (isloadmore){
                        pageIndex -= 1;
                    }
                    MyNetworkRequestHelper.noticeErro(getApplicationContext(),e);
                    if (isShowWaitingDialog){
                        finish();
                    }
                }
            });
        }

    }

    /**
     * Replaces the list on a first load or refresh and appends on load-more. A null list leaves
     * everything unchanged. With pageSize 10, a page of 10 keeps load-more on (Give.BOTH), while a
     * page of 7 allows only pull-to-refresh (Give.TOP).
     */
    private void refreshArticleList(ArrayList<ArticleModel> list, boolean isloadmore) {
        if (list!=null){
            if (!isloadmore){
                articles.clear();
            }
            if (list.size()>=pageSize){
                springView.setGive(SpringView.Give.BOTH);
            }else {
                springView.setGive(SpringView.Give.TOP);
            }
            articles.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty image URL leaves both images as they were. is_vip 1 shows the VIP badge and any
     * other value hides it. Mode 1 shows the admin string; otherwise level 5, for example, shows
     * "LV 5".
     */
    private void setUserInfo(String headImage, String nickName, int level, int is_vip) {
        if (!TextUtils.isEmpty(headImage)){
            GlideUtils.loadBlurImageView(this,headImage,userInfoBg);
            GlideUtils.loadCircleHeadImageView(this,headImage,headImg);
        }
        vipImg.setVisibility(is_vip==1? View.VISIBLE:View.GONE);
        userName.setText(nickName);
        if (type==1){
            userLevel.setText(getString(R.string.admin));
        }else {
            userLevel.setText("LV "+level);
        }
    }

    private void initView() {
        userInfoBg = (ImageView) findViewById(R.id.user_home_page_info_bg);
        headImg = (ImageView) findViewById(R.id.user_home_page_info_head_image);
        vipImg = (ImageView) findViewById(R.id.user_home_page_info_vip_img);
        userLevel = (TextView) findViewById(R.id.user_home_page_info_userlevel);
        userName = (TextView) findViewById(R.id.user_home_page_info_username);
        springView = (SpringView) findViewById(R.id.spring_view);
        listView = (MyListView) findViewById(R.id.user_home_page_article_list);

        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new AliHeader(this,R.mipmap.s_logo,false));
        springView.setFooter(new AliFooter(this,false));
        // This activity is the listener for both pull gestures, so onRefresh and onLoadmore below
        // feed getData.
        springView.setListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Refresh returns to page 1 and replaces the list, without the waiting dialog.
        pageIndex = 1;
        getData(false,false);
    }

    @Override
    public void onLoadmore() {
        // Advances the page before requesting; the error path in getData undoes this.
        pageIndex += 1;
        getData(true,false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Own-article mode 3 is passed to the detail screen as 2. Other modes pass through
        // unchanged.
        ArticleDetailActivity.lunch(this,type==3? 2:type,articles.get(position).getId(),articles.get(position).getImage());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showDeleteArticleDialog(position);
        // Returning true consumes the long press, so the same touch does not also fire
        // onItemClick.
        return true;
    }
}
