/*
 * Edits the user's nickname. initData fills the field from the local user record with the cursor
 * at its end, and the delete text clears it. The confirm button in the title bar trims the input,
 * rejects an empty result, and posts the nickname. On success, the returned user record replaces
 * the local one, its token is stored and the screen closes; every other outcome leaves the screen
 * open.
 */
package com.briravia.ispritis.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * 修改昵称
 */

public class ChangeNicknameActivity extends BaseActivity implements View.OnClickListener {

    private EditText nicknameEdit;
    private TextView deleteButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nickname);
        initView();
        initData();
    }

    private void initData() {
        UserInfoDBUtils userDB = new UserInfoDBUtils(this);
        UserInfoModel model = userDB.getUserInfo();
        if (model != null) {
            nicknameEdit.setText(model.getNickname());
            // Puts the cursor after the last character, so typing continues the current nickname.
            nicknameEdit.setSelection(model.getNickname().length());
        }
    }

    private void initView() {
        setTitleContent(getString(R.string.change_nickname_title));
        showTitleBackButton();
        // Registers this activity as the listener, which is why onClick also handles
        // R.id.title_right_text.
        setTitleRightText(getString(R.string.title_confirm), this);
        nicknameEdit = (EditText) findViewById(R.id.change_nickname_edittext);
        deleteButton = (TextView) findViewById(R.id.change_nickname_textview_delete);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_nickname_textview_delete:
                nicknameEdit.setText(null);
                break;
            case R.id.title_right_text:
                // Trimming makes a nickname of only spaces count as empty and be rejected before
                // any request.
                String nickname = nicknameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtil.showShortToast(this, getString(R.string.register_input_info_nickname_null));
                    return;
                }
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("nickname", nickname);
                MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_CHANGENICKNAME, params, new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showWaitingDialog();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The dialog is hidden before parsing, so it also closes when the body
                        // cannot be decoded.
                        hideWaitingDialog();
                        JSONObject json = MyNetworkRequestHelper.decodeData(ChangeNicknameActivity.this.getApplicationContext(), s);
                        if (json != null) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                UserInfoModel model = JsonUtils.fromJson(data.toString(), UserInfoModel.class);
                                if (model != null) {
                                    UserInfoDBUtils userDB = new UserInfoDBUtils(ChangeNicknameActivity.this);
                                    userDB.saveUserInfo(model);
                                    // The response carries a fresh token, which is saved with the
                                    // record so later requests use it.
                                    SharedPreferenceUtil.putString(ChangeNicknameActivity.this, MyConfig.SPConfigKey.token, model.getToken());
                                    ToastUtil.showShortToast(getApplicationContext(), getString(R.string.change_nickname_success));
                                    // The screen closes only after a full user record has been
                                    // parsed and saved; a response without one leaves the user on
                                    // this screen with no message.
                                    finish();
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
                break;
        }
    }
}
