/*
 * Report screen: the user picks one reason, optionally adds text, and sends a report about an item
 * identified by a type and an id. lunch passes the type and id as extras. onCreate reads them from
 * the intent on first creation and from the saved state afterwards, and onSaveInstanceState writes
 * them back. Tapping a reason calls refreshImg, which moves the check mark and records the choice
 * in mold. The title's right-hand text triggers send, which picks an endpoint by type, posts the
 * report and closes the screen on a decoded success.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONObject;

public class JubaoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent to the server as "mold".
     */
    public static final int MOLD_SEQING = 1;
    public static final int MOLD_YAOYAN = 2;
    public static final int MOLD_ZHENGZHI = 3;
    public static final int MOLD_YOUDAO = 4;
    public static final int MOLD_OTHER = 5;

    private TextView seqingText, yaoyanText, zhengzhiText, youdaoText, otherText;
    private ImageView seqingImg, yaoyanImg, zhengzhiImg, youdaoImg, otherImg;
    private EditText chooseOtherEdit; // 自定义输入

    private int mold = MOLD_SEQING; // 默认举报类型是 色情
    private int type; // 举报对象类型

    /**
     * Kinds of reported item. Except for TYPE_WINE, the value is sent as the "type" parameter;
     * TYPE_WINE selects its own endpoint instead and sends no type.
     */
    public static final int TYPE_ZIXUN = 1;
    public static final int TYPE_JIUYOU = 2;
    public static final int TYPE_ACTIVE = 4;
    public static final int TYPE_WINE = 5;

    private String id; // 举报的数据ID

    /**
     * type should be one of the TYPE_ constants and id the reported item's id; both travel as the
     * extras "TYPE" and "ID".
     */
    public static void lunch(Context mContext, int type, String id) {
        Intent i = new Intent(mContext, JubaoActivity.class);
        i.putExtra("TYPE", type);
        i.putExtra("ID", id);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jubao);
        if (null == savedInstanceState) {
            // A missing extra gives type -1, which send treats like any non-wine type and posts to
            // the shared endpoint.
            type = getIntent().getIntExtra("TYPE", -1);
            id = getIntent().getStringExtra("ID");
        } else {
            type = savedInstanceState.getInt("TYPE");
            id = savedInstanceState.getString("ID");
        }
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("TYPE", type);
        outState.putString("ID", id);
    }

    private void initView() {
        setTitleContent(getString(R.string.jubao_title));
        showTitleBackButton();
        // This activity is passed as the listener, which is why onClick also handles
        // title_right_text.
        setTitleRightText(getString(R.string.title_send), this);
        seqingText = (TextView) findViewById(R.id.jubao_seqing);
        yaoyanText = (TextView) findViewById(R.id.jubao_yaoyan);
        zhengzhiText = (TextView) findViewById(R.id.jubao_zhengzhi);
        youdaoText = (TextView) findViewById(R.id.jubao_youdao);
        otherText = (TextView) findViewById(R.id.jubao_other);
        seqingImg = (ImageView) findViewById(R.id.jubao_seqing_choosed);
        yaoyanImg = (ImageView) findViewById(R.id.jubao_yaoyan_choosed);
        zhengzhiImg = (ImageView) findViewById(R.id.jubao_zhengzhi_choosed);
        youdaoImg = (ImageView) findViewById(R.id.jubao_youdao_choosed);
        otherImg = (ImageView) findViewById(R.id.jubao_other_choosed);
        chooseOtherEdit = (EditText) findViewById(R.id.jubao_edit);

        seqingText.setOnClickListener(this);
        yaoyanText.setOnClickListener(this);
        zhengzhiText.setOnClickListener(this);
        youdaoText.setOnClickListener(this);
        otherText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jubao_seqing:
                refreshImg(MOLD_SEQING);
                break;

            case R.id.jubao_yaoyan:
                refreshImg(MOLD_YAOYAN);
                break;
            case R.id.jubao_zhengzhi:
                refreshImg(MOLD_ZHENGZHI);
                break;

            case R.id.jubao_youdao:
                refreshImg(MOLD_YOUDAO);
                break;
            case R.id.jubao_other:
                refreshImg(MOLD_OTHER);
                break;

            case R.id.title_right_text:
                send();
                break;
        }
    }

    private void send() {
        // Only the "other" reason requires text. For the fixed reasons the field may be empty, and
        // its trimmed content is still sent.
        if (mold == MOLD_OTHER && TextUtils.isEmpty(chooseOtherEdit.getText().toString().trim())) {
            ToastUtil.showShortToast(this, getString(R.string.jubao_other_hint));
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        String method = "";
        params.put("id", id);

        // Example: type TYPE_ACTIVE (4) with mold MOLD_YAOYAN posts id, type 4, mold 2 and content
        // to the shared report endpoint. TYPE_WINE posts id, mold and content to the wine
        // endpoint.
        if (type == TYPE_WINE) {
            method = MyConfig.NetWorkRequest.METHOD_ADDWINEREPORT;
        } else {
            method = MyConfig.NetWorkRequest.METHOD_ADDINFORMATIONANDCIRCLEANDACTIVITYREPORT;
            params.put("type", type);
        }
        params.put("mold", mold);
        params.put("content", chooseOtherEdit.getText().toString().trim());

        MyNetworkRequestHelper.postRequestO(this, method, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (!isFinishing()) {
                    hideWaitingDialog();
                    JSONObject json = MyNetworkRequestHelper.decodeData(JubaoActivity.this, s);
                    if (json != null) {
                        ToastUtil.showShortToast(getApplicationContext(), getString(R.string.jubao_success));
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
     * Shows the check mark for the given reason and hides the other four, then stores the reason.
     * The parameter shadows the field, hence this.mold.
     */
    private void refreshImg(int mold) {
        seqingImg.setVisibility(mold == MOLD_SEQING ? View.VISIBLE : View.GONE);
        yaoyanImg.setVisibility(mold == MOLD_YAOYAN ? View.VISIBLE : View.GONE);
        zhengzhiImg.setVisibility(mold == MOLD_ZHENGZHI ? View.VISIBLE : View.GONE);
        youdaoImg.setVisibility(mold == MOLD_YOUDAO ? View.VISIBLE : View.GONE);
        otherImg.setVisibility(mold == MOLD_OTHER ? View.VISIBLE : View.GONE);
        this.mold = mold;
    }
}
