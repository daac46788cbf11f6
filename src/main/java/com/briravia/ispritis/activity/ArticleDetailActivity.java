/*
 * Shows one article fetched from the server by the type and id in the launching intent. It builds
 * the article body as a run of text, image and wine-card views, lists the comments, and lets the
 * user like, collect, share, report and add a comment. onCreate runs initView before initData and
 * setListenner, so every view field and the comment adapter exist before any network reply fills
 * them. The detail reply goes in turn to getArticleInfo, getComments and
 * getMyZanAndCollectionState; the first sets model, which the click handlers check before acting.
 * Like and collect state live in isLike, isCollect and like_num, and flip locally only after the
 * server answers with decodable data.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.CommentListAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.db.UserInfoDBUtils;
import com.briravia.ispritis.model.ArticleModel;
import com.briravia.ispritis.model.CommentModel;
import com.briravia.ispritis.model.UserInfoModel;
import com.briravia.ispritis.myutils.DpPxUtils;
import com.briravia.ispritis.myutils.GlideUtils;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myutils.SharedPreferenceUtil;
import com.briravia.ispritis.myutils.ToastUtil;
import com.briravia.ispritis.myview.MyListView;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so one onClick switches on view id for the buttons
 * registered in initView.
 */
public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView authorHeadImage;
    private TextView nickName;
    private TextView userLevel;
    private TextView time;
    private TextView articleTitle;
    private TextView articlePaper;
    private MyListView commentsListView;
    /**
     * Backed by commentsModels; it is created in initView and refreshed with notifyDataSetChanged
     * after each append to that list.
     */
    CommentListAdapter commentListAdapter;
    private LinearLayout contentBox;
    private ImageView myHeadImg;
    private ImageView zanImg;
    private ImageView shareImg;
    private ImageView collectImg;
    private TextView zanNumText;
    private ImageView vipImg;
    private ImageView myVipImg;
    private TextView noCommentsText;

    /**
     * Seeded by getMyZanAndCollectionState from the server flags and flipped after each successful
     * like or collect request; each value picks the on or off icon.
     */
    private boolean isLike = false;
    private boolean isCollect = false;

    /**
     * Stays null until a detail reply carries an "info" object that parses.
     */
    ArticleModel model;

    /**
     * Read from the "TYPE" extra, defaulting to 0. It is sent with every request, picks the admin
     * label when 1, chooses the image key in getContent and is passed to the adapter, report and
     * author screens.
     */
    int type;
    /**
     * Count shown beside the like icon: copied from the model, then raised or lowered by one on
     * each like toggle.
     */
    int like_num;
    /**
     * The shared list behind commentListAdapter. getComments appends the loaded comments and a
     * posted comment is appended after them; nothing here clears it.
     */
    ArrayList<CommentModel> commentsModels = new ArrayList<>();
    EditText commentEdit;
    /**
     * Shown instead of the comment bar when the user is not logged in; a click on it opens the
     * login screen.
     */
    private RelativeLayout myCommentNotLoginLayout;


    /**
     * Packs type, article id and image URL into extras. The id is not cached in a field; each
     * request reads it back from the intent.
     */
    public static void lunch(Context mContext, int type, int articleId, String IMG) {
        Intent i = new Intent(mContext, ArticleDetailActivity.class);
        i.putExtra("TYPE", type);
        i.putExtra("ID", articleId);
        i.putExtra("IMG", IMG);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks its views up by id.
        setContentView(R.layout.activity_zixun_detail);

        // Read before initView, because the comment adapter built there takes type in its
        // constructor.
        type = getIntent().getIntExtra("TYPE", 0);

        // initView must run first: initData's callbacks and setListenner both use view fields and
        // the adapter that it assigns.
        initView();
        initData();
        setListenner();
    }

    private void setListenner() {
        // Sends a comment when the keyboard's Send action fires. Every path returns false, so the
        // editor's default action handling still runs.
        commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    final String commentText = commentEdit.getText().toString().trim();
                    // The text is trimmed first, so input of only spaces counts as empty and shows
                    // a toast without sending anything.
                    if (TextUtils.isEmpty(commentText)) {
                        ToastUtil.showShortToast(ArticleDetailActivity.this, getString(R.string.zixun_detail_my_comment_text_null));
                        return false;
                    }
                    HashMap<String, String> params = new HashMap<>();
                    // type and id name the article exactly as in initData; pid is fixed at "0" for
                    // comments posted from this box.
                    params.put("type", "" + type);
                    params.put("id", "" + getIntent().getIntExtra("ID", 0));
                    params.put("pid", "0");
                    params.put("content", commentText);
                    MyNetworkRequestHelper.postRequest(ArticleDetailActivity.this, MyConfig.NetWorkRequest.METHOD_ADDARTICLECOMMENT, params, new StringCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            showWaitingDialog();
                        }

                        @Override
                        public void onSuccess(String body, Call call, Response response) {
                            // If the screen is already finishing when the reply comes, the UI
                            // update is skipped.
                            if (!isFinishing()) {
                                hideWaitingDialog();
                                JSONObject json = MyNetworkRequestHelper.decodeData(ArticleDetailActivity.this, body);
                                if (json != null) {
                                    JSONObject data = json.optJSONObject("data");
                                    // The new comment is added at the end of the list. The
                                    // placeholder is hidden and the box cleared only when the
                                    // reply parses, so on failure the typed text stays for another
                                    // try.
                                    CommentModel commentModel = JsonUtils.fromJson(data.toString(), CommentModel.class);
                                    if (commentModel != null) {
                                        commentsModels.add(commentModel);
                                        commentListAdapter.notifyDataSetChanged();
                                        noCommentsText.setVisibility(View.GONE);
                                        commentEdit.setText("");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // On failure the box is left as typed and only the dialog is closed
                            // and the error reported.
                            hideWaitingDialog();
                            MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
                        }
                    });
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from LoginActivity updates the bar without
        // recreating the screen. The flag defaults to false when it was never stored.
        if (SharedPreferenceUtil.getBoolean(this, MyConfig.SPConfigKey.isLogin, false)) {
            myCommentNotLoginLayout.setVisibility(View.GONE);
            // The user's avatar loads only when a head image is stored; the VIP badge shows only
            // when is_vip is exactly 1.
            UserInfoDBUtils userDB = new UserInfoDBUtils(this);
            UserInfoModel userModel = userDB.getUserInfo();
            if (userModel != null) {
                if (userModel.getHead_image() != null)
                    GlideUtils.loadCircleHeadImageView(this, userModel.getHead_image(), myHeadImg);
                myVipImg.setVisibility(userModel.getIs_vip() == 1 ? View.VISIBLE : View.GONE);
            }
        } else {
            myCommentNotLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {

        // One request returns the article info, its comments and this user's like and collect
        // flags together.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "" + type);
        params.put("id", "" + getIntent().getIntExtra("ID", 0));
        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_GETARTICLEDETAILS, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showWaitingDialog();
            }

            @Override
            public void onSuccess(String body, Call call, Response response) {
                if (!isFinishing()) {
                    hideWaitingDialog();
                    JSONObject json = MyNetworkRequestHelper.decodeData(ArticleDetailActivity.this, body);
                    if (json != null) {
                        JSONObject data = json.optJSONObject("data");
                        // getArticleInfo sets model. The like, collect, share, author and report
                        // clicks do nothing while model is still null.
                        getArticleInfo(data);
                        getComments(data);
                        getMyZanAndCollectionState(data);

                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                hideWaitingDialog();
                MyNetworkRequestHelper.noticeErro(ArticleDetailActivity.this, e);
                // Without detail data there is nothing to show, so a failed load closes the screen
                // after reporting the error.
                finish();
            }
        });
    }

    private void getMyZanAndCollectionState(JSONObject data) {
        // The locals shadow the fields, hence the this. prefix below. Only an exact 1 counts as
        // set; a missing key gives optInt's 0, which leaves the icon off.
        int isLike = data.optInt("is_like");
        int isCollect = data.optInt("is_collection");
        this.isLike = isLike == 1;
        this.isCollect = isCollect == 1;
        zanImg.setImageResource(isLike == 1 ? R.mipmap.icon_zan_on : R.mipmap.icon_zan_off);
        collectImg.setImageResource(isCollect == 1 ? R.mipmap.icon_collection_on : R.mipmap.icon_collection_off);
    }

    private void getComments(JSONObject data) {
        // Loaded comments are appended rather than replacing the list. A missing "comment" array
        // or a failed parse leaves the list as it was.
        JSONArray commentObj = data.optJSONArray("comment");
        if (commentObj != null) {
            ArrayList<CommentModel> models = JsonUtils.fromJson(commentObj.toString(), new TypeToken<List<CommentModel>>() {
            }.getType());
            if (models != null) {
                noCommentsText.setVisibility(View.GONE);
                commentsModels.addAll(models);
                commentListAdapter.notifyDataSetChanged();
            }
        }

        // This final check also covers an empty array: for "comment": [] the list parses as empty,
        // the line above hides the placeholder, and this branch shows it again because the size is
        // 0.
        if (commentsModels.size() > 0) {
            noCommentsText.setVisibility(View.GONE);
        } else {
            noCommentsText.setVisibility(View.VISIBLE);
        }
    }

    private void getArticleInfo(JSONObject data) {
        // A missing "info" object or a failed parse changes nothing here, so model stays null and
        // the click actions that need it stay inert.
        JSONObject info = data.optJSONObject("info");
        if (info != null) {
            model = JsonUtils.fromJson(info.toString(), ArticleModel.class);
            if (model != null) {
                if (model.getHead_image() != null)
                    GlideUtils.loadCircleHeadImageView(this, model.getHead_image(), authorHeadImage);
                nickName.setText(model.getNickname());
                // Type 1 shows the admin label; any other type shows the level, so a level of 3
                // reads "LV 3".
                userLevel.setText(type == 1 ? getString(R.string.admin) : "LV " + model.getLevel());
                time.setText(model.getTime());
                articleTitle.setText(model.getTitle());
                articlePaper.setText(model.getPaper());

                // The count is copied into a field so the like handler can step it without
                // touching model.
                like_num = model.getLike_num();
                zanNumText.setText("" + like_num);
                // Only is_vip equal to 1 gets the badge and the orange name; any other value gets
                // the dark grey name.
                if (model.getIs_vip() == 1) {
                    vipImg.setVisibility(View.VISIBLE);
                    nickName.setTextColor(Color.parseColor("#ff6a3c"));
                } else {
                    vipImg.setVisibility(View.GONE);
                    nickName.setTextColor(Color.parseColor("#333333"));
                }
                // The raw content array goes along with the parsed list, because getContent reads
                // image keys from the raw JSON at the same index i.
                getContent(info.optJSONArray("content"), model.getContent());


            }
        }
    }

    /**
     * Builds the article body: type 1 is text, type 2 an image, type 3 a wine card.
     */
    private void getContent(final JSONArray content, final ArrayList<ArticleModel.Content> contentModels) {

        // Views are appended to contentBox in list order. A null or empty list adds nothing, and
        // an item whose type is not 1, 2 or 3 adds no view.
        if (contentModels != null && contentModels.size() > 0) {
            for (int i = 0; i < contentModels.size(); i++) {
                String imgUrl;
                switch (contentModels.get(i).getType()) {
                    case 1:
                        TextView text = new TextView(this);
                        text.setTextColor(Color.parseColor("#666666"));
                        text.setTextSize(14);
                        text.setLineSpacing(0, 1.5f);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Margins are given in dp and turned into pixels for this screen's
                        // density.
                        layoutParams.topMargin = DpPxUtils.Dp2Px(this, 12);
                        layoutParams.leftMargin = DpPxUtils.Dp2Px(this, 13);
                        layoutParams.rightMargin = DpPxUtils.Dp2Px(this, 13);
                        text.setLayoutParams(layoutParams);
                        text.setText(contentModels.get(i).getContent());
                        contentBox.addView(text);
                        break;
                    case 2:
                        ImageView img = new ImageView(this);
                        LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        imgLayoutParams.topMargin = DpPxUtils.Dp2Px(this, 12);
                        // The image URL key depends on the article type: "image" for type 1,
                        // "content" otherwise.
                        if (content != null) {
                            if (type == 1) {
                                imgUrl = content.optJSONObject(i).optString("image");
                            } else {
                                imgUrl = content.optJSONObject(i).optString("content");
                            }
                            // The height is set only with a non-empty URL and a non-zero stored
                            // width, which also keeps the division below from dividing by zero.
                            // Otherwise the empty ImageView is still added with default params.
                            if (!TextUtils.isEmpty(imgUrl) && contentModels.get(i).getImage_width() != 0) {
                                // scale the image height to the screen width, keeping its aspect ratio
                                int width = getWindowManager().getDefaultDisplay().getWidth();
                                // The multiplication comes before the integer division to keep
                                // precision. For example, a screen width of 1080 and an image of
                                // 800 by 600 gives 1080 * 600 / 800 = 810 pixels.
                                int height = (width * contentModels.get(i).getImage_height()) / contentModels.get(i).getImage_width();
                                imgLayoutParams.height = height;
                                img.setLayoutParams(imgLayoutParams);
                                GlideUtils.loadImage(this, imgUrl, img);
                            }
                        }
                        contentBox.addView(img);
                        break;
                    case 3:
                        // It is inflated with a null parent, so the root's XML layout params are
                        // dropped. wineLayoutParams below replaces them.
                        View wineView = getLayoutInflater().inflate(R.layout.item_wine_list, null);
                        wineView.setBackgroundColor(Color.parseColor("#f2f2f2"));
                        ImageView wineImg = (ImageView) wineView.findViewById(R.id.item_wine_list_image);
                        TextView wineTitle = (TextView) wineView.findViewById(R.id.item_wine_list_title);
                        TextView winePlace = (TextView) wineView.findViewById(R.id.item_wine_list_place);
                        TextView wineVol = (TextView) wineView.findViewById(R.id.item_wine_list_dushu);
                        if (content != null) {
                            // Only the first URL of the item's "image" array is loaded into the
                            // card; an absent or empty array leaves the image unset.
                            JSONArray imgUrlArray = content.optJSONObject(i).optJSONArray("image");
                            if (imgUrlArray != null && imgUrlArray.length() > 0) {
                                Log.d("Image", imgUrlArray.optString(0));
                                GlideUtils.loadImage(this, imgUrlArray.optString(0), wineImg);
                            }
                        }
                        wineTitle.setText(contentModels.get(i).getTitle());
                        // Country and volume are shown after their label strings, each joined
                        // straight on with no added separator.
                        winePlace.setText(getString(R.string.wine_detail_country) + contentModels.get(i).getCountry());
                        wineVol.setText(getString(R.string.wine_detail_vol) + contentModels.get(i).getVol());
                        LinearLayout.LayoutParams wineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        wineLayoutParams.topMargin = DpPxUtils.Dp2Px(this, 12);
                        wineLayoutParams.leftMargin = DpPxUtils.Dp2Px(this, 9);
                        wineLayoutParams.rightMargin = DpPxUtils.Dp2Px(this, 9);
                        wineView.setLayoutParams(wineLayoutParams);
                        // The anonymous listener needs an effectively final copy of the loop
                        // index; a click opens the wine detail screen for that item's id.
                        final int finalI = i;
                        wineView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WineDetailActivity.lunch(ArticleDetailActivity.this, contentModels.get(finalI).getId());
                            }
                        });
                        contentBox.addView(wineView);
                        break;
                }
            }
        }
    }

    private void initView() {
        // Title bar helpers come from BaseActivity; the right-hand text opens the report screen.
        setTitleContent(getString(R.string.page_detail));
        showTitleBackButton();
        setTitleRightText(getString(R.string.title_report), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model == null) return;
                // The report screen receives the article id as a string together with the current
                // type.
                JubaoActivity.lunch(ArticleDetailActivity.this, type, String.valueOf(model.getId()));
            }
        });
        authorHeadImage = (ImageView) findViewById(R.id.zixun_detail_head_image);
        nickName = (TextView) findViewById(R.id.zixun_detail_nickname);
        userLevel = (TextView) findViewById(R.id.zixun_detail_user_level);
        time = (TextView) findViewById(R.id.zixun_detail_time);
        articleTitle = (TextView) findViewById(R.id.zixun_detail_article_title);
        articlePaper = (TextView) findViewById(R.id.zixun_detail_article_paper);
        commentsListView = (MyListView) findViewById(R.id.zixun_detail_comments_list);
        contentBox = (LinearLayout) findViewById(R.id.zixun_detail_content_box);

        myHeadImg = (ImageView) findViewById(R.id.zixun_detail_my_head_img);
        vipImg = (ImageView) findViewById(R.id.zixun_detail_is_vip);
        myVipImg = (ImageView) findViewById(R.id.zixun_detail_my_is_vip);
        zanNumText = (TextView) findViewById(R.id.zixun_detail_my_comment_zan_number);
        zanImg = (ImageView) findViewById(R.id.zixun_detail_my_comment_zan);
        shareImg = (ImageView) findViewById(R.id.zixun_detail_my_comment_share);
        collectImg = (ImageView) findViewById(R.id.zixun_detail_my_comment_collect);
        noCommentsText = (TextView) findViewById(R.id.zixun_detail_comments_list_no_data);
        myCommentNotLoginLayout = (RelativeLayout) findViewById(R.id.zixun_detail_my_comment_not_login_layout);

        // Four views and the author block share this activity as listener; onClick tells them
        // apart by id.
        zanImg.setOnClickListener(this);
        collectImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        myCommentNotLoginLayout.setOnClickListener(this);
        findViewById(R.id.auther_info).setOnClickListener(this);
        commentEdit = (EditText) findViewById(R.id.zixun_detail_my_comment_edit);
        // The adapter holds a reference to commentsModels, so later appends show up once
        // notifyDataSetChanged is called.
        commentListAdapter = new CommentListAdapter(this, commentsModels, true, type);
        commentsListView.setAdapter(commentListAdapter);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auther_info:
                if (model != null) {
                    UserHomePageActivity.lunch(this, model.getCustomer_id(), type);
                }
                break;
            case R.id.zixun_detail_my_comment_zan:
                // The request carries no wanted state, only id and type; on any decodable reply
                // the client flips isLike and moves the count.
                if (model != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", "" + model.getId());
                    params.put("type", "" + type);
                    MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_DIANZANARTICLE, params, new StringCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            showWaitingDialog();
                        }

                        @Override
                        public void onSuccess(String body, Call call, Response response) {
                            if (!isFinishing()) {
                                hideWaitingDialog();
                                JSONObject json = MyNetworkRequestHelper.decodeData(ArticleDetailActivity.this, body);
                                if (json != null) {
                                    // The pre-increment and pre-decrement change the field first,
                                    // so the shown number always equals like_num. Starting at 5
                                    // and not liked, one success shows 6, and a second shows 5
                                    // again.
                                    isLike = !isLike;
                                    zanImg.setImageResource(isLike ? R.mipmap.icon_zan_on : R.mipmap.icon_zan_off);
                                    if (isLike) {
                                        zanNumText.setText("" + ++like_num);
                                    } else {
                                        zanNumText.setText("" + --like_num);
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
                break;
            case R.id.zixun_detail_my_comment_share:
                if (model != null) {
                    // The share uses the article paper as text, with its image, title and share
                    // URL, offers five platforms and reports back through uMShareListener.
                    String shareText = model.getPaper();
                    new ShareAction(ArticleDetailActivity.this).withMedia(new UMImage(this, model.getImage())).withText(shareText).withTitle(model.getTitle()).withTargetUrl(model.getShare_url())
                            .setDisplayList(SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN_FAVORITE).setCallback(uMShareListener).open();
                }
                break;
            case R.id.zixun_detail_my_comment_collect:
                // Follows the like request's pattern of a single endpoint with a local flip on
                // success, but there is no count to update.
                if (model != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", "" + model.getId());
                    params.put("type", "" + type);
                    MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_COLLECTARTICLE, params, new StringCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            showWaitingDialog();
                        }

                        @Override
                        public void onSuccess(String body, Call call, Response response) {
                            if (!isFinishing()) {
                                hideWaitingDialog();
                                JSONObject json = MyNetworkRequestHelper.decodeData(ArticleDetailActivity.this, body);
                                if (json != null) {
                                    isCollect = !isCollect;
                                    collectImg.setImageResource(isCollect ? R.mipmap.icon_collection_on : R.mipmap.icon_collection_off);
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
                break;
            case R.id.zixun_detail_my_comment_not_login_layout:
                // A tap on the not-logged-in bar opens login; onResume then updates the bar when
                // the user comes back.
                LoginActivity.lunch(this);
                break;
        }
    }

    /**
     * 分享回调
     */
    UMShareListener uMShareListener = new UMShareListener() {
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.showShortToast(getApplicationContext(), getString(R.string.share_success));
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The toast text is the throwable's own message.
            ToastUtil.showShortToast(getApplicationContext(), t.getMessage());
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showShortToast(getApplicationContext(), getString(R.string.share_cancel));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to UMShareAPI so the share library gets the results of the
        // platform screens it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
