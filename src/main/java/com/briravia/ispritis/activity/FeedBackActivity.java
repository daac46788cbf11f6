/*
 * Lets the user type feedback and send it from the title bar's right-hand text. The click handler
 * trims the text and shows the hint as a toast when it is empty; otherwise it calls feedBack,
 * which posts the text as "content". A waiting dialog covers the request. A decoded success shows
 * a toast and closes the screen, while a network error is reported and the screen stays open.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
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

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

    /**
     * Starts this screen from any context; it takes no extras.
     */
    public static void lunch(Context mContext) {
        Intent i = new Intent(mContext, FeedBackActivity.class);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitleContent(getString(R.string.feedback_title));
        showTitleBackButton();
        final EditText edit = (EditText) findViewById(R.id.feed_back_edit);

        setTitleRightText(getString(R.string.title_send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input trims to empty and is rejected the same as no input.
                String content = edit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showShortToast(getApplicationContext(), getString((R.string.feedback_hint)));
                } else {
                    feedBack(content);
                }
            }
        });
    }

    private void feedBack(String content) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("content", content);
        MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_FEEDBACK, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showWaitingDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The response can arrive after the user has left the screen; the dialog and
                // finish are skipped then.
                if (!isFinishing()) {
                    hideWaitingDialog();
                    JSONObject json = MyNetworkRequestHelper.decodeData(FeedBackActivity.this, s);
                    // A null from decodeData is treated as a failed submission: the screen stays
                    // open with the text intact, so the user can send again.
                    if (json != null) {
                        ToastUtil.showShortToast(getApplicationContext(), "反馈成功");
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
}
