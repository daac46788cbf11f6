/*
 * Receives WeChat callbacks. onCreate hands the launch intent to the WeChat API, which calls
 * onResp. A pay response's errCode goes to ActivePayActivity in the extra WX_ERR_CODE, and this
 * activity then finishes.
 */
package com.briravia.ispritis.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.activity.ActivePayActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：微信按此类名打开本页，结果交回下单页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the intent is not a WeChat callback, nothing will call onResp, so the screen closes
        // here.
        if (!WXAPIFactory.createWXAPI(this, MyConfig.Constant.WX_APPID).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent i = new Intent(this, ActivePayActivity.class);
            // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing ActivePayActivity and
            // removes the activities above it, rather than stacking a new one.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("WX_ERR_CODE", resp.errCode);
            startActivity(i);
        }
        finish();
    }
}
