/*
 * Shows one wine's detail page for the integer id passed under "WineID", loaded by a single POST
 * whose "data" object is split across six parsers that fill the header, introduction, attribute
 * views, comments, recommendations and distillery section. The model field is the state they
 * share: getInfo sets it, and the share button, both action buttons and onActivityResult read it,
 * with the click handlers returning early while it is still null. The "drinked" button opens the
 * comment screen with request code 1, and its result prepends the new comment and disables the
 * button. The collect button posts a collection request and disables itself once the response
 * decodes. Sharing goes through the Umeng ShareAction, whose outcome is reported by toast.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.CommentListAdapter;
import com.briravia.ispritis.adapter.WineListAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.CommentModel;
import com.briravia.ispritis.model.DistilleryInfoModel;
import com.briravia.ispritis.model.PaperModel;
import com.briravia.ispritis.model.WineAttributeModel;
import com.briravia.ispritis.model.WineModel;
import com.briravia.ispritis.myutils.GlideUtils;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myutils.ToastUtil;
import com.briravia.ispritis.myview.MyListView;
import com.briravia.ispritis.myview.MyWineAttrView;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 酒详情页面
 */
public class WineDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound by findViewById in initView and filled later by getInfo, so initView has to run before
     * any response arrives.
     */
    TextView wineTitle, wineEngTitle, countryAndType, vol, capacity, priceLevel, wineIntroduceTitle,
            wineIntroduceContent, wantNum, drinkedNum;
    private TextView award;
    ImageView wineImage, countryImage;
    RatingBar priceRating, userRating;
    private Button drinkedButton, collectButton;
    LinearLayout viewContain, distilleryInfoLayout;
    MyListView recommendList, commentList;
    /**
     * Wraps the same commentModels list, so every change to that list must be followed by
     * notifyDataSetChanged for the list view to show it.
     */
    private CommentListAdapter adapter;
    private ArrayList<CommentModel> commentModels = new ArrayList<>();
    /**
     * Null until getInfo parses the "info" object; readers either check for null or only run after
     * it has been set.
     */
    WineModel model;
    /**
     * Passed to every ShareAction this page opens; each outcome shows a short toast, and an error
     * toasts the throwable's own message.
     */
    UMShareListener uMShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtil.showShortToast(getApplicationContext(), getString(R.string.share_success));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtil.showShortToast(getApplicationContext(), throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtil.showShortToast(getApplicationContext(), getString(R.string.share_cancel));
        }
    };
    //酒厂信息
    ImageView distilleryImage;
    TextView distilleryName;
    TextView distilleryLocation;
    TextView distilleryState;//当前状态
    TextView distilleryProductType;//生产类型

    /**
     * The id goes under the key "WineID", which initData reads with a default of 0, so an id of 0
     * loads nothing.
     */
    public static void lunch(Context mContext, int wineID) {
        Intent i = new Intent(mContext, WineDetailActivity.class);
        i.putExtra("WineID", wineID);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wine_detail);
        // Views must be bound before initData, because initData attaches the comment adapter and
        // its callbacks write to these views.
        initView();
        initData();
    }

    private void initData() {
        // The adapter is created before the request so comments parsed later, or added from
        // onActivityResult, have an adapter to notify.
        adapter = new CommentListAdapter(this, commentModels, 0);
        commentList.setAdapter(adapter);
        int wineID = getIntent().getIntExtra("WineID", 0);
        // A missing extra reads as 0, in which case no request is sent and the page keeps its
        // layout defaults.
        if (wineID != 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("id", wineID + "");
            MyNetworkRequestHelper.postRequest(WineDetailActivity.this,
                    MyConfig.NetWorkRequest.METHOD_GETWINEINFO,
                    params, new StringCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            showWaitingDialog();
                        }

                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // Once the activity is finishing, the response is dropped and none of
                            // the views are touched.
                            if (!isFinishing()) {
                                hideWaitingDialog();
                                // When decodeData yields null, or "data" is absent, nothing is
                                // parsed and the page stays empty apart from its defaults.
                                JSONObject json = MyNetworkRequestHelper.decodeData(getApplicationContext(), s);
                                if (json != null) {
                                    JSONObject data = json.optJSONObject("data");
                                    if (data != null) {
                                        // Each parser reads its own key of data and works
                                        // independently; getInfo is the one that also sets model
                                        // for the button and share handlers.
                                        getInfo(data);
                                        getPaper(data);
                                        getAttrs(data);
                                        getCommentList(data);
                                        getRecommendList(data);
                                        getDistilleryInfo(data);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Unlike onSuccess, the error path hides the dialog without checking
                            // isFinishing.
                            super.onError(call, response, e);
                            hideWaitingDialog();
                            MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
                        }
                    });
        }
    }

    private void getDistilleryInfo(JSONObject data) {
        JSONObject distilleryObj = data.optJSONObject("distillery");
        // An absent "distillery" key hides the whole section; if it is present but fromJson
        // returns null, the section stays visible with its fields unchanged.
        if (distilleryObj != null) {
            distilleryInfoLayout.setVisibility(View.VISIBLE);
            DistilleryInfoModel model = JsonUtils.fromJson(distilleryObj.toString(), DistilleryInfoModel.class);
            if (model != null) {
                GlideUtils.loadImage(this, model.getImage(), distilleryImage);
                // Each line is a label string resource followed directly by the raw value from the
                // model.
                distilleryLocation.setText(getString(R.string.wine_detail_wine_factory_info_location) + model.getRegion());
                distilleryName.setText(getString(R.string.wine_detail_wine_factory_info_name) + model.getName());
                distilleryProductType.setText(getString(R.string.wine_detail_wine_factory_info_product) + model.getProduction());
                distilleryState.setText(getString(R.string.wine_detail_wine_factory_info_state) + model.getDistillery_status());
            }
        } else {
            distilleryInfoLayout.setVisibility(View.GONE);
        }
    }

    private void getCommentList(JSONObject data) {
        JSONArray array = data.optJSONArray("comment");
        if (array != null) {
            // Parsed comments are appended to the shared list rather than replacing it, behind any
            // entries already there.
            commentModels.addAll((Collection<CommentModel>) JsonUtils.fromJson(array.toString(), new TypeToken<List<CommentModel>>() {
            }.getType()));
            adapter.notifyDataSetChanged();
        }
    }

    private void getRecommendList(JSONObject data) {
        JSONArray array = data.optJSONArray("brand_list");
        if (array != null) {
            ArrayList<WineModel> models = JsonUtils.fromJson(array.toString(), new TypeToken<List<WineModel>>() {
            }.getType());
            // The recommendation list only gets an adapter when at least one wine is parsed; an
            // absent or empty "brand_list" leaves it without one.
            if (models != null && models.size() > 0) {
                recommendList.setAdapter(new WineListAdapter(this, models));
            }
        }
    }

    private void getAttrs(JSONObject data) {
        JSONArray attr = data.optJSONArray("attribute");
        if (attr != null) {
            ArrayList<WineAttributeModel> attrModels = JsonUtils.fromJson(attr.toString(), new TypeToken<List<WineAttributeModel>>() {
            }.getType());
            if (attrModels != null && attrModels.size() > 0) {
                // One MyWineAttrView is appended to viewContain per attribute, in array order;
                // existing children are not cleared first.
                for (int i = 0; i < attrModels.size(); i++) {
                    MyWineAttrView attrView = new MyWineAttrView(this);
                    attrView.initView(attrModels.get(i), new MyWineAttrView.OnItemClickListener() {
                        @Override
                        public void onItemClicked(WineAttributeModel.ChildAttr child) {
                            // Clicking a child attribute opens a dialog titled with the child's
                            // name, with its paper text as the body.
                            showAttrPaperDialog(child.getName(), child.getPaper());
                        }
                    });
                    viewContain.addView(attrView);
                }
            }
        }
    }

    /**
     * Holds the most recently built dialog so its close button can dismiss it; each
     * showAttrPaperDialog call replaces it.
     */
    private AlertDialog attrPaperDialog;

    private void showAttrPaperDialog(String titleText, String paperText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A new layout and dialog are inflated on every call, so nothing is reused between
        // attribute clicks.
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_wine_detail_attr, null);
        TextView title = (TextView) v.findViewById(R.id.dialog_wine_detail_attr_title);
        TextView paper = (TextView) v.findViewById(R.id.dialog_wine_detail_attr_paper);
        TextView closeButton = (TextView) v.findViewById(R.id.dialog_wine_detail_attr_close);
        // Lets long paper text scroll inside the TextView instead of being cut off.
        paper.setMovementMethod(new ScrollingMovementMethod());
        title.setText(titleText);
        paper.setText(paperText);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so this dismisses whichever dialog was assigned
                // to it most recently.
                if (attrPaperDialog != null) {
                    attrPaperDialog.dismiss();
                }
            }
        });
        builder.setView(v);
        attrPaperDialog = builder.create();
        attrPaperDialog.show();
    }

    private void getPaper(JSONObject data) {
        JSONObject paperObj = data.optJSONObject("paper");
        if (paperObj != null) {
            PaperModel paperModel = JsonUtils.fromJson(paperObj.toString(), PaperModel.class);
            if (paperModel != null) {
                // Chinese and English titles are joined with "--", e.g. "A" and "B" give "A--B".
                wineIntroduceTitle.setText(paperModel.getTitle() + "--" + paperModel.getTitle_en());
                wineIntroduceContent.setText(paperModel.getPaper());
            }
        }
    }

    private void getInfo(JSONObject data) {
        JSONObject info = data.optJSONObject("info");
        if (info != null) {
            model = JsonUtils.fromJson(info.toString(), WineModel.class);
            if (model != null) {
                // The first entry of the image list is shown here, and the share action uses the
                // same entry.
                GlideUtils.loadImage(this, model.getImage().get(0), wineImage);
                GlideUtils.loadCircleHeadImageView(this, model.getCountry_image(), countryImage);
                wineTitle.setText(model.getTitle());
                setTitleContent(model.getTitle());
                // The English title line is hidden when it is identical to the main title and
                // shown otherwise.
                if (model.getTitle().equals(model.getTitle_en())) {
                    wineEngTitle.setVisibility(View.GONE);
                } else {
                    wineEngTitle.setVisibility(View.VISIBLE);
                    wineEngTitle.setText(model.getTitle_en());
                }
                countryAndType.setText(model.getCountry() + " " + model.getWine_type());
                vol.setText(getString(R.string.wine_detail_vol) + model.getVol());
                capacity.setText(getString(R.string.wine_detail_capacity) + model.getCl());
                // The price and score values are passed straight to the rating bars without
                // scaling.
                priceRating.setRating(model.getPrice());
                priceLevel.setText(model.getPrice_range());
                userRating.setRating(model.getScore());
                // Adding "" turns the counts into strings; TextView.setText(int) would treat the
                // number as a resource id.
                wantNum.setText(model.getWant_num() + "");
                drinkedNum.setText(model.getDrink_num() + "");
            }
        }
        // These fields are read from data even when "info" is missing; optString gives "" and
        // optInt gives 0 for absent keys.
        award.setText(data.optString("is_dejiang"));
        //查看当前用户是否已经饮用或者收藏
        int isDrink = data.optInt("is_drink");
        int isWant = data.optInt("is_want");
        // Only the value 1 marks the wine as already drunk; 0, a missing key or any other value
        // leaves the button orange and clickable.
        if (isDrink == 1) {
            //已经饮用过了
            drinkedButton.setBackgroundResource(R.drawable.bg_button_gray_with_corner);
            drinkedButton.setClickable(false);
        } else {
            drinkedButton.setBackgroundResource(R.drawable.bg_button_orange);
            drinkedButton.setClickable(true);
        }
        // The same rule applies to the collected state: only 1 greys out and disables the collect
        // button.
        if (isWant == 1) {
            //已经收藏过了
            collectButton.setBackgroundResource(R.drawable.bg_button_gray_with_corner);
            collectButton.setClickable(false);
        } else {
            collectButton.setBackgroundResource(R.drawable.bg_button_orange);
            collectButton.setClickable(true);
        }
    }

    private void initView() {
        setTitleContent(getString(R.string.wine_detail_title));
        showTitleBackButton();
        // The share button does nothing until model is loaded; the share text is the title
        // followed by labelled type, origin and strength.
        setTitleRightText(getString(R.string.share), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model != null) {
                    String shareText = model.getTitle()
                            + " 类型：" + model.getWine_type()
                            + " 产地：" + model.getCountry()
                            + " 度数：" + model.getVol();
                    // The share uses the first wine image, the model's title and share_url, and
                    // offers five platforms, with results reported through uMShareListener.
                    new ShareAction(WineDetailActivity.this).withMedia(new UMImage(WineDetailActivity.this, model.getImage().get(0)))
                            .withText(shareText).withTitle(model.getTitle())
                            .withTargetUrl(model.getShare_url())
                            .setDisplayList(SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
                                    SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN_FAVORITE)
                            .setCallback(uMShareListener)
                            .open();
                }
            }
        });
        wineImage = (ImageView) findViewById(R.id.wine_detail_image);
        countryImage = (ImageView) findViewById(R.id.wine_detail_country_flag);
        wineTitle = (TextView) findViewById(R.id.wine_detail_title);
        wineEngTitle = (TextView) findViewById(R.id.wine_detail_title_english);
        countryAndType = (TextView) findViewById(R.id.wine_detail_textview_country);
        vol = (TextView) findViewById(R.id.wine_detail_textview_vol);
        capacity = (TextView) findViewById(R.id.wine_detail_textview_capacity);
        priceRating = (RatingBar) findViewById(R.id.wine_detail_ratingbar_price);
        priceLevel = (TextView) findViewById(R.id.wine_detail_text_price_level);
        userRating = (RatingBar) findViewById(R.id.wine_detail_ratingbar_user_rating);
        wineIntroduceTitle = (TextView) findViewById(R.id.wine_detail_textview_wine_introduce_title);
        wineIntroduceContent = (TextView) findViewById(R.id.wine_detail_textview_wine_introduce_content);
        wantNum = (TextView) findViewById(R.id.wine_detail_textview_user_count_collect);
        drinkedNum = (TextView) findViewById(R.id.wine_detail_textview_user_count_drinked);
        drinkedButton = (Button) findViewById(R.id.wine_detail_button_drinked);
        collectButton = (Button) findViewById(R.id.wine_detail_button_collect);
        // The activity itself is the listener for both buttons; onClick dispatches on the view id.
        drinkedButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        award = (TextView) findViewById(R.id.wine_detail_award);
        viewContain = (LinearLayout) findViewById(R.id.wine_detail_view_contain);
        recommendList = (MyListView) findViewById(R.id.wine_detail_brand_recommend_list);
        commentList = (MyListView) findViewById(R.id.wine_detail_comments_list);
        //酒厂信息
        distilleryInfoLayout = (LinearLayout) findViewById(R.id.wine_detail_layout_distillery_info);
        distilleryImage = (ImageView) findViewById(R.id.wine_detail_distillery_info_image);
        distilleryName = (TextView) findViewById(R.id.wine_detail_distillery_info_name);
        distilleryLocation = (TextView) findViewById(R.id.wine_detail_distillery_info_location);
        distilleryState = (TextView) findViewById(R.id.wine_detail_distillery_info_state);
        distilleryProductType = (TextView) findViewById(R.id.wine_detail_distillery_info_product_type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share API before the request code is checked, so it can
        // finish share flows launched from this page.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one addWineComment passes when it starts the comment screen.
        if (requestCode == 1) {
            if (data != null) {
                CommentModel newComment = (CommentModel) data.getSerializableExtra("COMMENTMODEL");
                if (newComment != null) {
                    // The new comment goes to the top of the list, and the page is switched to the
                    // already-drunk state without reloading.
                    commentModels.add(0, newComment);
                    adapter.notifyDataSetChanged();
                    drinkedButton.setBackgroundResource(R.drawable.bg_button_gray_with_corner);
                    drinkedButton.setClickable(false);
                    // model is set here, because the comment screen can only be started after
                    // model is loaded; the count is the loaded count plus one, e.g. 5 shows 6.
                    drinkedNum.setText(String.valueOf(model.getDrink_num() + 1));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler; other ids are ignored.
        switch (v.getId()) {
            case R.id.wine_detail_button_drinked:
                addWineComment();
                break;
            case R.id.wine_detail_button_collect:
                collectWine();
                break;
            default:
                break;
        }
    }

    private void addWineComment() {
        // wine info not loaded yet
        if (model == null) {
            return;
        }
        // The wine id is passed as a string together with request code 1, and the result comes
        // back through onActivityResult.
        AddWineCommentActivity.lunch(this, String.valueOf(model.getId()), 1);
    }

    private void collectWine() {
        // wine info not loaded yet
        if (model == null) {
            return;
        }
        // Object values let the id go in as a number, which is why postRequestO is used here
        // rather than postRequest.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", model.getId());
        MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_ADDWINECOLLECTION,
                params, new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showWaitingDialog();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (!isFinishing()) {
                            hideWaitingDialog();
                            JSONObject json = MyNetworkRequestHelper.decodeData(WineDetailActivity.this, s);
                            // Any non-null decoded response counts as success and switches the
                            // button to the collected state.
                            if (json != null) {
                                collectButton.setBackgroundResource(R.drawable.bg_button_gray_with_corner);
                                collectButton.setClickable(false);
                                // The displayed count is the loaded want count plus one, e.g. 12
                                // becomes 13.
                                wantNum.setText(String.valueOf(model.getWant_num() + 1));
                                ToastUtil.showShortToast(getApplicationContext(), "收藏成功");
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // The dialog is hidden and the error reported, but the button stays
                        // clickable so the user can try again.
                        hideWaitingDialog();
                        MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
                    }
                });
    }
}
