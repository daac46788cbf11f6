/*
 * Hosts the home screen, where a bottom button bar switches among four fragments declared in the
 * layout. On creation it selects the first tab. When a stored login flag is set, it fetches the
 * customer's info, and it always checks for a newer app version. If the server reports that the
 * user has not signed in for the day, the activity posts a sign-in and stores the user info that
 * request returns; otherwise it stores the fetched info directly. An update is downloaded either
 * silently or after a dialog. The installer is opened only when the downloaded APK has this app's
 * package name and signing certificates.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.db.UserInfoDBUtils;
import com.briravia.ispritis.model.UserInfoModel;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myutils.NetWorkUtil;
import com.briravia.ispritis.myutils.SharedPreferenceUtil;
import com.briravia.ispritis.myutils.ToastUtil;
import com.briravia.ispritis.myview.BottomButtonView;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.GetRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements BottomButtonView.OnMyTagChangeListenner {
    private BottomButtonView BBView;
    private Fragment[] fragments;
    private FragmentManager fm;

    /**
     * Starts this activity from any context with an explicit intent that carries no extras.
     */
    public static void lunch(Context mContext) {
        Intent toMainActivityIntent = new Intent(mContext, MainActivity.class);
        mContext.startActivity(toMainActivityIntent);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView must run before initData, because initData calls BBView.setCurrentTag and
        // BBView is only assigned in initView.
        initView();
        initData();
    }

    private void initData() {
        // Tags are 1-based here; setCurrentFragment maps tag n to fragments[n - 1].
        BBView.setCurrentTag(1);
        // The flag defaults to false when absent, so customer info is fetched only for a stored
        // login, while the version check below runs in every case.
        if (SharedPreferenceUtil.getBoolean(this, MyConfig.SPConfigKey.isLogin, false)) {
            HashMap<String, Object> params = new HashMap<>();
            MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_GETCUSTOMERINFO, params, new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    // A response arriving after the activity has begun finishing is dropped, so no
                    // database write or sign-in starts from a closing screen.
                    if (!isFinishing()) {
                        // A null result from decodeData ends handling without any further action.
                        JSONObject dataJson = MyNetworkRequestHelper.decodeData(MainActivity.this, s);
                        if (dataJson != null) {
                            JSONObject json = dataJson.optJSONObject("data");
                            if (json != null) {
                                UserInfoModel userInfo = JsonUtils.fromJson(json.toString(), UserInfoModel.class);
                                if (userInfo != null) {
                                    // Only one path writes the database. A value of 0 sends the
                                    // sign-in request, whose response is saved instead; any other
                                    // value saves this response's user info at once.
                                    int signed = userInfo.is_qiandao();
                                    if (signed == 0) {
                                        qianDao();
                                    } else {
                                        UserInfoDBUtils userInfoDBUtils = new UserInfoDBUtils(MainActivity.this);
                                        userInfoDBUtils.saveUserInfo(userInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
        getNewVersion();
    }

    /**
     * Held in a field so the dialog's negative-button listener can dismiss it; each call to
     * showNewVersionDialog replaces it.
     */
    AlertDialog newVersionDialog;

    private void getNewVersion() {
        HashMap<String, Object> params = new HashMap<>();
        MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_GETANDROIDUPGRADE, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (!isFinishing()) {
                    JSONObject dataJson = MyNetworkRequestHelper.decodeData(MainActivity.this, s);
                    if (dataJson != null) {
                        JSONObject json = dataJson.optJSONObject("data");
                        if (json != null) {
                            // When the key is missing, optInt yields 0, which never exceeds an
                            // installed versionCode of 0 or more, so no update is offered.
                            int newVersionCode = json.optInt("android_version");
                            // Stays 0 if looking up the app's own package fails, so any positive
                            // server version then counts as newer.
                            int oldVersion = 0;
                            try {
                                PackageInfo packageInfo = getPackageManager()
                                        .getPackageInfo(getPackageName(), 0);
                                oldVersion = packageInfo.versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                                ToastUtil.showShortToast(getApplicationContext(), "获取版本号异常");
                            }
                            // For example, a server code of 12 against an installed 10 proceeds,
                            // while 10 against 10 does nothing.
                            if (newVersionCode > oldVersion) {
                                int isRenew = json.optInt("android_renew");
                                String newVersionIntroduce = json.optString("android_content");
                                String newVersionUrl = json.optString("android_url");
                                String title = json.optString("android_title");
                                // With android_renew equal to 1 and a Wi-Fi connection, the APK
                                // downloads straight away with no dialog or progress. On any other
                                // network, or any other renew value, the user chooses through the
                                // dialog.
                                if (isRenew == 1) {
                                    if (NetWorkUtil.isWifi(MainActivity.this)) {
                                        downLoadNewVersion(newVersionUrl, false);
                                    } else {
                                        showNewVersionDialog(title, newVersionIntroduce, newVersionUrl);
                                    }
                                } else {
                                    showNewVersionDialog(title, newVersionIntroduce, newVersionUrl);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The message is set only for a non-empty introduction, so an empty one gives a dialog with
     * just a title. The positive button starts a download that shows progress, and the negative
     * button closes the dialog.
     */
    private void showNewVersionDialog(String title, String newVersionIntroduce, final String newVersionUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        if (!TextUtils.isEmpty(newVersionIntroduce)) {
            builder.setMessage(newVersionIntroduce);
        }
        builder.setNegativeButton(getString(R.string.new_version_dialog_next), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                newVersionDialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.new_version_dialog_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downLoadNewVersion(newVersionUrl,true);
            }
        });
        newVersionDialog = builder.create();
        newVersionDialog.show();
    }

    private void downLoadNewVersion(String newVersionUrl,final boolean isShowProgress) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        // The name is the local time down to the second as twelve digits plus .apk, so downloads
        // started in different seconds do not overwrite each other.
        final String name = format.format(new Date(System.currentTimeMillis())) + ".apk";
        GetRequest getRequest = OkHttpUtils.get(newVersionUrl).tag(this);
        // FileCallback writes the response body into this directory under the generated name;
        // onSuccess rebuilds the same path from the same two parts.
        getRequest.execute(new FileCallback(Environment.getExternalStorageDirectory() + "/ispirits/apk/", name) {

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // Only user-started downloads show the waiting dialog. hideWaitingDialog is still
                // called after a silent Wi-Fi download.
                if (isShowProgress) {
                    showWaitingDialog("正在下载新版本，请稍后...");
                }
            }

            @Override
            public void onSuccess(File file, Call call, Response response) {
                if (!isFinishing()) {
                    hideWaitingDialog();
                    File saveFile = new File(Environment.getExternalStorageDirectory(), "/ispirits/apk/" + name);
                    // An archive that fails the signature check is deleted and a toast is shown,
                    // and the method returns before any install intent is built.
                    if (!isSignedLikeThisApp(saveFile)) {
                        saveFile.delete();
                        ToastUtil.showShortToast(getApplicationContext(), "安装包校验失败");
                        return;
                    }
                    // A file Uri with the APK MIME type under ACTION_VIEW asks the system to open
                    // the package installer on the saved file.
                    Uri uri = Uri.fromFile(saveFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Called on every failure, including silent downloads where no waiting dialog was
                // shown; noticeErro then reports the exception to the user.
                hideWaitingDialog();
                MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);
            }
        });
    }

    /**
     * Returns true only if the archive parses, declares at least one signature, has this app's
     * package name, and has the same set of signatures as the installed package. Comparing sets
     * ignores order, so two certificates listed in reverse still match, while an extra or a
     * different certificate makes the result false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Posts the sign-in request. On a decoded response it saves the returned user info to the
     * local database and shows a confirmation toast.
     */
    private void qianDao() {
        HashMap<String, Object> params = new HashMap<>();
        MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_QIANDAO, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (!isFinishing()) {
                    JSONObject dataJson = MyNetworkRequestHelper.decodeData(MainActivity.this, s);
                    if (dataJson != null) {
                        JSONObject json = dataJson.optJSONObject("data");
                        if (json != null) {
                            UserInfoModel userInfo = JsonUtils.fromJson(json.toString(), UserInfoModel.class);
                            if (userInfo != null) {
                                UserInfoDBUtils userInfoDBUtils = new UserInfoDBUtils(MainActivity.this);
                                userInfoDBUtils.saveUserInfo(userInfo);
                                ToastUtil.showShortToast(getApplicationContext(), getString(R.string.qiandao));
                            }
                        }
                    }
                }
            }
        });
    }

    private void initView() {
        BBView = (BottomButtonView) findViewById(R.id.home_bottom_view);
        BBView.setOnMyTagChangeListenner(this);
        setFramgmentState();
    }

    /**
     * The fragments are found by their layout ids rather than created, so slots 0 to 3 hold
     * home_fragment_1 to home_fragment_4.
     */
    private void setFramgmentState() {
        fragments = new Fragment[4];
        fm = getSupportFragmentManager();
        fragments[0] = fm.findFragmentById(R.id.home_fragment_1);
        fragments[1] = fm.findFragmentById(R.id.home_fragment_2);
        fragments[2] = fm.findFragmentById(R.id.home_fragment_3);
        fragments[3] = fm.findFragmentById(R.id.home_fragment_4);
    }

    /**
     * 当底部按钮变化时回调
     */
    @Override
    public void setCurrentFragment(int index) {
        // Hides all four fragments and then shows the one for the tag, so index 3 shows
        // fragments[2]; an index outside 1 to 4 falls outside the array. commitAllowingStateLoss
        // lets the switch commit even after state has been saved.
        fm.beginTransaction().hide(fragments[0]).hide(fragments[1]).hide(fragments[2]).hide(fragments[3]).show(fragments[index - 1]).commitAllowingStateLoss();
    }

    @Override
    public void onEditClick() {
        // The bar's edit action opens the article editor.
        EditArticleActivity.lunch(this);
    }

    /**
     * Starts at 1 and becomes 2 after the first back press without ever being reset, so every
     * later press only compares the time against backTime.
     */
    int backTimes = 1;
    long backTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backTimes == 1) {
                ToastUtil.showShortToast(getApplicationContext(), "再按一下退出");
                backTime = System.currentTimeMillis();
                backTimes++;
            } else {
                // For example, presses at t and t + 800 ms finish the activity, while a second
                // press at t + 1500 ms shows the toast again and restarts the one-second window.
                if (System.currentTimeMillis() - backTime < 1000) {
                    this.finish();
                } else {
                    ToastUtil.showShortToast(getApplicationContext(), "再按一下退出");
                    backTime = System.currentTimeMillis();
                }
            }
            // The back key is consumed in every branch, so the default back handling never runs
            // here.
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
