/*
 * Runs the login screen. The user either submits a mobile number and password, or signs in through
 * QQ, Sina Weibo or WeChat with the Umeng SDK. Password login posts the credentials and, when the
 * response code is 1, parses the user, stores it through UserInfoDBUtils, writes the login flag
 * and token to shared preferences and closes the screen. Third-party login first authorizes with
 * the platform, then asks the server whether that openid is known. A known user is stored the same
 * way. An unknown one has its profile fetched and passed to the main thread through a Handler, its
 * avatar uploaded to Qiniu, and a registration request sent.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.base.MyApplication;
import com.briravia.ispritis.db.UserInfoDBUtils;
import com.briravia.ispritis.model.MyBundleMap;
import com.briravia.ispritis.model.UserInfoModel;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myutils.SharedPreferenceUtil;
import com.briravia.ispritis.myutils.ToastUtil;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText editAccount;
    private EditText editPwd;
    private TextView register;
    private TextView forgetPwd;
    private ImageView loginQQ;
    private ImageView loginSina;
    private ImageView loginWechat;
    UMShareAPI mShareAPI;
    UMAuthListener umAuthListener;

    /**
     * Starts the screen with a slide-up entrance. The context is cast to BaseActivity for
     * overridePendingTransition, so passing any other Context, such as an application context,
     * throws ClassCastException. The back-key exit in onKeyDown plays the reverse of this
     * animation pair.
     */
    public static void lunch(Context mContext) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);

        ((BaseActivity) mContext).overridePendingTransition(R.anim.anim_activity_up, R.anim.anim_alpha_out);
    }

    //获取登陆平台
    public static int getLoginType(SHARE_MEDIA platform) {
        // Maps a platform to the numeric type sent to the server: SINA gives 1, QQ 2, WEIXIN 3,
        // null 4, and any other platform 0. A null argument sets 4 and then matches none of the
        // branches below, so 4 is returned. The same number later decides which map key supplies
        // the openid.
        int type = 0;
        if (platform == null) {
            type = 4;
        }
        if (platform == SHARE_MEDIA.SINA) {
            type = 1;
        } else if (platform == SHARE_MEDIA.QQ) {
            type = 2;
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            type = 3;
        }
        return type;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initView must run before initData, because initData sets the visibility of image views
        // that initView looks up.
        initView();
        initData();
    }

    private void initData() {
        // Each third-party button is visible only when the matching app is installed on the
        // device. Views set to GONE receive no clicks, so doOtherLogin is reached only for
        // platforms that can be authorized.
        mShareAPI = UMShareAPI.get(this);
        loginQQ.setVisibility(mShareAPI.isInstall(this, SHARE_MEDIA.QQ) ? View.VISIBLE : View.GONE);
        loginSina.setVisibility(mShareAPI.isInstall(this, SHARE_MEDIA.SINA) ? View.VISIBLE : View.GONE);
        loginWechat.setVisibility(mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN) ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        findViewById(R.id.login_button).setOnClickListener(this);
        editAccount = (EditText) findViewById(R.id.login_edit_account);
        editPwd = (EditText) findViewById(R.id.login_edit_pwd);
        register = (TextView) findViewById(R.id.login_register);
        forgetPwd = (TextView) findViewById(R.id.login_forget_pwd);
        loginQQ = (ImageView) findViewById(R.id.login_other_qq);
        loginSina = (ImageView) findViewById(R.id.login_other_sina);
        loginWechat = (ImageView) findViewById(R.id.login_other_wechat);

        register.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        loginWechat.setOnClickListener(this);
        loginSina.setOnClickListener(this);
        loginQQ.setOnClickListener(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the reverse of the entrance animation used by lunch and
        // consumes the event. Every other key gets the default handling.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_activity_down);
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }


    @Override
    public void onClick(View v) {
        // Every clickable view registered in initView shares this listener, so each case is keyed
        // on a view id.
        switch (v.getId()) {
            case R.id.login_register:
                //跳转注册界面
                Intent gotoRegisterIntent = new Intent(this, RegisterActivity.class);
                startActivity(gotoRegisterIntent);
                break;
            case R.id.login_button:
                checkAndGotoLogin();
                break;

            case R.id.login_forget_pwd:
                ForgetPasswordActivity.luch(this);
                break;

            case R.id.login_other_wechat:
                doOtherLogin(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_other_sina:
                doOtherLogin(SHARE_MEDIA.SINA);
                break;
            case R.id.login_other_qq:
                doOtherLogin(SHARE_MEDIA.QQ);
                break;
            default:
                break;
        }
    }

    /**
     * 第三方平台登陆
     */
    private void doOtherLogin(SHARE_MEDIA platform) {
        // When the storage permission is missing, checkPermmison only starts the system prompt and
        // returns false, so this tap starts nothing. The user must tap again once the permission
        // is granted, because onRequestPermissionsResult does not resume the login.
        if (checkPermmison(1)) {
            // Each tap builds a fresh listener and replaces the one held in the field.
            umAuthListener = new UMAuthListener() {
                @Override
                public void onComplete(final SHARE_MEDIA platform, int action, Map<String, String> data) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Sina reports its user id under uid and the other platforms under openid, so
                    // type 1 reads uid. The id is sent together with the platform type.
                    params.put("openid", (getLoginType(platform) == 1 ? data.get("uid") : data.get("openid")));
                    params.put("type", String.valueOf(getLoginType(platform)));
                    MyNetworkRequestHelper.postRequest(LoginActivity.this, MyConfig.NetWorkRequest.METHOD_LOGIN_OTHERPLATFORM,
                            params, new StringCallback() {
                                @Override
                                public void onBefore(BaseRequest request) {
                                    super.onBefore(request);
                                    LoginActivity.this.showWaitingDialog();
                                }

                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    // The activity may have closed while the request was running.
                                    // Returning early keeps the callback from touching the dialog
                                    // or starting a registration for a finished screen.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    LoginActivity.this.hideWaitingDialog();
                                    JSONObject json = MyNetworkRequestHelper.decodeData(LoginActivity.this, s);
                                    if (json != null) {
                                        JSONObject data = json.optJSONObject("data");
                                        if (data != null) {
                                            // An is_reg of 0 means the server has no account for
                                            // this openid, so the profile is fetched and a
                                            // registration follows. optInt also yields 0 when the
                                            // field is absent, which takes the same branch. Any
                                            // other value logs in with the returned info object.
                                            int isReg = data.optInt("is_reg");//是否注册
                                            if (isReg == 0) {
                                                otherPlatformRegist(platform);
                                            } else {
                                                JSONObject info = data.optJSONObject("info");
                                                if (info != null) {
                                                    UserInfoDBUtils userDB = new UserInfoDBUtils(LoginActivity.this);
                                                    final UserInfoModel userModel = JsonUtils.fromJson(info.toString(), UserInfoModel.class);
                                                    // The user row, the login flag and the token are all
                                                    // written before finish, so the screen that resumes
                                                    // next can read the logged-in state.
                                                    userDB.saveUserInfo(userModel);
                                                    SharedPreferenceUtil.putBoolean(LoginActivity.this, MyConfig.SPConfigKey.isLogin, true);
                                                    SharedPreferenceUtil.putString(LoginActivity.this, MyConfig.SPConfigKey.token, userModel.getToken());
                                                    finish();
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    LoginActivity.this.hideWaitingDialog();
                                    // Request failures hide the dialog and leave the screen open,
                                    // so the user can try again.
                                    MyNetworkRequestHelper.noticeErro(getApplicationContext(),e);
                                }
                            }
                    );
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    // Authorization failure or cancellation only shows a toast. No waiting dialog
                    // is open yet, because the server request starts only in onComplete.
                    Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
                }
            };
            mShareAPI.doOauthVerify(this, platform, umAuthListener);
        }

    }

    private boolean checkPermmison(int requestCode) {
        boolean granted = false;
        // Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts
        // the asynchronous system prompt with the given request code and returns false at once,
        // before the user answers.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else {
            granted = true;
        }
        return granted;
    }

    /**
     * Created on the main thread while the activity is being constructed, so messages sent by
     * otherPlatformRegist are handled on that thread. This moves oRegister, which starts a Glide
     * load into a target, onto the main thread whichever thread the Umeng callback used.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // what 1 is the only message handled. Its bundle carries the platform type and
                    // the profile map wrapped in MyBundleMap, both put there by
                    // otherPlatformRegist.
                    int type = msg.getData().getInt("type");
                    MyBundleMap map = (MyBundleMap) msg.getData().getSerializable("map");
                    oRegister(type, map.getStingMap());

                    break;
            }
        }
    };

    //处理第三方返回来的数据参数并尝试注册该用户信息到爱塑体
    private void oRegister(final int type, final Map<String, String> map) {
        // Loads the platform avatar from profile_image_url as a bitmap. Registration continues
        // only when the image is ready, in onResourceReady.
        Glide.with(this).load(map.get("profile_image_url")).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                //获取七牛token
                MyNetworkRequestHelper.postRequest(LoginActivity.this, MyConfig.NetWorkRequest.METHOD_GETPUBLICUPLOADTOKEN,
                        new HashMap<String, String>(), new StringCallback() {
                            @Override
                            public void onBefore(BaseRequest request) {
                                super.onBefore(request);
                                // The dialog shown here stays up through the upload and the
                                // register request, and each path that ends the chain hides it.
                                LoginActivity.this.showWaitingDialog();
                            }

                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                JSONObject json = MyNetworkRequestHelper.decodeData(getApplicationContext(), s);
                                if (json != null) {
                                    //时间戳 加随机数
                                    Random random = new Random();
                                    // The object key is Customer/ followed by a 14-digit local
                                    // timestamp in yyyyMMddHHmmss form, then a random number from
                                    // 0 to 999999 with no zero padding. A draw of 42 adds two
                                    // digits and 999999 adds six. The random part makes it less
                                    // likely that two uploads in the same second share a key.
                                    String key = "Customer/" + new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + random.nextInt(1000000) + ".jpg";
                                    // The data field of the decoded response serves as the Qiniu
                                    // upload token for this single put.
                                    String imageToken = json.optString("data");
                                    UploadManager uploadManager = ((MyApplication) getApplication()).getUploadManager();
                                    // The bitmap is written out by
                                    // RegisterInputInfoActivity.saveBitmap and uploaded under the
                                    // key. The completion handler decides whether registration
                                    // goes ahead.
                                    uploadManager.put(RegisterInputInfoActivity.saveBitmap(LoginActivity.this, resource), key, imageToken, new UpCompletionHandler() {
                                        @Override
                                        public void complete(String key, ResponseInfo info, JSONObject response) {
                                            // A failed upload stored no file under the key, so no account is registered with it.
                                            if (!info.isOK()) {
                                                LoginActivity.this.hideWaitingDialog();
                                                ToastUtil.showShortToast(getApplicationContext(), "图片上传失败");
                                                return;
                                            }
                                            HashMap<String, String> params = new HashMap<String, String>();
                                            params.put("type", String.valueOf(type));
                                            params.put("nickname", map.get("screen_name"));
                                            // head_image is sent as the object key used for the
                                            // upload, not as a full URL.
                                            params.put("head_image", key);
                                            // Here the Sina id comes from the profile map's id
                                            // entry, unlike the uid used at authorization. The
                                            // other platforms again use openid.
                                            params.put("openid", type == 1 ? map.get("id") : map.get("openid"));
                                            MyNetworkRequestHelper.postRequest(LoginActivity.this, MyConfig.NetWorkRequest.METHOD_REGISTER, params, new StringCallback() {
                                                @Override
                                                public void onSuccess(String s, Call call, Response response) {
                                                    // The dialog is hidden first, so it closes even when
                                                    // the response cannot be decoded or parsed. Only a
                                                    // parsed model leads to storing the user and
                                                    // finishing.
                                                    LoginActivity.this.hideWaitingDialog();
                                                    JSONObject json = MyNetworkRequestHelper.decodeData(LoginActivity.this, s);
                                                    if (json != null) {
                                                        JSONObject data = json.optJSONObject("data");
                                                        if (data != null) {
                                                            UserInfoModel model = JsonUtils.fromJson(data.toString(), UserInfoModel.class);
                                                            if (model != null) {
                                                                UserInfoDBUtils userInfoDBUtils = new UserInfoDBUtils(LoginActivity.this);
                                                                userInfoDBUtils.saveUserInfo(model);
                                                                //登陆标识
                                                                SharedPreferenceUtil.putBoolean(LoginActivity.this, MyConfig.SPConfigKey.isLogin, true);
                                                                SharedPreferenceUtil.putString(LoginActivity.this, MyConfig.SPConfigKey.token, model.getToken());
                                                                finish();
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(Call call, Response response, Exception e) {
                                                    super.onError(call, response, e);
                                                    LoginActivity.this.hideWaitingDialog();
                                                    ToastUtil.showShortToast(getApplicationContext(), "网络错误：" + e.getMessage());
                                                }
                                            });
                                        }
                                    }, null);
                                } else {
                                    // A token response that fails to decode ends the chain here,
                                    // so the dialog has to be hidden without any upload taking
                                    // place.
                                    LoginActivity.this.hideWaitingDialog();
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                LoginActivity.this.hideWaitingDialog();
                                // A failed token request stops before any upload, shows the
                                // exception message, and leaves the screen open.
                                ToastUtil.showShortToast(getApplicationContext(), "网络异常：" + e.getMessage());
                            }
                        });
            }
        });

    }

    /**
     * 第三方平台注册
     *
     * @param platform
     */
    private void otherPlatformRegist(final SHARE_MEDIA platform) {
        // Fetches the full profile for the platform that has just authorized. The captured
        // platform argument, not share_media, decides the type that is passed on.
        UMAuthListener infoListenner = new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                // The map is wrapped so it can travel in a Bundle as a Serializable. The message
                // goes to the main-thread handler instead of calling oRegister directly.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("type", getLoginType(platform));
                MyBundleMap bundlemap = new MyBundleMap();
                bundlemap.setStingMap(map);
                bundle.putSerializable("map", bundlemap);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            // Errors and cancellation here are silent. No dialog is open at this point, because
            // the login request's onSuccess has already hidden it.
            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {

            }
        };
        mShareAPI.getPlatformInfo(this, platform, infoListenner);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only delegates to the base class, so a permission granted here does not restart
        // doOtherLogin.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Umeng SDK, so it can deliver authorization and profile
        // results to the listeners passed to doOauthVerify and getPlatformInfo.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    private void checkAndGotoLogin() {
        // Both fields are trimmed, so input made only of spaces counts as empty and shows the
        // login_null message instead of sending a request.
        String accout = editAccount.getText().toString().trim();
        String pwd = editPwd.getText().toString().trim();
        if (!TextUtils.isEmpty(accout) && !TextUtils.isEmpty(pwd)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mobile", accout);
            params.put("password", pwd);
            MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_LOGIN, params, new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    LoginActivity.this.showWaitingDialog();
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    LoginActivity.this.hideWaitingDialog();
                    try {
                        // Unlike the third-party flows, the response is parsed directly with
                        // JSONObject rather than through MyNetworkRequestHelper.decodeData. Code 1
                        // is the only success value, and any other code shows the server's msg
                        // when it is non-empty.
                        JSONObject json = new JSONObject(s);
                        int code = json.optInt("code");
                        if (code == 1) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                UserInfoModel userModel = JsonUtils.fromJson(data.toString(), UserInfoModel.class);
                                if (userModel != null) {
                                    UserInfoDBUtils userInfoDBUtils = new UserInfoDBUtils(LoginActivity.this);
                                    userInfoDBUtils.saveUserInfo(userModel);
                                    //登陆标识
                                    SharedPreferenceUtil.putBoolean(LoginActivity.this, MyConfig.SPConfigKey.isLogin, true);
                                    SharedPreferenceUtil.putString(LoginActivity.this, MyConfig.SPConfigKey.token, userModel.getToken());
                                }
                                // finish runs whenever data is present, even if the model could
                                // not be parsed and nothing was stored.
                                finish();
                            }
                        } else {
                            String msg = json.optString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showShortToast(getApplicationContext(), msg);
                            }
                        }

                    } catch (JSONException e) {
                        // Malformed JSON shows the exception message and leaves the screen open.
                        ToastUtil.showShortToast(getApplicationContext(), "异常错误：" + e.getMessage());
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    LoginActivity.this.hideWaitingDialog();
                    // Request failures hide the dialog and keep the typed account and password for
                    // another attempt.
                    ToastUtil.showShortToast(getApplicationContext(), "网络异常");
                }
            });
        } else {
            ToastUtil.showShortToast(getApplicationContext(), getString(R.string.login_null));
        }
    }
}
