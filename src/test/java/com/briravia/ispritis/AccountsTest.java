/*
 * Robolectric tests that drive the account screens with real clicks against a local test server.
 * Afterwards they check what the server's store, the preference file and the user info database
 * hold. The static helpers are shared, so other tests can open settings, answer list dialogs and
 * walk a photo through MyTakePhotoActivity. The photo path needs permissions granted, the image
 * row tapped and a list item chosen before pickFromAlbum runs. Social logins read accounts set on
 * UMShareAPI, which signOutOfPlatforms clears after every test so none leaks into the next.
 */
package com.briravia.ispritis;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.briravia.ispritis.activity.BindOtherActivity;
import com.briravia.ispritis.activity.ForgetPasswordActivity;
import com.briravia.ispritis.activity.LoginActivity;
import com.briravia.ispritis.activity.MainActivity;
import com.briravia.ispritis.activity.MyTakePhotoActivity;
import com.briravia.ispritis.activity.RegisterActivity;
import com.briravia.ispritis.activity.RegisterInputInfoActivity;
import com.briravia.ispritis.activity.SettingsActivity;
import com.briravia.ispritis.db.UserInfoDBUtils;
import com.briravia.ispritis.myutils.SharedPreferenceUtil;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import server.Rows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, third-party login, register, reset the password, bind a mobile, bind accounts, check-in and the profile. */
public class AccountsTest extends AppTestBase {

    /**
     * The Robolectric application, used for string resources, preferences and the user info
     * database.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    static SettingsActivity openSettings(MainActivity main) {
        // The right-hand text in the me tab's title bar is the way into settings.
        meTab(main).findViewById(R.id.title_right_text).performClick();
        return next(main, SettingsActivity.class);
    }

    static void grantCameraAndStorage() {
        // Granted on the shadow application, so permission checks pass without any request. The
        // permission test shows that camera alone is not enough.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the item of the shown list dialog. */
    static void chooseItem(int which) {
        // The latest dialog must be a support AlertDialog with a list, and which is the row index.
        // performItemClick needs a row view, so the adapter builds one.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
    }

    /** A picture file as the camera or the album would hold it. */
    static File photo(File file, int color) throws IOException {
        // Creates any missing parent directories so the stream can open.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        // Filled with one solid colour and saved as PNG at quality 100, so the file decodes as an
        // ordinary 600x300 image.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the MyTakePhotoActivity that from started: the album answers with the photo; from gets its result. */
    static void pickFromAlbum(Activity from, File photo) {
        // Order matters here. The form's request is taken first, and the taker is built from it.
        // The taker must itself request an ACTION_PICK album intent, which is then answered with
        // the file's Uri.
        ShadowActivity.IntentForResult take = shadowOf(from).getNextStartedActivityForResult();
        MyTakePhotoActivity taker = Robolectric.buildActivity(MyTakePhotoActivity.class, take.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(taker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(taker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        finishTaker(from, take, taker);
    }

    static void finishTaker(Activity from, ShadowActivity.IntentForResult take, MyTakePhotoActivity taker) {
        assertTrue(taker.isFinishing());
        // Relays the taker's result code and intent back to the form as the answer to its original
        // request.
        shadowOf(from).receiveResult(take.intent, shadowOf(taker).getResultCode(), shadowOf(taker).getResultIntent());
    }

    @After
    public void signOutOfPlatforms() {
        // Setting null for every platform, not only the ones a test touched, keeps later tests
        // from logging in by accident.
        for (SHARE_MEDIA p : SHARE_MEDIA.values()) UMShareAPI.setAccount(p, null);
    }

    /**
     * Builds the account map a social login returns; every caller here uses the key openid.
     */
    private static Map<String, String> account(String openidKey, String openid, String name) {
        Map<String, String> data = new HashMap<>();
        data.put(openidKey, openid);
        data.put("screen_name", name);
        return data;
    }

    /**
     * Only reachable while logged out, since a logged-in me tab hides this button.
     */
    private LoginActivity openLogin(MainActivity main) {
        meTab(main).findViewById(R.id.me_login_button).performClick();
        return next(main, LoginActivity.class);
    }

    @Test
    public void logInWithPhoneAndPasswordShowsTheProfile() {
        ActivityController<MainActivity> c = startApp();
        LoginActivity login = openLogin(c.get());
        // An empty form is rejected before any request, so the toast is read at once without
        // waiting.
        login.findViewById(R.id.login_button).performClick();
        assertEquals(app.getString(R.string.login_null), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_edit_account, "13800000002");
        type(login, R.id.login_edit_pwd, "000000");
        login.findViewById(R.id.login_button).performClick();
        // A wrong password comes back as a server error toast, and the form stays open.
        waitToast("手机号或密码错误");
        type(login, R.id.login_edit_pwd, "123456");
        login.findViewById(R.id.login_button).performClick();
        // Success closes the login screen and stores both the login flag and the seeded account's
        // token.
        waitFor(login::isFinishing);
        assertTrue(SharedPreferenceUtil.getBoolean(app, MyConfig.SPConfigKey.isLogin, false));
        assertEquals("seed-token-2", SharedPreferenceUtil.getString(app, MyConfig.SPConfigKey.token, null));

        // Pausing and resuming main makes the me tab show the logged-in user's name, levels,
        // progress, VIP badge and unread marker.
        c.pause().resume();
        View me = meTab(c.get());
        String shown = texts(me);
        assertTrue(shown, shown.contains("麦芽小林\n") && shown.contains("LV 2\n") && shown.contains("LV 3\n"));
        assertEquals(70, ((ProgressBar) me.findViewById(R.id.me_user_rank)).getProgress());
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_user_vip).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_news_unread).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.me_login_button).getVisibility());
    }

