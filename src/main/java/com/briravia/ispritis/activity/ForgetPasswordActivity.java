/*
 * Resets a forgotten password by phone: the user requests an SMS code, then submits mobile, code
 * and a new password. It reuses the registration layout, only relabelling the submit button, and
 * routes both buttons through one onClick. A successful code request locks the send button and
 * starts a one-second countdown. The handler and startResendTimer drive that countdown and share
 * lessTime, and the button unlocks when it runs out. Submission must first pass checkInput;
 * resetPwd then posts the values and closes the screen on a decoded success.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * 找回登录密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Button sendCode;
    private Button submitButton;
    private EditText mobileEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private EditText pwdConfirmEdit;

    /**
     * Seconds shown on the send button during the countdown. handleMessage counts it down and sets
     * it back to 59 when the countdown ends, ready for the next request.
     */
    private int lessTime = 59;

    public static void luch(Context mConetext) {
        Intent i = new Intent(mConetext, ForgetPasswordActivity.class);
        mConetext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitleContent(getString(R.string.forget_pwd_title));
        showTitleBackButton();
        initView();
    }

    private void initView() {
        submitButton = (Button) findViewById(R.id.register_button_register);
        submitButton.setText(getString(R.string.forget_pwd_submit));
        sendCode = (Button) findViewById(R.id.register_button_send_code);
        sendCode.setOnClickListener(this);
        mobileEdit = (EditText) findViewById(R.id.register_edit_mobile);
        codeEdit = (EditText) findViewById(R.id.register_edit_scode);
        pwdEdit = (EditText) findViewById(R.id.register_edit_pwd);
        pwdConfirmEdit = (EditText) findViewById(R.id.register_edit_repwd);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_button_send_code:
                sendSecurityCode();
                break;
            case R.id.register_button_register:
                if (checkInput()) {
                    resetPwd();
                }
                break;
        }
    }

    /**
     * Only checks that a mobile number was entered, since the other fields are not needed yet. The
     * code request is sent with type "2".
     */
    private void sendSecurityCode() {
        String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showShortToast(this, getString(R.string.register_not_null_mobile));
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("type", "2");
            MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_SENDSECURITYCODE, params, new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    showWaitingDialog();
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    hideWaitingDialog();
                    try {
                        JSONObject json = new JSONObject(s);
                        // This reply is parsed directly rather than through decodeData. Only code
                        // 1 counts as sent; any other code shows the server's msg when it has one
                        // and leaves the button usable for another try.
                        if (json.optInt("code") == 1) {
                            ToastUtil.showShortToast(getApplicationContext(), getString(R.string.register_code_send_success));
                            // The button is locked and shows the starting value (59 s) at once;
                            // the first tick follows a second later.
                            sendCode.setClickable(false);
                            sendCode.setText(lessTime + " s");
                            startResendTimer();
                        } else {
                            String msg = json.optString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showShortToast(getApplicationContext(), msg);
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON lands here, with the parser's message in the
                        // toast, and no countdown starts.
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
     * Only called after checkInput passes. The confirmation field is not sent, because equality
     * was checked locally. Values are trimmed the same way checkInput trimmed them, so what passed
     * the checks is what the server receives.
     */
    private void resetPwd() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile",  mobileEdit.getText().toString().trim());
        params.put("password", pwdEdit.getText().toString().trim());
        params.put("code", codeEdit.getText().toString().trim());
        MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_FORGOTPASSWORD, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (!isFinishing()) {
                    hideWaitingDialog();
                    JSONObject json = MyNetworkRequestHelper.decodeData(ForgetPasswordActivity.this, s);
                    if (json != null) {
                        ToastUtil.showShortToast(getApplicationContext(), getString(R.string.forget_pwd_submit_success));
                        finish();
                    }
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showWaitingDialog();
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
     * 处理倒计时发送方法
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 is one tick: decrement, show the new value and schedule the next message.
            // what 1 ends the countdown and restores the original label and clickability.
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
     * Schedules one message a second ahead, choosing tick or finish from the current value. Trace:
     * the button shows 59 s at the start, and each tick lowers it by one down to 1 s. At 1 the
     * next message is the finish, so the button unlocks about 59 seconds after the code was sent.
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


    /**
     * Checks the fields in a fixed order and toasts only the first problem: mobile, code,
     * password, confirmation, then whether the two passwords match after trimming. Returns true
     * only when all of them pass.
     */
    private boolean checkInput() {
        boolean result = false;
        String pwd = pwdEdit.getText().toString().trim();
        String repwd = pwdConfirmEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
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
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown's pending messages would keep the closed screen and update its views.
        handler.removeCallbacksAndMessages(null);
    }
}
