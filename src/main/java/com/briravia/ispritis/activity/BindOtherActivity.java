/*
 * An account-linking screen for Sina Weibo, QQ and WeChat. On open it asks the server for the
 * current binding state, and the three refresh methods paint each row as bound or unbound, leaving
 * only unbound rows clickable. Tapping a row runs the UMeng OAuth flow for that platform. On
 * completion, umAuthListener posts the platform's id and a numeric type to the bind endpoint. Its
 * response has the same "data" shape as the state query and repaints all three rows. The listener
 * is built in onCreate, before any tap can reach bind.
 */
package com.briravia.ispritis.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * [绑定其它账号]
 */
public class BindOtherActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Codes sent to the server as the "type" parameter. getLoginType maps each platform to one of
     * them.
     */
    private static final int TYPE_SINA = 1;
    private static final int TYPE_QQ = 2;
    private static final int TYPE_WX = 3;

    /**
     * Obtained once in onCreate. bind uses it to start each authorization.
     */
    private UMShareAPI mShareAPI;

    private RelativeLayout wechatLayout;
    private RelativeLayout sinaLayout;
    private RelativeLayout qqLayout;

    private ImageView wechatImg;
    private ImageView sinaImg;
    private ImageView qqImg;

    private TextView wechatIsBind;
    private TextView sinaIsBind;
    private TextView qqIsBind;

    /**
     * Shared by all three platforms. It reads the platform argument to decide which id key and
     * type code to send.
     */
    private UMAuthListener umAuthListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_other);

        mShareAPI = UMShareAPI.get(this);

        initView();
        // Runs before setListenner, which is fine because the auth listener is only needed once a
        // row is tapped.
        getBindState();
        setListenner();
    }

    private void setListenner() {
        umAuthListener = new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                HashMap<String,String> params = new HashMap<>();
                // The Sina id is read from "uid" and the other platforms' ids from "openid". A
                // missing key puts a null value into the map.
                params.put("openid",platform == SHARE_MEDIA.SINA ? data.get("uid"): data.get("openid"));
                // For example, QQ sends "2" and WeChat sends "3".
                params.put("type",String.valueOf(getLoginType(platform)));

                MyNetworkRequestHelper.postRequest(BindOtherActivity.this, MyConfig.NetWorkRequest.METHOD_BINDINGQUICK, params, new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showWaitingDialog();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Responses that arrive while the activity is finishing are dropped. In
                        // that case the dialog is also left alone.
                        if(!isFinishing()){
                            hideWaitingDialog();
                            JSONObject json = MyNetworkRequestHelper.decodeData(BindOtherActivity.this,s);
                            if(json != null){
                                JSONObject data = json.optJSONObject("data");
                                if(data != null){
                                    // The bind response is parsed by the same refresh methods as
                                    // the state query. Each method touches only its own row, so
                                    // their order does not matter.
                                    refreshQQState(data);
                                    refreshWeiboState(data);
                                    refreshWXState(data);
                                }
                            }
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

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // An authorization failure or cancel only shows a toast. No request is sent and
                // the rows keep their current state.
                Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();

            }
        };
    }

    private void getBindState() {
        HashMap<String,String> params = new HashMap<>();
        // Sends an empty parameter map. The answer carries "weibo", "qq" and "weixin" objects
        // under "data".
        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_GETBINDINGQUICK, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showWaitingDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                if(!isFinishing()){
                    hideWaitingDialog();
                    JSONObject json = MyNetworkRequestHelper.decodeData(BindOtherActivity.this,s);
                    if(json != null){
                        JSONObject data = json.optJSONObject("data");
                        if(data != null){
                            refreshWeiboState(data);
                            refreshQQState(data);
                            refreshWXState(data);

                        }
                    }
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                MyNetworkRequestHelper.noticeErro(getApplicationContext(),e);
                hideWaitingDialog();
            }
        });
    }

    /**
     * This and the two methods below share the same rules. If the platform's object is missing,
     * the row is left as it was. An is_binding of 1 shows the "on" icon and locks the row. Any
     * other value, including an absent field, which optInt reads as 0, shows "off" and unlocks the
     * row.
     */
    private void refreshWXState(final JSONObject data){
        JSONObject wx = data.optJSONObject("weixin");
        if(wx != null){
            int isBinding = wx.optInt("is_binding");
            if(isBinding == 1){
                // Turning clickable off after initView attached the listener stops taps on a row
                // that is already bound.
                wechatLayout.setClickable(false);
                wechatImg.setImageResource(R.drawable.icon_bind_wechat_on);
                wechatIsBind.setText(getString(R.string.bind_other_is_bind));
            }else{
                wechatLayout.setClickable(true);
                wechatImg.setImageResource(R.drawable.icon_bind_wechat_off);
                wechatIsBind.setText(getString(R.string.bind_other_no_bind));
            }
        }
    }

    private void refreshQQState(final JSONObject data) {
        JSONObject qq = data.optJSONObject("qq");
        if(qq != null){
            int isBinding = qq.optInt("is_binding");
            if(isBinding == 1){
                qqLayout.setClickable(false);
                qqImg.setImageResource(R.drawable.icon_bind_qq_on);
                qqIsBind.setText(getString(R.string.bind_other_is_bind));
            }else{
                qqLayout.setClickable(true);
                qqImg.setImageResource(R.drawable.icon_bind_qq_off);
                qqIsBind.setText(getString(R.string.bind_other_no_bind));
            }
        }
    }

    private void refreshWeiboState(final JSONObject data) {
        JSONObject weibo = data.optJSONObject("weibo");
        if(weibo != null){
            int isBinding = weibo.optInt("is_binding");
            if(isBinding == 1){
                sinaLayout.setClickable(false);
                sinaImg.setImageResource(R.drawable.icon_bind_sina_on);
                sinaIsBind.setText(getString(R.string.bind_other_is_bind));
            }else{
                sinaLayout.setClickable(true);
                sinaImg.setImageResource(R.drawable.icon_bind_sina_off);
                sinaIsBind.setText(getString(R.string.bind_other_no_bind));
            }
        }
    }

    private void initView() {
        wechatLayout = (RelativeLayout) findViewById(R.id.bind_other_wechat);
        sinaLayout = (RelativeLayout) findViewById(R.id.bind_other_sina);
        qqLayout = (RelativeLayout) findViewById(R.id.bind_other_qq);

        wechatImg = (ImageView) findViewById(R.id.bind_other_wechat_img);
        sinaImg = (ImageView) findViewById(R.id.bind_other_sina_img);
        qqImg = (ImageView) findViewById(R.id.bind_other_qq_img);

        wechatIsBind = (TextView) findViewById(R.id.bind_other_wechat_is_bind);
        sinaIsBind = (TextView) findViewById(R.id.bind_other_sina_is_bind);
        qqIsBind = (TextView) findViewById(R.id.bind_other_qq_is_bind);

        // setOnClickListener also makes each row clickable. The refresh methods later disable the
        // rows that are bound.
        wechatLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
    }

    public static void lunch(Activity activity) {
        Intent i = new Intent(activity, BindOtherActivity.class);
        activity.startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_other_wechat:
                bind(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.bind_other_sina:
                bind(SHARE_MEDIA.SINA);
                break;
            case R.id.bind_other_qq:
                bind(SHARE_MEDIA.QQ);
                break;
            default:
                break;
        }
    }

    private void bind(SHARE_MEDIA platform) {
        // The outcome arrives asynchronously through umAuthListener's onComplete, onError or
        // onCancel.
        mShareAPI.doOauthVerify(BindOtherActivity.this, platform, umAuthListener);
    }

    /**
     * Sina maps to 1, QQ to 2 and WeChat to 3. A null platform falls through every comparison and
     * keeps 4. Any other platform returns 0.
     */
    private int getLoginType(SHARE_MEDIA share_media) {
        int type = 0;
        if (share_media == null) {
            type = 4;
        }
        if (share_media == SHARE_MEDIA.SINA) {
            type = TYPE_SINA;
        } else if (share_media == SHARE_MEDIA.QQ) {
            type = TYPE_QQ;
        } else if (share_media == SHARE_MEDIA.WEIXIN) {
            type = TYPE_WX;
        }
        return type;
    }
}
