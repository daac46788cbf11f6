/*
 * Lets the signed-in user change their password. onCreate builds the title bar and finds the three
 * password fields, and taps on the title's confirm text reach onClick. onClick runs checkInput,
 * then posts the new and old passwords. When the reply parses and carries a user record, that
 * record is written to the local user database and its token to shared preferences, and then the
 * screen closes.
 */
package com.briravia.ispritis.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.db.UserInfoDBUtils;
import com.briravia.ispritis.model.UserInfoModel;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myutils.SharedPreferenceUtil;
import com.briravia.ispritis.myutils.ToastUtil;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 修改密码界面
 */

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three inputs are bound in initView. Every read trims surrounding whitespace, so a
     * password typed with leading or trailing spaces is validated and sent without them.
     */
    private EditText oldPwdEditText;
    private EditText newPwdEditText;
    private EditText confirmNewPwdEditText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initView();
    }

    private void initView() {
        setTitleContent(getString(R.string.change_pwd_title));
        showTitleBackButton();
        // Registers this activity as the listener for the confirm text. onClick acts only on the
        // id title_right_text and ignores any other view.
        setTitleRightText(getString(R.string.title_confirm), this);

        newPwdEditText = (EditText) findViewById(R.id.change_pwd_new);
        oldPwdEditText = (EditText) findViewById(R.id.change_pwd_old);
        confirmNewPwdEditText = (EditText) findViewById(R.id.change_pwd_new_confirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_text:
                if (checkInput()) {
                    // Both values are trimmed again here, so they match what checkInput validated.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("password", newPwdEditText.getText().toString().trim());
                    params.put("old_password", oldPwdEditText.getText().toString().trim());
                    MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_CHANGEPASSWORD, params, new
                            StringCallback() {
                                @Override
                                public void onBefore(BaseRequest request) {
                                    super.onBefore(request);
                                    // The dialog is shown before the request goes out, and
                                    // onSuccess and onError each hide it.
                                    showWaitingDialog();
                                }

                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    // The dialog is hidden first, so it is dismissed even when the
                                    // reply is rejected below. If decodeData returns null, data is
                                    // absent, or parsing yields null, nothing else happens: the
                                    // screen stays open and no success toast appears.
                                    hideWaitingDialog();
                                    JSONObject res = MyNetworkRequestHelper.decodeData(getApplicationContext(), s);
                                    if (res != null) {
                                        JSONObject data = res.optJSONObject("data");
                                        if (data != null) {
                                            UserInfoModel me = JsonUtils.fromJson(data.toString(), UserInfoModel.class);
                                            if (me != null) {
//                                                保存到数据库
                                                UserInfoDBUtils db = new UserInfoDBUtils(ChangePasswordActivity.this);
                                                db.saveUserInfo(me);
//                                                保存token
                                                SharedPreferenceUtil.putString(ChangePasswordActivity.this, MyConfig
                                                        .SPConfigKey.token, me.getToken());
                                                ToastUtil.showShortToast(getApplicationContext(), getString(R.string
                                                        .change_pwd_success));
                                                // The screen finishes only after both the database
                                                // record and the token are stored.
                                                finish();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    hideWaitingDialog();
                                    // The dialog is hidden first, and only the exception is handed
                                    // to noticeErro.
                                    MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
                                }
                            });
                }
                break;
        }
    }

    /**
     * Checks in a fixed order: old password, new password, confirmation, then whether new and
     * confirmation match. Only the first failure is toasted before returning false. Example: new
     * "x1" with confirmation " x1 " passes, because both sides are trimmed before equals. New "x1"
     * with confirmation "x2" shows the mismatch message. The method returns true only when every
     * check passes.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(oldPwdEditText.getText().toString().trim())) {
            ToastUtil.showShortToast(getApplicationContext(), getString(R.string.change_pwd_null_old));
        } else if (TextUtils.isEmpty(newPwdEditText.getText().toString().trim())) {
            ToastUtil.showShortToast(getApplicationContext(), getString(R.string.change_pwd_null_new));
        } else if (TextUtils.isEmpty(confirmNewPwdEditText.getText().toString().trim())) {
            ToastUtil.showShortToast(getApplicationContext(), getString(R.string.change_pwd_null_new_confirm));
        } else if (!confirmNewPwdEditText.getText().toString().trim().equals(newPwdEditText.getText().toString()
                .trim())) {
            ToastUtil.showShortToast(getApplicationContext(), getString(R.string.register_pwd_different));
        } else {
            return true;
        }
        return false;
    }
}
