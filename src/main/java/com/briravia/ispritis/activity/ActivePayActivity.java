/*
 * Takes the user through ordering places in an event, from the count and address up to payment.
 * onCreate reads the event and an optional address from the intent, and the plus and minus buttons
 * keep the count between 1 and the event's inventory. The pay button posts the order, and the
 * server's answer starts either a WeChat request, whose outcome comes back through onNewIntent, or
 * an Alipay call on a worker thread. Both paths end in payEnd, which opens the receipt screen or
 * shows a failure toast. Shared preferences carry two values between steps: a flag saying an
 * address is chosen, set by setAddress and read by the pay button, and the WeChat order number,
 * read by onNewIntent.
 */
package com.briravia.ispritis.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.ActiveModel;
import com.briravia.ispritis.model.AddressModel;
import com.briravia.ispritis.myutils.SharedPreferenceUtil;
import com.briravia.ispritis.myutils.ToastUtil;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 活动下单支付：数量、收货地址（需寄送的活动）、微信/支付宝支付，成功后到支付凭证页
 */
public class ActivePayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the address list; onActivityResult only takes answers that carry it.
     */
    private static final int REQUEST_ADDRESS = 1;
    ActiveModel activeModel;
    AddressModel addressModel;
    /**
     * Places being ordered; onClick keeps it at least 1 and at most the event's inventory.
     */
    int number = 1;
    TextView numberText, totalText, addressText;
    RadioGroup payWay;

    /**
     * Starts the screen with the event and an optional preselected address under the keys ACTIVE
     * and ADDRESS, which onCreate reads back with getSerializableExtra.
     */
    public static void lunch(Activity mContext, ActiveModel model, AddressModel address) {
        Intent i = new Intent(mContext, ActivePayActivity.class);
        i.putExtra("ACTIVE", model);
        i.putExtra("ADDRESS", address);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_pay);
        activeModel = (ActiveModel) getIntent().getSerializableExtra("ACTIVE");
        // The join button can be tapped before the detail has loaded; then there is nothing to order.
        if (activeModel == null) {
            finish();
            return;
        }
        setTitleContent(getString(R.string.active_pay_title));
        showTitleBackButton();
        ((TextView) findViewById(R.id.active_pay_name)).setText(activeModel.getTitle());
        ((TextView) findViewById(R.id.active_pay_time)).setText(activeModel.getTime_start() + " ~ " + activeModel.getTime_end());
        ((TextView) findViewById(R.id.active_pay_price)).setText("¥ " + activeModel.getPrice());
        numberText = (TextView) findViewById(R.id.active_pay_number);
        totalText = (TextView) findViewById(R.id.active_pay_total);
        addressText = (TextView) findViewById(R.id.active_pay_address_text);
        payWay = (RadioGroup) findViewById(R.id.active_pay_way);
        findViewById(R.id.active_pay_minus).setOnClickListener(this);
        findViewById(R.id.active_pay_plus).setOnClickListener(this);
        findViewById(R.id.active_pay_address).setOnClickListener(this);
        findViewById(R.id.active_pay_button).setOnClickListener(this);
        // Only events that send goods need a delivery address.
        findViewById(R.id.active_pay_address).setVisibility(activeModel.getIs_address() == 1 ? View.VISIBLE : View.GONE);
        // Called even when the extra is null, so the shared address flag and the placeholder text
        // are reset for this order rather than left from an earlier one.
        setAddress((AddressModel) getIntent().getSerializableExtra("ADDRESS"));
        // Must come after the views are bound, since refreshNumber writes into numberText and
        // totalText.
        refreshNumber();
    }

    /**
     * Keeps the address for buy and mirrors whether one is set into a shared preference flag,
     * which the pay button checks; a null address shows the choose-address prompt instead of name,
     * mobile, region and address.
     */
    private void setAddress(AddressModel address) {
        addressModel = address;
        SharedPreferenceUtil.putBoolean(this, MyConfig.SPConfigKey.PAY_ISADDRESS, address != null);
        addressText.setText(address == null ? getString(R.string.active_pay_choose_address)
                : address.getName() + "  " + address.getMobile() + "\n" + address.getRegion() + " " + address.getAddress());
    }

    /**
     * Shows the count and the total, multiplied as BigDecimal from the price string so no float
     * rounding appears; price "12.50" times 2 gives 25.00, stripped to "25", and price "100" times
     * 1 is stripped to 1E+2 but toPlainString still prints "100".
     */
    private void refreshNumber() {
        numberText.setText(String.valueOf(number));
        totalText.setText(getString(R.string.active_pay_total)
                + new BigDecimal(activeModel.getPrice()).multiply(new BigDecimal(number)).stripTrailingZeros().toPlainString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.active_pay_minus:
                // Minus stops at 1; a tap at 1 changes nothing.
                if (number > 1) {
                    number--;
                    refreshNumber();
                }
                break;
            // Plus stops at the inventory, so with an inventory of 0 or 1 the count stays at 1.
            case R.id.active_pay_plus:
                // inventory is the number of places left
                if (number < activeModel.getInventory()) {
                    number++;
                    refreshNumber();
                }
                break;
            case R.id.active_pay_address:
                // Opens the address list in choose mode; the picked address comes back in
                // onActivityResult under REQUEST_ADDRESS.
                AddressListActivity.lunch(this, AddressListActivity.TYPE_CHOOSE, REQUEST_ADDRESS, false);
                break;
            case R.id.active_pay_button:
                // Events that send goods are held back until the flag written by setAddress says
                // an address is chosen; all other events go straight to buy.
                if (activeModel.getIs_address() == 1 && !SharedPreferenceUtil.getBoolean(this, MyConfig.SPConfigKey.PAY_ISADDRESS, false)) {
                    ToastUtil.showShortToast(getApplicationContext(), getString(R.string.active_pay_choose_address));
                } else {
                    buy();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list answers TYPE_CHOOSE for an ordinary address and TYPE_CHECK for the vip one; back gives no data.
        if (requestCode == REQUEST_ADDRESS && data != null) {
            // An answer without an ADDRESS extra yields null here, which setAddress turns back
            // into no address chosen.
            setAddress((AddressModel) data.getSerializableExtra("ADDRESS"));
        }
    }

    /**
     * Posts the event id and count, plus address_id for events that send goods; for those, the
     * address check in onClick runs before this is called.
     */
    private void buy() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(activeModel.getId()));
        params.put("number", String.valueOf(number));
        if (activeModel.getIs_address() == 1) {
            params.put("address_id", addressModel.getId());
        }
        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_BUYACTIVITYORDER, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // The waiting dialog stays up until payEnd, onError or an empty answer hides it.
                showWaitingDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // An answer that arrives after the screen has started closing is dropped.
                if (isFinishing()) return;
                // A null result from decodeData and a missing data object lead to the same
                // outcome: the dialog is hidden and nothing else happens.
                JSONObject json = MyNetworkRequestHelper.decodeData(ActivePayActivity.this, s);
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (data == null) {
                    hideWaitingDialog();
                } else if (payWay.getCheckedRadioButtonId() == R.id.active_pay_wx) {
                    // WeChat answers later through WXPayEntryActivity and onNewIntent, which takes the order number from here.
                    SharedPreferenceUtil.putString(ActivePayActivity.this, MyConfig.SPConfigKey.WX_ORDER, data.optString("order_number"));
                    IWXAPI api = WXAPIFactory.createWXAPI(ActivePayActivity.this, MyConfig.Constant.WX_APPID);
                    api.registerApp(MyConfig.Constant.WX_APPID);
                    // The prepay id, nonce, timestamp and sign come from the server's data object;
                    // the app and partner ids come from MyConfig.
                    PayReq req = new PayReq();
                    req.appId = MyConfig.Constant.WX_APPID;
                    req.partnerId = MyConfig.Constant.WX_PARTNERID;
                    req.prepayId = data.optString("prepayid");
                    req.nonceStr = data.optString("noncestr");
                    req.timeStamp = data.optString("timestamp");
                    req.packageValue = "Sign=WXPay";
                    req.sign = data.optString("sign");
                    // false when WeChat is not installed or refuses the order
                    if (!api.sendReq(req)) {
                        payEnd(false, data.optString("order_number"));
                    }
                } else {
                    // Any choice other than WeChat, including no selection, goes to Alipay with an
                    // order string built from the app id, the order number and the total price.
                    aliPay(data.optString("order_number"), "app_id=" + MyConfig.Constant.ALI_APPID + "&out_trade_no="
                            + data.optString("order_number") + "&total_amount=" + data.optString("total_price"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network failure ends the wait without calling payEnd, so the screen stays open
                // for another try.
                hideWaitingDialog();
                MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
            }
        });
    }

    /**
     * Runs the Alipay call and hands its resultStatus to payEnd; only "9000" counts as paid, so a
     * missing status is treated as a failure.
     */
    private void aliPay(final String orderNumber, final String orderInfo) {
        // payV2 blocks until Alipay answers, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String status = new PayTask(ActivePayActivity.this).payV2(orderInfo, true).get("resultStatus");
                // payEnd touches views and may start an activity, so it is posted back to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payEnd("9000".equals(status), orderNumber);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        payEnd(intent.getIntExtra("WX_ERR_CODE", -1) == 0, SharedPreferenceUtil.getString(this, MyConfig.SPConfigKey.WX_ORDER, ""));
    }

    /**
     * Shared end point of both payment paths, ignored once the screen is finishing so a late
     * callback cannot open the receipt twice; success opens PaySuccessActivity and closes this
     * screen, while failure keeps it open with a toast so the user can pay again.
     */
    private void payEnd(boolean paid, String orderNumber) {
        if (isFinishing()) return;
        hideWaitingDialog();
        if (paid) {
            PaySuccessActivity.lunch(this, orderNumber);
            finish();
        } else {
            ToastUtil.showShortToast(getApplicationContext(), getString(R.string.active_pay_fail));
        }
    }
}