    @Test
    public void mainStartChecksInOncePerDay() {
        // This token belongs to the seeded user 13800000003, whose points the server raises to 35
        // on the first start.
        logIn("seed-token-3");
        startApp();
        waitToast(app.getString(R.string.qiandao));
        Rows.User u = server.store().byMobile("13800000003");
        assertEquals(35, u.integral);
        // The user info row appears in the database only after the reload, and it carries check-in
        // flag 1.
        waitFor(() -> new UserInfoDBUtils(app).getUserInfo() != null);
        assertEquals(1, new UserInfoDBUtils(app).getUserInfo().is_qiandao());

        // Clearing the toasts and the cached row lets the second start be judged on its own. Its
        // reload refills the row, while the points stay at 35 and no toast appears.
        ShadowToast.reset();
        new UserInfoDBUtils(app).deleteUserInfo();
        startApp();
        waitFor(() -> new UserInfoDBUtils(app).getUserInfo() != null);
        assertEquals(35, u.integral);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The code form of register, reset and bind: mobile, the code the backend sent, the password twice, submit. */
    private void submitWithSmsCode(Activity form, String mobile, String password) {
        type(form, R.id.register_edit_mobile, mobile);
        form.findViewById(R.id.register_button_send_code).performClick();
        // Waiting for the send-success toast first means the code read from the server is the one
        // just sent.
        waitToast(app.getString(R.string.register_code_send_success));
        type(form, R.id.register_edit_scode, server.smsCode(mobile));
        type(form, R.id.register_edit_pwd, password);
        type(form, R.id.register_edit_repwd, password);
        form.findViewById(R.id.register_button_register).performClick();
    }

    /** From the login screen's register link through the code form, with password abc123, to the profile form. */
    private RegisterInputInfoActivity registerUpToInfo(String mobile) {
        LoginActivity login = openLogin(startApp().get());
        login.findViewById(R.id.login_register).performClick();
        RegisterActivity reg = next(login, RegisterActivity.class);
        submitWithSmsCode(reg, mobile, "abc123");
        // Stops at the profile form once the server's check passes and RegisterInputInfoActivity
        // opens.
        waitToast("校验通过");
        return next(reg, RegisterInputInfoActivity.class);
    }

    @Test
    public void registerWithSmsCodeAndAvatar() throws IOException {
        RegisterInputInfoActivity info = registerUpToInfo("13900000009");

        // Submit checks the image, then the nickname, then the birthday, one missing field per
        // toast. Each press here therefore reveals the next rule.
        info.findViewById(R.id.title_right_text).performClick();
        assertEquals(app.getString(R.string.register_input_info_image_null), ShadowToast.getTextOfLatestToast());
        grantCameraAndStorage();
        info.findViewById(R.id.register_input_info_image).performClick();
        // Row 1 leads to the album picker.
        chooseItem(1);
        pickFromAlbum(info, photo(new File(app.getExternalCacheDir(), "album.png"), Color.BLUE));
        info.findViewById(R.id.title_right_text).performClick();
        assertEquals(app.getString(R.string.register_input_info_nickname_null), ShadowToast.getTextOfLatestToast());
        type(info, R.id.register_input_info_edit_nickname, "新酒友");
        info.findViewById(R.id.title_right_text).performClick();
        assertEquals(app.getString(R.string.register_input_info_birthday_null), ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.register_input_info_tv_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 1995, 0, 5 reaches the server as 1995-01-05.
        date.updateDate(1995, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !date.isShowing());
        info.findViewById(R.id.title_right_text).performClick();
        waitFor(info::isFinishing);

        // On success the form starts MainActivity and finishes. The server user then has the
        // nickname, the birthday, password abc123 and an avatar stored under Customer/, and the
        // token is saved locally.
        assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        Rows.User u = server.store().byMobile("13900000009");
        assertEquals("新酒友", u.nickname);
        assertEquals("1995-01-05", u.born);
        assertEquals("abc123", u.password);
        assertTrue(u.head_image, u.head_image.startsWith("Customer/") && server.store().files.containsKey(u.head_image));
        assertEquals(u.token, SharedPreferenceUtil.getString(app, MyConfig.SPConfigKey.token, null));
        assertEquals("新酒友", new UserInfoDBUtils(app).getUserInfo().getNickname());
    }

    @Test
    public void registerInfoNeedsBothPermissionsKeepsAPickThroughARecreationAndStopsOnAFailedUpload() throws IOException {
        RegisterInputInfoActivity info = registerUpToInfo("13900000011");
        String denied = "请到设置中找到本应用程序修改允许使用摄像头权限";

        // Only the camera is granted. Both the camera row and the album row therefore end with the
        // denial toast, one after a mixed answer and one after no answer at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        info.findViewById(R.id.register_input_info_image).performClick();
        chooseItem(0);
        answerPermissions(info, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals(denied, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        info.findViewById(R.id.register_input_info_image).performClick();
        chooseItem(1);
        answerPermissions(info);
        assertEquals(denied, ShadowToast.getTextOfLatestToast());

        grantCameraAndStorage();
        info.findViewById(R.id.register_input_info_image).performClick();
        chooseItem(1);
        ShadowActivity.IntentForResult take = shadowOf(info).getNextStartedActivityForResult();
        ActivityController<MyTakePhotoActivity> taker = Robolectric.buildActivity(MyTakePhotoActivity.class, take.intent).setup();
        ShadowActivity.IntentForResult pick = shadowOf(taker.get()).getNextStartedActivityForResult();
        // Recreating the picker between its album request and the result must not queue a second
        // request; the same pending intent is still next.
        ShadowActivity.IntentForResult before = shadowOf(taker.get()).peekNextStartedActivityForResult();
        taker.recreate();
        assertSame("the recreated picker opens no second album", before, shadowOf(taker.get()).peekNextStartedActivityForResult());
        File album = photo(new File(app.getExternalCacheDir(), "album.png"), Color.BLUE);
        // The result goes to the recreated instance, using the request captured before recreation.
        shadowOf(taker.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        finishTaker(info, take, taker.get());

        type(info, R.id.register_input_info_edit_nickname, "新酒友");
        info.findViewById(R.id.register_input_info_tv_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1995, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !date.isShowing());
        // With uploads failing, submit shows the upload error, closes its progress dialog and
        // creates no user. The picked picture survives for the retry.
        uploadsDown(true);
        info.findViewById(R.id.title_right_text).performClick();
        waitToast("图片上传失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(server.store().byMobile("13900000011"));

        uploadsDown(false);
        // Once uploads work again, the retry succeeds and the avatar appears in the server's
        // files.
        info.findViewById(R.id.title_right_text).performClick();
        waitFor(info::isFinishing);
        Rows.User u = server.store().byMobile("13900000011");
        assertTrue(u.head_image, server.store().files.containsKey(u.head_image));
    }

    @Test
    public void singlePictureGalleryStyleOpensAPickerForOnePicture() throws IOException {
        // Started directly in gallery style, the taker asks the album for one picture only.
        Intent launch = new Intent(app, MyTakePhotoActivity.class).putExtra("STYLE", MyTakePhotoActivity.STYLE_GALLERY);
        MyTakePhotoActivity taker = Robolectric.buildActivity(MyTakePhotoActivity.class, launch).setup().get();
        Intent pick = shadowOf(taker).getNextStartedActivityForResult().intent;
        assertFalse(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        File album = photo(new File(app.getExternalCacheDir(), "album.png"), Color.RED);
        shadowOf(taker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        // Result code 1 and a PATH extra naming a real file are what a caller gets back.
        assertEquals(1, shadowOf(taker).getResultCode());
        assertTrue(new File(shadowOf(taker).getResultIntent().getStringExtra("PATH")).isFile());
    }

    @Test
    public void registerAndForgetPasswordCheckInputAndShowServerErrors() {
        MainActivity main = startApp().get();
        LoginActivity login = openLogin(main);
        login.findViewById(R.id.login_register).performClick();
        RegisterActivity reg = next(login, RegisterActivity.class);
        // An empty mobile is refused locally. A registered one is refused by the server when the
        // code is sent.
        reg.findViewById(R.id.register_button_send_code).performClick();
        assertEquals(app.getString(R.string.register_not_null_mobile), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_edit_mobile, "13800000002");
        reg.findViewById(R.id.register_button_send_code).performClick();
        waitToast("该手机号已注册");
        int[] fields = {R.id.register_edit_scode, R.id.register_edit_pwd, R.id.register_edit_repwd};
        int[] messages = {R.string.register_not_null_code, R.string.register_not_null_pwd, R.string.register_not_null_repwd};
        // Each press reports the first empty field among code, password and repeat, and the loop
        // then fills it, so the three rules are checked in order.
        for (int i = 0; i < fields.length; i++) {
            reg.findViewById(R.id.register_button_register).performClick();
            assertEquals(app.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            type(reg, fields[i], "111111");
        }
        type(reg, R.id.register_edit_repwd, "222222");
        reg.findViewById(R.id.register_button_register).performClick();
        assertEquals(app.getString(R.string.register_pwd_different), ShadowToast.getTextOfLatestToast());
        // The mobile is switched to one that no code was sent to, so the server rejects the code
        // and no next screen starts.
        type(reg, R.id.register_edit_mobile, "13900000010");
        type(reg, R.id.register_edit_repwd, "111111");
        reg.findViewById(R.id.register_button_register).performClick();
        waitToast("验证码错误");
        assertNull(shadowOf(reg).getNextStartedActivity());

        // The forget form, reached from the same login screen, refuses an unregistered mobile on
        // send and refuses an empty code locally.
        login.findViewById(R.id.login_forget_pwd).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        type(forget, R.id.register_edit_mobile, "13900000010");
        forget.findViewById(R.id.register_button_send_code).performClick();
        waitToast("该手机号未注册");
        forget.findViewById(R.id.register_button_register).performClick();
        assertEquals(app.getString(R.string.register_not_null_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetForgottenPasswordThenLogInWithTheNewOne() {
        MainActivity main = startApp().get();
        LoginActivity login = openLogin(main);
        login.findViewById(R.id.login_forget_pwd).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        // Resetting finishes the form with a success toast. After that the old password fails and
        // the new one logs in.
        submitWithSmsCode(forget, "13800000003", "newpass");
        waitFor(forget::isFinishing);
        assertEquals(app.getString(R.string.forget_pwd_submit_success), ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_edit_account, "13800000003");
        type(login, R.id.login_edit_pwd, "654321");
        login.findViewById(R.id.login_button).performClick();
        waitToast("手机号或密码错误");
        type(login, R.id.login_edit_pwd, "newpass");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        // The reset leaves the account's token unchanged.
        assertEquals("seed-token-3", SharedPreferenceUtil.getString(app, MyConfig.SPConfigKey.token, null));
    }

    @Test
    public void bindAMobileFromSettings() {
        // Logged in as the seeded user the bind attaches the mobile to; afterwards the server
        // still has the same token for it.
        SettingsActivity settings = openSettings(loggedInMain("seed-token-4").get());
        settings.findViewById(R.id.settings_bind_mobile).performClick();
        RegisterActivity bind = next(settings, RegisterActivity.class);
        submitWithSmsCode(bind, "13900000004", "pw4444");
        // After binding, the form switches to the already-bound view, which shows the mobile
        // masked.
        waitFor(() -> bind.findViewById(R.id.have_bind_layout).getVisibility() == View.VISIBLE);
        assertTrue(texts(bind.findViewById(R.id.have_bind_layout)).contains("139*****004"));
        Rows.User u = server.store().byMobile("13900000004");
        assertEquals("seed-token-4", u.token);
        assertEquals("pw4444", u.password);

        // A fresh form with the same intent loads the bound mobile itself and masks it
        // differently, keeping the last four digits instead of three.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, bind.getIntent()).setup().get();
        waitFor(() -> again.findViewById(R.id.have_bind_layout).getVisibility() == View.VISIBLE);
        assertTrue(texts(again.findViewById(R.id.have_bind_layout)).contains("139****0004"));
    }

    @Test
    public void logInWithWechatRegistersANewAccountAndQqLogsInAnOldOne() {
        grantCameraAndStorage();
        Map<String, String> wx = account("openid", "wx-new", "微信新友");
        // The avatar URL points at a file the test server serves, and the new user's avatar ends
        // up among the server's stored files.
        wx.put("profile_image_url", server.store().url("seed/face_red.png"));
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, wx);
        MainActivity main = startApp().get();
        LoginActivity login = openLogin(main);
        // With only a WeChat account set, the QQ button is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.login_other_qq).getVisibility());
        login.findViewById(R.id.login_other_wechat).performClick();
        waitFor(login::isFinishing);
        // A new openid creates a user. The store keys WeChat openids under "3", as the bind test
        // also reads.
        Rows.User u = server.store().byOpenid("3", "wx-new");
        assertEquals("微信新友", u.nickname);
        assertTrue(server.store().files.containsKey(u.head_image));
        assertEquals(u.token, SharedPreferenceUtil.getString(app, MyConfig.SPConfigKey.token, null));

        // A known QQ openid logs into the existing seeded account, and its token replaces the
        // WeChat one.
        UMShareAPI.setAccount(SHARE_MEDIA.QQ, account("openid", "qq-openid-3", "橡木桶"));
        LoginActivity qq = openLogin(main);
        qq.findViewById(R.id.login_other_qq).performClick();
        waitFor(qq::isFinishing);
        assertEquals("seed-token-3", SharedPreferenceUtil.getString(app, MyConfig.SPConfigKey.token, null));
        assertEquals("橡木桶", new UserInfoDBUtils(app).getUserInfo().getNickname());
    }

    @Test
    public void bindWechatToTheAccount() {
        SettingsActivity settings = openSettings(loggedInMain("seed-token-3").get());
        settings.findViewById(R.id.settings_bind_other).performClick();
        BindOtherActivity bind = next(settings, BindOtherActivity.class);
        // The binding state loads from the server: QQ is already bound and no longer clickable,
        // while WeChat is not bound.
        waitFor(() -> texts(bind.findViewById(R.id.bind_other_qq)).contains(app.getString(R.string.bind_other_is_bind)));
        assertFalse(bind.findViewById(R.id.bind_other_qq).isClickable());
        assertTrue(texts(bind.findViewById(R.id.bind_other_wechat)).contains(app.getString(R.string.bind_other_no_bind)));

        // No Sina account is set, so authorisation fails with the SDK's message.
        bind.findViewById(R.id.bind_other_sina).performClick();
        waitToast("Authorize fail");
        // The server refuses an openid that another user already owns. A fresh openid binds and
        // locks the WeChat row.
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, account("openid", "wx-openid-4", "x"));
        bind.findViewById(R.id.bind_other_wechat).performClick();
        waitToast("该账号已绑定其他用户");
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, account("openid", "wx-3", "橡木桶"));
        bind.findViewById(R.id.bind_other_wechat).performClick();
        waitFor(() -> !bind.findViewById(R.id.bind_other_wechat).isClickable());
        assertTrue(texts(bind.findViewById(R.id.bind_other_wechat)).contains(app.getString(R.string.bind_other_is_bind)));
        assertEquals("wx-3", server.store().byMobile("13800000003").openid.get("3"));
    }
}
