/*
 * Confirms a phone number with a texted code before moving on to address management. lunch passes
 * the number, a mode and an address model through the intent, and onCreate shows the number and
 * keeps the mode. The send button asks the server to text a code. When the reply's code is 1, it
 * starts a countdown driven by the handler that keeps the button disabled. The check button posts
 * the typed code. On a decoded reply it opens ManageAddressActivity with the stored mode, TYPE_VIP
 * and the original address model, then closes.
 */
package com.briravia.ispritis.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.AddressModel;
import com.briravia.ispritis.myutils.ToastUtil;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckMobileActivity extends BaseActivity implements View.OnClickListener {

    TextView mobileText;
    Button checkButton;
    EditText codeEdit;
    Button sendCode;

    /**
     * Read from the intent in onCreate, and -1 when MODE is missing. It is passed unchanged to
     * ManageAddressActivity.
     */
    int mode;
    /**
     * Only shown in mobileText; neither request below puts it in its parameters.
     */
    String mobile;

    /**
     * Seconds left before the send button works again. It counts down from 59 and is reset to 59
     * when the countdown ends.
     */
    private int lessTime = 59;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so handleMessage can update views directly.
     */
    private Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            // what 0 is one tick: decrement, show the new count and schedule the next tick. what 1
            // ends the countdown: restore the count and label and re-enable the button.
            switch (msg.what) {
                case 0:

                    lessTime--;
                    sendCode.setText(lessTime + " s");
                    startResendTimer();
                    break;
                case 1:
                    lessTime = 59;
                    sendCode.setText(R.string.register_send_code);
                    sendCode.setClickable(true);
                    break;
            }

        }
    };


    /**
     * Stores the number, mode and address model under MOBILE, MODE and ADDRESSMODEL. check reads
     * the address model back with getSerializableExtra, so it travels as a Serializable.
     */
    public static void lunch(Activity activity, String mobile, int mode, AddressModel addressModel) {
        Intent intent = new Intent(activity, CheckMobileActivity.class);
        intent.putExtra("MOBILE", mobile);
        intent.putExtra("MODE", mode);
        intent.putExtra("ADDRESSMODEL", addressModel);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_mobile);
        // initView must run before mobileText.setText, because it finds that view.
        initView();
        Intent intent = getIntent();
        mode = intent.getIntExtra("MODE", -1);
        mobile = intent.getStringExtra("MOBILE");
        mobileText.setText(mobile);
    }

    private void initView() {
        setTitleContent(getString(R.string.check_mobile_page_title));
        showTitleBackButton();
        mobileText = (TextView) findViewById(R.id.check_mobile_edit_mobile);
        codeEdit = (EditText) findViewById(R.id.check_mobile_edit_code);
        checkButton = (Button) findViewById(R.id.check_mobile_button_check);
        sendCode = (Button) findViewById(R.id.check_mobile_button_send_code);
        checkButton.setOnClickListener(this);
        sendCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_mobile_button_send_code:
                sendSecurityCode();
                break;
            case R.id.check_mobile_button_check:
                check();

                break;

        }
    }

    /**
     * An empty or whitespace-only code only shows a toast. Otherwise the trimmed code is posted
     * under "code".
     */
    private void check() {
        if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
            ToastUtil.showShortToast(this.getApplicationContext(), "请输入收到的验证码");
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("code", codeEdit.getText().toString().trim());
            MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_VALIDATIONVIPCODE, params, new
                    StringCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            showWaitingDialog();
                        }

                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // When the screen is already finishing, the reply is dropped before
                            // any dialog or navigation work.
                            if (CheckMobileActivity.this.isFinishing()) return;
                            hideWaitingDialog();
                            JSONObject res = MyNetworkRequestHelper.decodeData(CheckMobileActivity.this, s);
                            if (res != null) {
                                // The address model is read from the intent that started this
                                // screen, so it is whatever lunch received, including null.
                                ManageAddressActivity.lunch(CheckMobileActivity.this,mode,ManageAddressActivity.TYPE_VIP,
                                        (AddressModel)CheckMobileActivity.this.getIntent().getSerializableExtra("ADDRESSMODEL"));
                                finish();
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
    }

    /**
     * 发送手机验证码
     */
    private void sendSecurityCode() {
        HashMap<String, String> params = new HashMap<>();
        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_SENDADDRESSCODE,
                params, new StringCallback() {

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showWaitingDialog();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        hideWaitingDialog();
                        // Parses the raw body itself instead of using decodeData. optInt gives 0
                        // when code is missing, so only an explicit 1 counts as sent.
                        try {
                            JSONObject obj = new JSONObject(s);
                            if (obj.optInt("code") == 1) {
                                ToastUtil.showShortToast(CheckMobileActivity.this.getApplicationContext(), CheckMobileActivity
                                        .this.getString(R.string.register_code_send_success));
                                // The button is disabled before the countdown starts, so another
                                // code cannot be requested during it. The label shows 59 s at
                                // once, and the first tick arrives a second later.
                                sendCode.setClickable(false);
                                sendCode.setText(lessTime + " s");
                                startResendTimer();
                            } else {
                                String msg = obj.optString("msg");
                                // A failure reply without a msg shows nothing.
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtil.showShortToast(CheckMobileActivity.this.getApplicationContext(), msg);
                                }
                            }
                        } catch (JSONException e) {
                            ToastUtil.showShortToast(CheckMobileActivity.this.getApplicationContext(), "异常错误：" + e
                                    .getMessage());
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        hideWaitingDialog();
                        ToastUtil.showShortToast(CheckMobileActivity.this.getApplicationContext(), "网络错误：" + e
                                .getMessage());
                    }
                });
    }


    /**
     * 验证码计时器
     */
    private void startResendTimer() {
        // Schedules one message a second later. Trace: after a successful send, lessTime is 59,
        // and each tick lowers it, so the label runs 58 s down to 1 s. At 1 the test fails and a
        // what-1 message is queued instead. One second later it resets the count to 59 and
        // re-enables the button, about 59 seconds in all.
        Message message = handler.obtainMessage();
        if (lessTime > 1) {
            message.what = 0;
            handler.sendMessageDelayed(message, 1000);
        } else {
            message.what = 1;
            handler.sendMessageDelayed(message, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown's pending messages would keep the closed screen and update its views.
        handler.removeCallbacksAndMessages(null);
    }
}
