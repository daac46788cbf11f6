/*
 * Shows the settings screen: account actions that need a login, the cache size label and cache
 * clearing, feedback and about pages, a group-join intent, and logout. Login state is read from
 * the shared-preference isLogin flag each time it is needed, so both onResume and checkIsLogin
 * pick up changes made on other screens. Cache clearing is deferred through the handler: a click
 * queues message 0 and shows a waiting dialog, and the handler later deletes the cache, resets the
 * label and hides the dialog. Logout goes through a confirmation dialog that clears the stored
 * user data and closes the activity.
 */
package com.briravia.ispritis.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.db.UserInfoDBUtils;
import com.briravia.ispritis.myutils.DataCleanManager;
import com.briravia.ispritis.myutils.SharedPreferenceUtil;
import com.briravia.ispritis.myutils.ToastUtil;

/**
 * 设置
 */

public class SettingsActivity extends BaseActivity implements View.OnClickListener{

    private Button logoutButton;

    private TextView cacheText;

    /**
     * Created in a field initializer on the main thread, so it uses the main looper and the cache
     * deletion for what 0 runs there once the 2000 ms delay set in onClick has passed.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    //清除缓存
                    DataCleanManager.cleanInternalCache(SettingsActivity.this);
                    // The label is set to a fixed "0 MB" instead of being measured again after the
                    // deletion.
                    cacheText.setText("0 MB");
                    // Closes the dialog opened by the clean-cache click; showing and hiding must
                    // stay paired, or the dialog stays on screen.
                    hideWaitingDialog();
                    ToastUtil.showShortToast(getApplicationContext(),getString(R.string.settings_clean_cache_success));
                    break;
            }
        }
    };

    /**
     * Kept as a field so the negative button listener can dismiss it; logout assigns it before
     * show, so it is set by the time any button is pressed.
     */
    private AlertDialog logoutDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();

        initData();
    }

    /**
     * Any exception while measuring getCacheDir falls back to showing "0 MB" instead of failing
     * onCreate.
     */
    private void initData() {
        try {
            cacheText.setText(DataCleanManager.getCacheSize(getCacheDir()));
        }catch (Exception e){
            cacheText.setText("0 MB");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so after signing in on LoginActivity the logout button
        // appears, and after logging out it is hidden.
        boolean islogin = SharedPreferenceUtil.getBoolean(this, MyConfig.SPConfigKey.isLogin,false);
        if(islogin){
            logoutButton.setVisibility(View.VISIBLE);
        }else{
            logoutButton.setVisibility(View.GONE);
        }
    }

    private void initView() {
        setTitleContent(getString(R.string.settings_title));
        showTitleBackButton();
        findViewById(R.id.settings_change_pwd).setOnClickListener(this);
        findViewById(R.id.settings_change_nickname).setOnClickListener(this);
        findViewById(R.id.settings_change_image).setOnClickListener(this);
        findViewById(R.id.settings_bind_mobile).setOnClickListener(this);
        findViewById(R.id.settings_bind_other).setOnClickListener(this);
        findViewById(R.id.settings_about_us).setOnClickListener(this);
        findViewById(R.id.settings_contact_us).setOnClickListener(this);
        findViewById(R.id.settings_feedback).setOnClickListener(this);
        // Only the logout button and the cache label are kept as fields, because onResume and the
        // handler change them later; the other rows only need click handling.
        logoutButton = (Button)findViewById(R.id.settings_button_logout);
        logoutButton.setOnClickListener(this);
        cacheText = (TextView)findViewById(R.id.settings_textview_cache);
        findViewById(R.id.settings_relativelarout_clean_cache).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cases that open a plain activity only set jumpIntent, and it is started once after the
        // switch; when checkIsLogin fails it stays null and only the login page opens.
        Intent jumpIntent=null;
        switch (v.getId()){
            case R.id.settings_bind_mobile:
                if(checkIsLogin()){
                    RegisterActivity.lunch(this,true, RegisterActivity.TYPE_ME);
                }
                break;
            case R.id.settings_bind_other:
                if(checkIsLogin()){
                    BindOtherActivity.lunch(this);
                }
                break;
            case R.id.settings_change_pwd:
                if(checkIsLogin()){
                    jumpIntent = new Intent(this,ChangePasswordActivity.class);
                }
                break;
            case R.id.settings_change_nickname:
                if(checkIsLogin()){
                    jumpIntent = new Intent(this,ChangeNicknameActivity.class);
                }
                break;
            case R.id.settings_change_image:
                if(checkIsLogin()){
                    jumpIntent = new Intent(this,ChangeImageActivity.class);
                }
                break;
            case R.id.settings_relativelarout_clean_cache:
                // The delay only keeps the waiting dialog on screen; the deletion itself happens
                // in handleMessage, which also hides the dialog shown on the next line.
                Message msg = handler.obtainMessage(0);
                handler.sendMessageDelayed(msg,2000);
                showWaitingDialog(getString(R.string.settings_cleaning));
                break;
            case R.id.settings_feedback:
                FeedBackActivity.lunch(this);
                break;
            case R.id.settings_contact_us:
                // A false result means no app accepted the intent, so the user is asked to install
                // a newer client.
                if(!joinQQGroup("YOUR_QQ_GROUP_KEY")){
                    ToastUtil.showShortToast(getApplicationContext(),"请下载最新版本QQ客户端");
                }
                break;
            case R.id.settings_about_us:
                AboutUsActivity.lunch(this);
                break;
            case R.id.settings_button_logout:
                logout();
                break;
        }
        if(jumpIntent!=null){
            startActivity(jumpIntent);
        }
    }


    /**
     * Builds and shows a confirmation dialog; nothing is cleared until the positive button is
     * pressed.
     */
    private void logout() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.settings_logout_message);
        builder.setNegativeButton(R.string.settings_logout_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(null!=logoutDialog){
                    logoutDialog.dismiss();
                }
            }
        });

        builder.setPositiveButton(R.string.settings_logout_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //删除本地缓存
                UserInfoDBUtils userInfoDBUtils = new UserInfoDBUtils(SettingsActivity.this);
                // Clears the stored user record, then sets the login flag to false and the token
                // to null, so checkIsLogin and onResume treat the user as logged out; finish then
                // closes this screen.
                userInfoDBUtils.deleteUserInfo();
                SharedPreferenceUtil.putBoolean(SettingsActivity.this, MyConfig.SPConfigKey.isLogin,false);
                SharedPreferenceUtil.putString(SettingsActivity.this, MyConfig.SPConfigKey.token,null);
                finish();
            }
        });

        logoutDialog = builder.create();
        logoutDialog.show();
    }

    /**
     * Returns the stored isLogin flag, false when it is unset; when false it also opens the login
     * page, so callers act only on true.
     */
    private boolean checkIsLogin() {
        boolean islogin = SharedPreferenceUtil.getBoolean(this, MyConfig.SPConfigKey.isLogin,false);
        if(!islogin){
            gotoLoginPage();
        }
        return islogin;
    }


    private void gotoLoginPage() {

        Intent loginIntent = new Intent(this,LoginActivity.class);
        startActivity(loginIntent);
        // Called right after startActivity so the given enter and exit animations apply to this
        // transition.
        overridePendingTransition(R.anim.anim_activity_up, R.anim.anim_alpha_out);
    }



    /****************
     * 发起添加群流程，调用后由手Q客户端申请加群
     *
     * @param key 由官网生成的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup(String key) {
        // The key is appended as the last query value of the URI; if no activity handles the
        // scheme, startActivity throws, and the catch turns that into false.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }




}
