/*
 * Shows the detail of one activity entry, picked by the id the launching intent carries, and keeps
 * its remaining count current. The detail is loaded once by getData. refreshPage then fills the
 * views and renders a QR code from the returned code string. It also starts a polling loop: a
 * Handler message fires 5 seconds later and calls refreshCode, which sends the token taken from
 * the code. Each successful reply that carries data updates the count and schedules the next
 * message. onDestroy drops any pending message and recycles the QR bitmap, and tapping the QR
 * image opens it full size.
 */
package com.briravia.ispritis.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.MyActiveModel;
import com.briravia.ispritis.myutils.GlideUtils;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myutils.QRCode;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActiveDetailNoAddressActivity extends BaseActivity implements View.OnClickListener {

    private ImageView headImg;
    private ImageView codeImg;
    private TextView title;
    private TextView valid;
    private TextView leftNum;
    /**
     * Raw code string from the server, kept so that onClick can pass the same value to
     * BigImageActivity that was rendered into the QR image.
     */
    private String code;
    private Bitmap qrImage;
    /**
     * Value of the "token" key when the code parses as JSON. It stays null, or keeps the value
     * from an earlier parse, when parsing fails, and refreshCode sends it as the "code" parameter.
     */
    private String realToken;
    String activeid;

    /**
     * The "ACTIVEID" extra key must match the one onCreate reads back.
     */
    public static void lunch(Activity activity, String activeID) {
        Intent i = new Intent(activity, MyActiveDetailNoAddressActivity.class);
        i.putExtra("ACTIVEID", activeID);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_active_detail_no_address);
        // initView runs before getData because the response callbacks write into the views it
        // looks up.
        initView();
        activeid = getIntent().getStringExtra("ACTIVEID");

        getData();
    }

    private void getData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", activeid);
        MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_GETMYACTIVITYINFO, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showWaitingDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Once the activity is finishing the response is ignored, so no view is touched
                // after the page is closing.
                if (isFinishing()) {
                    return;
                }
                hideWaitingDialog();
                JSONObject json = MyNetworkRequestHelper.decodeData(MyActiveDetailNoAddressActivity.this, s);
                if (json != null) {
                    JSONObject data = json.optJSONObject("data");
                    // refreshPage, and with it the polling loop, starts only when the decoded
                    // reply holds a "data" object; otherwise the page stays empty and no timer is
                    // armed.
                    if(data != null){
                        MyActiveModel model = JsonUtils.fromJson(data.toString(),MyActiveModel.class);
                        refreshPage(model);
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

    private void refreshPage(MyActiveModel model) {
        //head img
        String headImgUrl = model.getActivity_image();
        if (!TextUtils.isEmpty(headImgUrl)) {
            GlideUtils.loadCircleHeadImageView(this, headImgUrl, headImg);
        }
        //QR code img
        code = model.getCode();
        if (!TextUtils.isEmpty(code)) {
            try {
                // The code string is parsed as JSON only to extract the token; on a JSONException
                // the QR image is still built from the raw string below.
                JSONObject tokenJson = new JSONObject(code);
                if (tokenJson != null) {
                    realToken = tokenJson.optString("token");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The QR encodes the whole code string, not just the token, so a code such as
            // {"token":"x"} is rendered exactly as received.
            qrImage = QRCode.createQRCode(code);
            if (qrImage != null) {
                codeImg.setImageBitmap(qrImage);
            }
        }
        title.setText(model.getTitle());
        valid.setText(getString(R.string.my_active_detail_no_address_valid) + model.getTime_end());
        // Concatenating with an empty string passes a CharSequence; passing the int straight to
        // setText would make Android treat it as a string resource id.
        leftNum.setText("" + model.getNumber());
        startRefreshCodeTimer();
    }

    private void refreshCode() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("code", realToken);
        MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_GETMYACTIVITYINFONUMBER, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (isFinishing()) {
                    return;
                }
                JSONObject json = MyNetworkRequestHelper.decodeData(MyActiveDetailNoAddressActivity.this, s);
                if (json != null) {
                    JSONObject data = json.optJSONObject("data");
                    if(data != null){
                        // Only the count is updated here; the QR image and realToken keep the
                        // values set by refreshPage.
                        leftNum.setText(data.optString("number"));
                        startRefreshCodeTimer();
                    }
                }
            }
        });
    }

    /**
     * Any message, whatever its what value, triggers one refreshCode call. The no-argument Handler
     * binds to the Looper of the thread that creates the activity, which is the main thread, so
     * the callback may touch views.
     */
    private Handler refreshTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshCode();
        }
    };

    private void startRefreshCodeTimer() {
        // Stops rearming once the activity is finishing. A message still queued is removed in
        // onDestroy.
        if (isFinishing()) {
            return;
        }
        // Posts one message 5000 ms from now, so at most one poll is scheduled per successful
        // reply.
        refreshTimerHandler.sendEmptyMessageDelayed(1, 5000);
    }

    private void initView() {
        showTitleBackButton();
        setTitleContent(getString(R.string.my_active_detail_title));
        headImg = (ImageView) findViewById(R.id.my_active_detail_no_address_head_img);
        codeImg = (ImageView) findViewById(R.id.my_active_detail_no_address_code_img);
        title = (TextView) findViewById(R.id.my_active_detail_no_address_title);
        valid = (TextView) findViewById(R.id.my_active_detail_no_address_valid_time);
        leftNum = (TextView) findViewById(R.id.my_active_detail_no_address_num_left);
        codeImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_active_detail_no_address_code_img:
                BigImageActivity.lunch(MyActiveDetailNoAddressActivity.this, code, BigImageActivity.TYPE_QR_CODE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message of this handler, so no refreshCode runs after
        // the activity is destroyed.
        refreshTimerHandler.removeCallbacksAndMessages(null);
        if(qrImage != null){
            // The bitmap is recycled and the field cleared only here, after the views are being
            // torn down.
            qrImage.recycle();
            qrImage = null;
        }
    }
}
