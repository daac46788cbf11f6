/*
 * Collects a mobile number, an SMS code and a password twice, and either registers or binds a
 * number, depending on the isBind extra. The send-code button posts the number and then locks
 * itself behind a countdown of about a minute, driven by delayed Handler messages. For
 * registration, the server only checks the code, and the number and password are then passed to
 * RegisterInputInfoActivity. For binding, the server does the bind, and the TYPE extra decides
 * whether the address page opens or the masked number is shown here. When opened with TYPE_ME, the
 * screen first asks whether a number is already bound.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.myutils.ToastUtil;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobileEt, securityCodeEt, passwordEt, rePasswordEt;
    private Button registerButton, sendSecurityCodeButton;
    /**
     * Trimmed copies of the four inputs, written by every checkInput call; bind and register read
     * them only after it returns true.
     */
    private String mobile, code, pwd, repwd;
    /**
     * Chooses the button text, the title, the action on submit and the "type" value sent with the
     * code request.
     */
    private boolean isBind;
    private TextView bindMobileText;
    /**
     * Shown, with the bound number, once the server reports a bound mobile or a bind succeeds
     * under TYPE_ME.
     */
    RelativeLayout haveBindLayout;
    /**
     * Taken from the TYPE extra, -1 when absent. Only TYPE_ME checks the binding on open, and
     * after a bind only TYPE_FROMADDRESS and TYPE_ME react.
     */
    int type;
    public static final int TYPE_FROMADDRESS = 1;
    public static final int TYPE_ME = 2;

    public static void lunch(Activity activity, boolean isBind, int type) {
        Intent i = new Intent(activity, RegisterActivity.class);
        i.putExtra("isBind", isBind);
        i.putExtra("TYPE", type);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        isBind = getIntent().getBooleanExtra("isBind", false);
        // -1 matches neither constant, so without the extra the bind-status check and the
        // after-bind actions are both skipped.
        type = getIntent().getIntExtra("TYPE", -1);
        initView();
        registerButton.setText(isBind ? getString(R.string.register_button_bind_text) : getString(R.string.register_button_text));
        if (type == TYPE_ME)
            checkBind();
    }

    /**
     * Posts an empty parameter map and toggles the bound-number layout from the reply.
     */
    private void checkBind(){
        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_ISMOBILE, new HashMap<String, String>(), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showWaitingDialog();
            }

            @Override
            public void onSuccess(String body, Call call, Response response) {
                if (!isFinishing()){
                    hideWaitingDialog();
                    JSONObject json = MyNetworkRequestHelper.decodeData(RegisterActivity.this, body);
                    if (json != null){
                        JSONObject data = json.optJSONObject("data");
                        // Only is_mobile equal to 1 counts as bound; any other value, including a
                        // missing key read as 0, hides the layout.
                        if (data.optInt("is_mobile") == 1){
                            haveBindLayout.setVisibility(View.VISIBLE);
                            bindMobileText.setText(data.optString("mobile"));
                        }else{
                            haveBindLayout.setVisibility(View.GONE);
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

    private void initView() {
        mobileEt = (EditText) findViewById(R.id.register_edit_mobile);
        securityCodeEt = (EditText) findViewById(R.id.register_edit_scode);
        passwordEt = (EditText) findViewById(R.id.register_edit_pwd);
        rePasswordEt = (EditText) findViewById(R.id.register_edit_repwd);
        registerButton = (Button) findViewById(R.id.register_button_register);
        sendSecurityCodeButton = (Button) findViewById(R.id.register_button_send_code);
        haveBindLayout = (RelativeLayout) findViewById(R.id.have_bind_layout);
        bindMobileText = (TextView) findViewById(R.id.mobile_have_bind);

        registerButton.setOnClickListener(this);
        sendSecurityCodeButton.setOnClickListener(this);

        setTitleContent(isBind ? getString(R.string.register_title_bind) : getString(R.string.register_title));
        showTitleBackButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_button_send_code:
                sendSecurityCode();
                break;
            case R.id.register_button_register:
                // The same submit button serves both flows; isBind, fixed at creation, picks which
                // one runs.
                if (isBind)
                    bind();
                else
                    register();
                break;
        }
    }

    /**
     * Validates the inputs first; nothing is sent unless checkInput passes. The password is sent
     * together with the number and the code.
     */
    private void bind() {
        if (checkInput()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("code", code);
            params.put("password", pwd);
            MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_BINDINGMOBLIE, params, new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    showWaitingDialog();
                }

                @Override
                public void onSuccess(String body, Call call, Response response) {
                    hideWaitingDialog();
                    if (!isFinishing()){
                        JSONObject json = MyNetworkRequestHelper.decodeData(RegisterActivity.this, body);
                        if (json != null){
                            // TYPE_FROMADDRESS leaves for the add-address page and closes this
                            // screen; TYPE_ME stays here and shows the new number.
                            switch (type){
                                case TYPE_FROMADDRESS:
                                    ManageAddressActivity.lunch(RegisterActivity.this, ManageAddressActivity.MODE_ADD, ManageAddressActivity.TYPE_VIP, null);
                                    finish();
                                    break;
                                case TYPE_ME:
                                    haveBindLayout.setVisibility(View.VISIBLE);
                                    // Keeps the first three and the last three characters; for
                                    // example 12345678901 becomes 123*****901.
                                    bindMobileText.setText(mobile.substring(0,3) + "*****" + mobile.substring(8));
                                    break;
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
    }

    /**
     * Sends only the number and the code for checking. The password is not sent here but goes on
     * in the intent extras to the next screen, together with the number.
     */
    private void register() {
        if (checkInput()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("code", code);
            MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_CHECKVALIDATIONCODE, params, new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    showWaitingDialog();
                }

                @Override
                public void onSuccess(String body, Call call, Response response) {
                    hideWaitingDialog();
                    try {
                        // Reads the raw body instead of using decodeData; code 1 means the check
                        // passed, and otherwise the server's msg is shown if it is not empty.
                        JSONObject json = new JSONObject(body);
                        if (json.optInt("code") == 1) {
                            ToastUtil.showShortToast(getApplicationContext(), "校验通过");
                            Intent gotoInputInfoPageIntent = new Intent(RegisterActivity.this, RegisterInputInfoActivity.class);
                            gotoInputInfoPageIntent.putExtra("mobile", mobile);
                            gotoInputInfoPageIntent.putExtra("pwd", pwd);
                            startActivity(gotoInputInfoPageIntent);
                        } else {
                            String msg = json.optString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showShortToast(getApplicationContext(), msg);
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.showShortToast(getApplicationContext(), "异常错误：" + e.getMessage());
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    hideWaitingDialog();
                    ToastUtil.showShortToast(getApplicationContext(), "网络错误：" + e.getMessage());
                }
            });
        }
    }

    /**
     * Reads all four fields into the member strings and then tests them in a fixed order: mobile,
     * code, password, repeat, match. Only the first failure is toasted, and false is returned.
     */
    private boolean checkInput() {
        pwd = passwordEt.getText().toString().trim();
        repwd = rePasswordEt.getText().toString().trim();
        mobile = mobileEt.getText().toString().trim();
        code = securityCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showShortToast(this, getString(R.string.register_not_null_mobile));
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.showShortToast(this, getString(R.string.register_not_null_code));
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast(this, getString(R.string.register_not_null_pwd));
        } else if (TextUtils.isEmpty(repwd)) {
            ToastUtil.showShortToast(this, getString(R.string.register_not_null_repwd));
        } else if (!pwd.equals(repwd)) {
            ToastUtil.showShortToast(this, getString(R.string.register_pwd_different));
        } else
            return true;
        return false;
    }

    private void sendSecurityCode() {
        // A local copy that shadows the field, so sending a code needs only the number and leaves
        // the other inputs and the stored fields untouched.
        final String mobile = mobileEt.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showShortToast(this, getString(R.string.register_not_null_mobile));
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            // The bind flow sends a different type value from registration.
            params.put("type", isBind ? "4" : "1");
            MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_SENDSECURITYCODE, params, new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    showWaitingDialog();
                }

                @Override
                public void onSuccess(String body, Call call, Response response) {
                    hideWaitingDialog();
                    try {
                        JSONObject json = new JSONObject(body);
                        if (json.optInt("code") == 1) {
                            ToastUtil.showShortToast(getApplicationContext(), getString(R.string.register_code_send_success));
                            // The button is locked and shows the starting count before the first
                            // tick is scheduled one second later.
                            sendSecurityCodeButton.setClickable(false);
                            sendSecurityCodeButton.setText(lessTime + " s");
                            startResendTimer();
                        } else {
                            String msg = json.optString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showShortToast(getApplicationContext(), msg);
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.showShortToast(getApplicationContext(), "异常错误：" + e.getMessage());
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    hideWaitingDialog();
                    ToastUtil.showShortToast(getApplicationContext(), "网络错误：" + e.getMessage());
                }
            });
        }
    }

    /**
     * Seconds left on the countdown; the handler sets it back to 59 when the countdown ends, so
     * the next send starts fresh.
     */
    private int lessTime = 59;
    /**
     * Created without a Looper argument, it runs on the thread that builds the activity, which
     * lets handleMessage update the button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 is a tick that decrements, shows and reschedules; what 1 ends the countdown
            // and re-enables the button.
            switch (msg.what) {
                case 0:
                    lessTime--;
                    sendSecurityCodeButton.setText(lessTime + " s");
                    startResendTimer();
                    break;
                case 1:
                    lessTime = 59;
                    sendSecurityCodeButton.setText(R.string.register_send_code);
                    sendSecurityCodeButton.setClickable(true);
                    break;
            }
        }
    };

    /**
     * Schedules the next step one second ahead. From 59 the ticks show 58 down to 1; at 1 the
     * reset message is posted instead, so the button unlocks about 59 seconds after the send.
     */
    private void startResendTimer() {
        Message msg = handler.obtainMessage();
        if (lessTime > 1) {
            msg.what = 0;
            handler.sendMessageDelayed(msg, 1000);
        } else {
            msg.what = 1;
            handler.sendMessageDelayed(msg, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown's pending messages would keep the closed screen and update its views.
        handler.removeCallbacksAndMessages(null);
    }
}
