/*
 * Shows the details of one event, identified by the int passed to lunch under "ID". onCreate first
 * finds the views and binds the top pager adapter to topImgs. It then posts the ID to the
 * activity-info endpoint. On success the "data" object becomes activeModel (and "address_info"
 * becomes addressModel), and showDetails fills the page. A failed request closes the screen. The
 * share, join, contact and map actions all read activeModel, so they wait for that response. Page
 * scrolling of the top pager slides a red dot across the row of white dots built by refreshPoints.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.ActiveDetailTopViewPagerAdapter;
import com.briravia.ispritis.adapter.GridViewImageAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.ActiveModel;
import com.briravia.ispritis.model.AddressModel;
import com.briravia.ispritis.myutils.DpPxUtils;
import com.briravia.ispritis.myutils.GlideUtils;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myutils.SharedPreferenceUtil;
import com.briravia.ispritis.myutils.ToastUtil;
import com.briravia.ispritis.myview.MyGridView;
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

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 活动详情
 */

public class ActiveDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are looked up in initView, which must run before setListener and before any
     * response arrives, because both use them.
     */
    ViewPager topViewPager;
    LinearLayout pointContain;
    View redPoint;
    TextView title, detailTime, deadTime, address, leftQuota, allQuota, organizedName, price;
    LinearLayout joinerBox, contentBox, labelBox;
    MyGridView gridView;
    ImageView organizedImg;
    TextView time;

    /**
     * The top pager adapter holds this same list object; showDetails refills it in place and then
     * notifies the adapter, so it must never be reassigned.
     */
    ArrayList<String> topImgs = new ArrayList<>();
    private Button joinButton;
    ActiveDetailTopViewPagerAdapter adapter;
    /**
     * Null until the details request succeeds; every click handler checks it before using it.
     */
    ActiveModel activeModel;
    /**
     * Read from the "ID" extra with a default of 0, so a missing extra is sent to the server as
     * "0".
     */
    int activeID;
    /**
     * Stays null when the response has no "address_info" object, and is handed to the pay screen
     * as it is.
     */
    AddressModel addressModel;
    private Button mapButton;

    /**
     * Puts the id under the "ID" key, which initData reads back as an int.
     */
    public static void lunch(Context activity, int id) {
        Intent i = new Intent(activity, ActiveDetailActivity.class);
        i.putExtra("ID", id);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_detail);
        showTitleBackButton();
        setTitleRightText(getString(R.string.share), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing does nothing until the details request has filled activeModel. The first
                // top image is used as the share picture, or the app icon when there is none.
                if (activeModel!=null){
                    String shareText=activeModel.getTitle();
                    new ShareAction(ActiveDetailActivity.this)
                            .withMedia(topImgs.isEmpty() ? new UMImage(ActiveDetailActivity.this, R.mipmap.ic_launcher) : new UMImage(ActiveDetailActivity.this,topImgs.get(0)))
                            .withText(shareText)
                            .withTitle(activeModel.getTitle())
                            .withTargetUrl(activeModel.getShare_url())
                            .setDisplayList(SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN_FAVORITE)
                            .setCallback(uMShareListener)
                            .open();
                }
            }
        });
        // The order matters: initView creates the adapter and views that the request callbacks and
        // setListener use.
        initView();
        initData();

        setListener();
    }

    private void setListener() {
        topViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The dot moves 20dp per page, matching the 10dp dot plus 10dp gap built in
                // refreshPoints. For example, at position 1 with offset 0.5 and a density of 2,
                // the step is 40px and the margin is 1.5 × 40 = 60px.
                int pointMovePx = DpPxUtils.Dp2Px(ActiveDetailActivity.this, 20);

                float leftMargin = pointMovePx * (position + positionOffset);

                RelativeLayout.LayoutParams redpointParams = (RelativeLayout.LayoutParams) redPoint.getLayoutParams();
                redpointParams.leftMargin = Math.round(leftMargin);

                redPoint.setLayoutParams(redpointParams);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        // A missing extra gives 0, which is still sent.
        activeID = getIntent().getIntExtra("ID", 0);
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(activeID));
        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_GETACTIVITYINFO, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showWaitingDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The response can arrive after the user has left. While finishing, nothing is
                // touched, including the waiting dialog.
                if (!isFinishing()) {
                    hideWaitingDialog();
                    // When decodeData returns null, or there is no "data" object, nothing is shown
                    // and the screen stays open with its empty layout.
                    JSONObject json = MyNetworkRequestHelper.decodeData(ActiveDetailActivity.this, s);
                    if (json != null) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // The whole data object is parsed into the model. When that gives
                            // null, the screen is closed rather than shown half empty.
                            activeModel = JsonUtils.fromJson(data.toString(), ActiveModel.class);
                            JSONObject addressJson = data.optJSONObject("address_info");
                            if (addressJson != null) {
                                addressModel = JsonUtils.fromJson(addressJson.toString(), AddressModel.class);
                            }
                            if (activeModel != null) {
                                showDetails();
                            } else {
                                finish();
                            }
                        }
                    }
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                hideWaitingDialog();
                // Any request error is reported and then closes the screen, since there is nothing
                // to show.
                MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
                finish();
            }
        });
    }

    /**
     * Fills every section from activeModel. Labels, joiners and content blocks are appended to
     * their containers without clearing them, so each call adds another set.
     */
    private void showDetails() {

        // A null image list leaves the pager and the dots as they are.
        ArrayList<String> imgs = activeModel.getTop_image();
        if (imgs != null) {
            // Rebuilds the dot row for the new image count before the pager data changes.
            refreshPoints(imgs.size());
            topImgs.clear();
            topImgs.addAll(imgs);
            adapter.notifyDataSetChanged();

        }
        setTitleContent("活动详情");
        title.setText(activeModel.getTitle());
        // Each label becomes a 21dp-high white 12sp chip with 5dp side padding. Its left margin of
        // 12 is in raw pixels, not dp.
        ArrayList<String> labels = activeModel.getLabel();
        if (labels!=null){
            for (String label:labels) {
                TextView tv=new TextView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, DpPxUtils.Dp2Px(this, 21));
                layoutParams.leftMargin = 12;
                tv.setPadding(DpPxUtils.Dp2Px(this,5),0,DpPxUtils.Dp2Px(this,5),0);
                tv.setLayoutParams(layoutParams);
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(12);
                tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
                tv.setBackgroundResource(R.drawable.bg_label);
                tv.setText(label);
                labelBox.addView(tv);
            }
        }
        // Start and end are joined with " ~ " after the localized prefix.
        time.setText(getString(R.string.active_detail_time) + activeModel.getTime_start() + " ~ " + activeModel.getTime_end());
        detailTime.setText(getString(R.string.active_detail_time_detail) + activeModel.getTime());
        deadTime.setText(" · 预定截止时间：" + activeModel.getDeadline());
        // With an empty address the text view keeps its layout text, and the map button below is
        // hidden.
        if (!TextUtils.isEmpty(activeModel.getAddress())) {
            address.setText(getString(R.string.active_detail_address) + activeModel.getAddress());
        }
        mapButton.setVisibility(TextUtils.isEmpty(activeModel.getAddress()) ? View.GONE : View.VISIBLE);
        price.setText(activeModel.getPrice());
        // Appending "" turns the value into a String, so setText shows it as text.
        leftQuota.setText(activeModel.getInventory() + "");
        allQuota.setText(activeModel.getNumber());
        ArrayList<ActiveModel.Joiner> joinerList = activeModel.getParticipate().getList();
        if (joinerList != null) {

            // Indexes 0 to 5 give at most six avatars, each skipped when its head image is empty.
            // Index 6 adds one "more" icon that opens the full joiner list, and later indexes add
            // nothing. With 10 joiners that means six avatars plus the icon; with exactly 6 there
            // is no icon.
            for (int i = 0; i < joinerList.size(); i++) {

                if (i <= 5) {
                    ImageView img = new ImageView(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            DpPxUtils.Dp2Px(this, 45), DpPxUtils.Dp2Px(this, 45));
                    // This margin is 5 raw pixels, not dp.
                    layoutParams.leftMargin = 5;
                    img.setLayoutParams(layoutParams);
                    String head = joinerList.get(i).getHead_image();
                    if (!TextUtils.isEmpty(head)) {
                        GlideUtils.loadCircleHeadImageView(this, head, img);
                        joinerBox.addView(img);
                    }
                } else if (i == 6) {
                    ImageView img = new ImageView(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            DpPxUtils.Dp2Px(this, 45), DpPxUtils.Dp2Px(this, 45));
                    layoutParams.leftMargin = 5;
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    img.setLayoutParams(layoutParams);
                    img.setImageResource(R.drawable.more_content);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The joiner list screen reads its id as a String extra, so the id is
                            // converted here.
                            ActiveJoinerListActivity.lunch(ActiveDetailActivity.this,String.valueOf( activeModel.getId()));
                        }
                    });
                    joinerBox.addView(img);
                }
            }
        }
        // Without organizers, the image and name views keep their layout content.
        ActiveModel.Organizers organizers = activeModel.getOrganizers();
        if (organizers != null) {
            if (!TextUtils.isEmpty(organizers.getImage())) {
                GlideUtils.loadCircleHeadImageView(this, organizers.getImage(), organizedImg);
            }
            organizedName.setText(organizers.getName());
        }
        // The activity image list goes straight to the grid adapter.
        gridView.setAdapter(new GridViewImageAdapter(this, activeModel.getActivity_image()));

        getContent(activeModel.getContent());
        // Being paid takes precedence over "not started": both states give a gray, non-clickable
        // button. Only the remaining case allows joining, with orange text on the login-style
        // background.
        if (activeModel.getIs_pay() == 1) {
            joinButton.setClickable(false);
            joinButton.setText("已参加");
            joinButton.setBackgroundResource(R.drawable.bg_button_gray_with_corner);
            joinButton.setTextColor(Color.WHITE);
        } else if (activeModel.getIs_not_time() == 1) {

            joinButton.setClickable(false);
            joinButton.setText("未开始");
            joinButton.setBackgroundResource(R.drawable.bg_button_gray_with_corner);
            joinButton.setTextColor(Color.WHITE);

        } else {
            joinButton.setClickable(true);
            joinButton.setText("参加");
            joinButton.setBackgroundResource(R.drawable.bg_login_button);
            joinButton.setTextColor(Color.parseColor("#ff6a3c"));
        }
    }

    /**
     * Rebuilds the indicator row: one 10dp white circle per image, each after the first with a
     * 10dp left margin. With zero or one image, both the row and the red dot are hidden.
     */
    private void refreshPoints(int pointNum) {
        // Old dots are removed first, so repeated calls do not pile up.
        pointContain.removeAllViews();
        if (pointNum > 1) {
            redPoint.setVisibility(View.VISIBLE);
            pointContain.setVisibility(View.VISIBLE);

            for (int i = 0; i < pointNum; i++) {
                View point = new View(this);
                point.setBackgroundResource(R.drawable.bg_white_circle);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DpPxUtils.Dp2Px(this, 10), DpPxUtils.Dp2Px(this, 10));

                if (i != 0) {
                    params.leftMargin = DpPxUtils.Dp2Px(this, 10);
                }
                point.setLayoutParams(params);
                pointContain.addView(point);
            }
        } else {
            redPoint.setVisibility(View.GONE);
            pointContain.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up every view and wires the clicks. The join, map and contact buttons all go through
     * this activity's onClick.
     */
    private void initView() {
        topViewPager = (ViewPager) findViewById(R.id.active_detail_viewpager);
        pointContain = (LinearLayout) findViewById(R.id.active_detail_point_contain);
        redPoint = findViewById(R.id.active_detail_red_point);
        title = (TextView) findViewById(R.id.active_detail_title);
        labelBox= (LinearLayout) findViewById(R.id.active_detail_label_container);
        time = (TextView) findViewById(R.id.active_detail_time);
        detailTime = (TextView) findViewById(R.id.active_detail_time_detail);
        deadTime = (TextView) findViewById(R.id.active_detail_time_dead);
        address = (TextView) findViewById(R.id.active_detail_address);
        leftQuota = (TextView) findViewById(R.id.active_detail_left_quota);
        allQuota = (TextView) findViewById(R.id.active_detail_all_quota);
        price = (TextView) findViewById(R.id.active_detail_price);
        joinerBox = (LinearLayout) findViewById(R.id.active_detail_joiner_container);
        organizedImg = (ImageView) findViewById(R.id.active_detail_organizer_img);
        organizedName = (TextView) findViewById(R.id.active_detail_organizer_name);
        findViewById(R.id.active_detail_organizer_contact).setOnClickListener(this);
        gridView = (MyGridView) findViewById(R.id.active_detail_grid_view);
        contentBox = (LinearLayout) findViewById(R.id.active_detail_content_box);

        joinButton = (Button) findViewById(R.id.active_detail_button_join);
        mapButton = (Button) findViewById(R.id.active_detail_button_check_map);
        joinButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        // The adapter is given topImgs itself, which is why showDetails edits that list in place.
        adapter = new ActiveDetailTopViewPagerAdapter(this, topImgs);
        topViewPager.setAdapter(adapter);

    }

    /**
     * Appends one view per content block, in order. Type 1 is a text paragraph, type 2 a
     * full-width image, and type 3 a clickable wine card. Other types, and a null or empty list,
     * add nothing.
     */
    private void getContent(ArrayList<ActiveModel.Content> contents) {
        if (contents != null && contents.size() > 0) {

            for (int i = 0; i < contents.size(); i++) {
                switch (contents.get(i).getType()) {
                    case 1: {
                        TextView text = new TextView(this);
                        text.setTextColor(Color.parseColor("#444444"));
                        text.setTextSize(12);
                        text.setLineSpacing(0, 1.5f);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = DpPxUtils.Dp2Px(this, 9);
                        layoutParams.leftMargin = DpPxUtils.Dp2Px(this, 10);
                        layoutParams.rightMargin = DpPxUtils.Dp2Px(this, 10);
                        text.setLayoutParams(layoutParams);
                        text.setText(contents.get(i).getContent());
                        contentBox.addView(text);
                        break;
                    }
                    case 2: {
                        ImageView img = new ImageView(this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = DpPxUtils.Dp2Px(this, 9);
                        layoutParams.leftMargin = DpPxUtils.Dp2Px(this, 10);
                        layoutParams.rightMargin = DpPxUtils.Dp2Px(this, 10);
                        // The size is computed only when there is an image URL and a non-zero
                        // width, which also avoids dividing by zero. Otherwise an empty ImageView
                        // is still added, without these layout params.
                        if (!TextUtils.isEmpty(contents.get(i).getContent())&&contents.get(i).getImage_width()!=0) {

                            // The height keeps the image's aspect ratio at screen width,
                            // multiplying before dividing in integers. For example, width 1080
                            // with a 600×400 image gives 1080 × 400 / 600 = 720.
                            int width=getWindowManager().getDefaultDisplay().getWidth();
                            int height=width*contents.get(i).getImage_height()/contents.get(i).getImage_width();
                             layoutParams.height=height;
                            img.setLayoutParams(layoutParams);
                            GlideUtils.loadImage(this, contents.get(i).getContent(), img);
                        }
                        contentBox.addView(img);
                        break;
                    }
                    case 3: {
                        View wineView = View.inflate(this, R.layout.item_wine_list, null);
                        ImageView imageView = (ImageView) wineView.findViewById(R.id.item_wine_list_image);
                        TextView title = (TextView) wineView.findViewById(R.id.item_wine_list_title);
                        TextView country = (TextView) wineView.findViewById(R.id.item_wine_list_place);
                        TextView vol = (TextView) wineView.findViewById(R.id.item_wine_list_dushu);

                        // Only the first image of the wine's image list is shown.
                        if (contents.get(i).getImage() != null && contents.get(i).getImage().size() > 0) {

                            GlideUtils.loadImage(this, contents.get(i).getImage().get(0), imageView);
                        }
                        title.setText(contents.get(i).getTitle());
                        country.setText(getString(R.string.wine_detail_country) + contents.get(i).getCountry());
                        vol.setText(getString(R.string.wine_detail_vol) + contents.get(i).getVol());

                        // Held in a final local so the click listener can open this wine's detail
                        // by its id.
                        final ActiveModel.Content wineContent = contents.get(i);
                        wineView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WineDetailActivity.lunch(ActiveDetailActivity.this, wineContent.getId());
                            }
                        });
                        wineView.setBackgroundColor(Color.parseColor("#f2f2f2"));
                        contentBox.addView(wineView);
                        break;
                    }
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Without the stored login flag the user goes to login instead of payment. Payment
            // also waits until activeModel is filled.
            case R.id.active_detail_button_join:
                // Joining needs the stored login flag. Without it the user goes to login, not
                // payment; payment waits for the details request to fill activeModel.
                if (!SharedPreferenceUtil.getBoolean(this, MyConfig.SPConfigKey.isLogin, false)) {
                    LoginActivity.lunch(this);
                } else if (activeModel != null) {
                    ActivePayActivity.lunch(this, activeModel, addressModel);
                }
                break;
            case R.id.active_detail_organizer_contact:
                // Opens the dialer with the organizer's contact number filled in; ACTION_DIAL does
                // not place the call itself.
                if (activeModel == null || activeModel.getOrganizers() == null) break;
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activeModel.getOrganizers().getContact()));
                startActivity(intent);
                break;
            // The map button is hidden only after the details show an empty address. Before then
            // it is visible but does nothing.
            case R.id.active_detail_button_check_map:
                // The map button is visible only when an address exists; see showDetails. Before the
                // details arrive it is shown and does nothing.
                if (activeModel == null) break;
                MapActivity.lunch(this, activeModel.getTitle(), activeModel.getLongitude(), activeModel.getLatitude(), activeModel.getAddress());
                break;
        }
    }

    /**
     * Shows a toast for each share outcome; on error the toast shows the throwable's message.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so it can complete shares that went through
        // other apps.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
