/*
 * Shows a payment voucher as a QR code for the order whose number is passed in the ORDERID extra.
 * onCreate binds the image view first, then posts the order number; on success the returned "code"
 * string is rendered into a bitmap. The back key is swallowed, so the title bar's complete action,
 * which opens MainActivity and closes this screen, is the way out. A reply that decodes to nothing
 * also closes the screen.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.myutils.QRCode;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class PaySuccessActivity extends BaseActivity {
    public static void lunch(Context mContext, String orderID){
        Intent i = new Intent(mContext, PaySuccessActivity.class);
        i.putExtra("ORDERID", orderID);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        initView();
        getData();
    }

    private void getData(){
        HashMap<String, String> params = new HashMap<>();
        // The order number comes from the extra that lunch puts on the intent.
        params.put("order_number", getIntent().getStringExtra("ORDERID"));
        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_GETPAYVOUCHER, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showWaitingDialog();
            }

            @Override
            public void onSuccess(String body, Call call, Response response) {
                if (!isFinishing()){
                    hideWaitingDialog();
                    JSONObject json = MyNetworkRequestHelper.decodeData(PaySuccessActivity.this, body);
                    if (json != null){
                        JSONObject data = json.optJSONObject("data");
                        if (data != null){
                            String code = data.optString("code");
                            // The whole "code" string is encoded as the QR image. If no bitmap is
                            // produced, the view keeps whatever it showed before.
                            Bitmap codeImg = QRCode.createQRCode(code);
                            if (codeImg != null){
                                myQRCode.setImageBitmap(codeImg);
                            }
                        }
                    }else{
                        // When decodeData returns null, the screen is closed instead of staying
                        // without a code.
                        finish();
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

    /**
     * Assigned in initView, which onCreate calls before getData, so the success callback finds it
     * set.
     */
    ImageView myQRCode;
    private void initView(){
        setTitleContent(getString(R.string.active_pay_success_title));
        setTitleRightText(getString(R.string.title_complete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main screen before finishing, because the back key cannot be used to
                // leave this screen.
                MainActivity.lunch(PaySuccessActivity.this);
                finish();
            }
        });
        myQRCode = (ImageView) findViewById(R.id.pay_success_qr_code);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the system never finishes the activity on it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
