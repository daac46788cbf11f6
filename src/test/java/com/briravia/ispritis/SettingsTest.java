/*
 * Drives the settings screen and its sub-screens end to end under Robolectric. Each action is
 * checked three ways: by the toast it shows, by the row in the server's store, and by the app's
 * local state in the user-info database and shared preferences. Most tests log in with
 * seed-token-2, open settings from the main activity, tap a row and take the activity that the
 * settings screen started next. Static helpers shared with AccountsTest handle the photo choice
 * dialog, permissions and the photo taker. Update tests set the server's upgrade answer before the
 * app starts.
 */
package com.briravia.ispritis;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.ispritis.activity.AboutUsActivity;
import com.briravia.ispritis.activity.ChangeImageActivity;
import com.briravia.ispritis.activity.ChangeNicknameActivity;
import com.briravia.ispritis.activity.ChangePasswordActivity;
import com.briravia.ispritis.activity.FeedBackActivity;
import com.briravia.ispritis.activity.MainActivity;
import com.briravia.ispritis.activity.MyTakePhotoActivity;
import com.briravia.ispritis.activity.SettingsActivity;
import com.briravia.ispritis.db.UserInfoDBUtils;
import com.briravia.ispritis.myutils.SharedPreferenceUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import server.Rows;

import static com.briravia.ispritis.AccountsTest.chooseItem;
import static com.briravia.ispritis.AccountsTest.finishTaker;
import static com.briravia.ispritis.AccountsTest.grantCameraAndStorage;
import static com.briravia.ispritis.AccountsTest.openSettings;
import static com.briravia.ispritis.AccountsTest.photo;
import static com.briravia.ispritis.AccountsTest.pickFromAlbum;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password, nickname, avatar, log out, cache, feedback, contact, about and share, and the update. */
public class SettingsTest extends AppTestBase {

    /**
     * The application context, used to resolve string resources and to reach the cache directory,
     * the content resolver and system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test so that an outcome set on ShareAction cannot reach the next test.
     * aboutUsShowsTheVersionAndShares sets two outcomes and does not clear them itself.
     */
    @After
    public void resetShare() {
        ShareAction.setOutcome(null, null);
    }

    /**
     * Looks the user up in the server's store on every call, so each assertion sees the row as the
     * requests left it, not as it was before them.
     */
    private Rows.User user2() {
        return server.store().byMobile("13800000002");
    }

    /**
     * Opens settings from a main activity started without logging in, for the tests that need no
     * account.
     */
    private SettingsActivity settings() {
        return openSettings(startApp().get());
    }

    @Test
    public void changePassword() {
        SettingsActivity settings = openSettings(loggedInMain("seed-token-2").get());
        settings.findViewById(R.id.settings_change_pwd).performClick();
        ChangePasswordActivity change = next(settings, ChangePasswordActivity.class);
        type(change, R.id.change_pwd_old, "123456");
        type(change, R.id.change_pwd_new, "abcdef");
        type(change, R.id.change_pwd_new_confirm, "abcdef");
        // The right-hand title text is the submit action. The test waits for the screen to finish
        // before it reads the toast and the store.
        change.findViewById(R.id.title_right_text).performClick();
        waitFor(change::isFinishing);
        assertEquals(app.getString(R.string.change_pwd_success), ShadowToast.getTextOfLatestToast());
        // The store now holds the new password. The token saved in preferences is still the one
        // used to log in, so changing the password does not log the user out.
        assertEquals("abcdef", user2().password);
        assertEquals("seed-token-2", SharedPreferenceUtil.getString(app, MyConfig.SPConfigKey.token, null));
    }

    @Test
    public void changePasswordChecksInputAndTheOldPassword() {
        SettingsActivity settings = openSettings(loggedInMain("seed-token-2").get());
        settings.findViewById(R.id.settings_change_pwd).performClick();
        ChangePasswordActivity change = next(settings, ChangePasswordActivity.class);
        // Fields and their messages are paired by index and checked in screen order. With all
        // three fields empty, the first submit names the old password. Each pass then fills the
        // field just named, so the next submit names the next empty one. After the loop all three
        // fields hold 111111.
        int[] fields = {R.id.change_pwd_old, R.id.change_pwd_new, R.id.change_pwd_new_confirm};
        int[] messages = {R.string.change_pwd_null_old, R.string.change_pwd_null_new, R.string.change_pwd_null_new_confirm};
        for (int i = 0; i < fields.length; i++) {
            change.findViewById(R.id.title_right_text).performClick();
            assertEquals(app.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            type(change, fields[i], "111111");
        }
        // With a different confirmation the check fails on the screen, before any request is sent,
        // so the toast can be read at once without waiting.
        type(change, R.id.change_pwd_new_confirm, "222222");
        change.findViewById(R.id.title_right_text).performClick();
        assertEquals(app.getString(R.string.register_pwd_different), ShadowToast.getTextOfLatestToast());
        // Once the two new values match, the request reaches the server. The store holds 123456,
        // so the old password is wrong and the answer comes back as a toast. The screen stays open
        // and the stored password is unchanged.
        type(change, R.id.change_pwd_new_confirm, "111111");
        change.findViewById(R.id.title_right_text).performClick();
        waitToast("原密码错误");
        assertFalse(change.isFinishing());
        assertEquals("123456", user2().password);
    }

    @Test
    public void changeNickname() {
        SettingsActivity settings = openSettings(loggedInMain("seed-token-2").get());
        settings.findViewById(R.id.settings_change_nickname).performClick();
        ChangeNicknameActivity change = next(settings, ChangeNicknameActivity.class);
        // The edit box starts with the current nickname. The delete control empties it, and
        // submitting it empty is refused with a toast.
        assertEquals("麦芽小林", ((TextView) change.findViewById(R.id.change_nickname_edittext)).getText().toString());
        change.findViewById(R.id.change_nickname_textview_delete).performClick();
        change.findViewById(R.id.title_right_text).performClick();
        assertEquals(app.getString(R.string.register_input_info_nickname_null), ShadowToast.getTextOfLatestToast());
        // Leading and trailing spaces are typed on purpose: the store and the local user-info
        // database both end up with the trimmed nickname.
        type(change, R.id.change_nickname_edittext, " 麦芽大林 ");
        change.findViewById(R.id.title_right_text).performClick();
        waitFor(change::isFinishing);
        assertEquals(app.getString(R.string.change_nickname_success), ShadowToast.getTextOfLatestToast());
        assertEquals("麦芽大林", user2().nickname);
        assertEquals("麦芽大林", new UserInfoDBUtils(app).getUserInfo().getNickname());
    }

    @Test
    public void saveAvatarToGalleryThenChangeItWithTheCamera() throws IOException {
        ActivityController<MainActivity> main = loggedInMain("seed-token-2");
        SettingsActivity settings = openSettings(main.get());
        settings.findViewById(R.id.settings_change_image).performClick();
        ChangeImageActivity change = next(settings, ChangeImageActivity.class);
        // Saving is only tried once the avatar has been drawn into the image view, so that there
        // is a picture to save.
        waitFor(() -> ((ImageView) change.findViewById(R.id.change_image_image)).getDrawable() != null);
        change.findViewById(R.id.change_image_button_save).performClick();
        assertEquals(app.getString(R.string.change_image_save_success), ShadowToast.getTextOfLatestToast());
        // The save shows up as the content resolver's first insert, into the external images
        // collection of MediaStore.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());

        keepCameraOutputUris();
        grantCameraAndStorage();
        change.findViewById(R.id.change_image_button_change).performClick();
        // Item 0 of the choice dialog is the camera, and an image-capture intent must have been
        // started for a result.
        chooseItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(change).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries no data, so the picture is written to temp/temp.jpg on
        // external storage before the result is handed back. The app then starts the photo taker,
        // which finishTaker completes.
        photo(new File(Environment.getExternalStorageDirectory(), "temp/temp.jpg"), Color.GREEN);
        shadowOf(change).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult take = shadowOf(change).getNextStartedActivityForResult();
        finishTaker(change, take, Robolectric.buildActivity(MyTakePhotoActivity.class, take.intent).setup().get());
        waitToast(app.getString(R.string.change_image_success));

        String key = user2().head_image;
        // The new avatar key starts with Customer/ and names a file the server received. The local
        // database keeps the full URL that the store builds from that key.
        assertTrue(key, key.startsWith("Customer/") && server.store().files.containsKey(key));
        assertEquals(server.store().url(key), new UserInfoDBUtils(app).getUserInfo().getHead_image());
    }

    @Test
    public void changeAvatarNeedsBothPermissionsAndKeepsTheOldOneWhenTheUploadFails() throws IOException {
        SettingsActivity settings = openSettings(loggedInMain("seed-token-2").get());
        settings.findViewById(R.id.settings_change_image).performClick();
        ChangeImageActivity change = next(settings, ChangeImageActivity.class);
        // Only the camera permission is granted beforehand. Answering the request with camera
        // granted and storage denied must still end in the denial toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        change.findViewById(R.id.change_image_button_change).performClick();
        chooseItem(0);
        answerPermissions(change, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        // Clearing the toast record means the next assertion can only pass on a new denial toast
        // from the album path, not on the earlier one.
        ShadowToast.reset();
        change.findViewById(R.id.change_image_button_change).performClick();
        chooseItem(1);
        // Item 1 is the album. Answering the request with no grants at all is also a denial.
        answerPermissions(change);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());

        grantCameraAndStorage();
        // With both permissions granted and uploads failing, the album pick reaches the upload.
        // The upload reports the failure toast, hides the latest dialog and leaves the stored head
        // image at its seed value.
        uploadsDown(true);
        change.findViewById(R.id.change_image_button_change).performClick();
        chooseItem(1);
        pickFromAlbum(change, photo(new File(app.getExternalCacheDir(), "album.png"), Color.BLUE));
        waitToast("图片上传失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("seed/face_blue.png", user2().head_image);
    }

    @Test
    public void logOut() {
        ActivityController<MainActivity> main = loggedInMain("seed-token-2");
        SettingsActivity settings = openSettings(main.get());
        settings.findViewById(R.id.settings_button_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog must show the logout message before its positive button is pressed.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.settings_logout_message)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(settings::isFinishing);
        assertNull(new UserInfoDBUtils(app).getUserInfo());
        // Passing true as the default makes this a real check: it passes only if isLogin was
        // written as false. The token is removed, not just emptied.
        assertFalse(SharedPreferenceUtil.getBoolean(app, MyConfig.SPConfigKey.isLogin, true));
        assertNull(SharedPreferenceUtil.getString(app, MyConfig.SPConfigKey.token, null));
        // Pausing and resuming the main activity lets the me tab redraw for the logged-out state,
        // in which its login button shows.
        main.pause().resume();
        assertEquals(View.VISIBLE, meTab(main.get()).findViewById(R.id.me_login_button).getVisibility());
    }

    @Test
    public void clearCache() throws IOException {
        // 1572864 zero bytes is 1.5 × 1048576, so the cache size reads 1.50 MB when settings
        // opens.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "pictures.bin"))) {
            out.write(new byte[1572864]);
        }
        SettingsActivity settings = settings();
        TextView size = (TextView) settings.findViewById(R.id.settings_textview_cache);
        assertEquals("1.50 MB", size.getText().toString());
        settings.findViewById(R.id.settings_relativelarout_clean_cache).performClick();
        // Two seconds of main-looper time let the clearing finish. After that the label reads 0 MB
        // and the cache directory is empty.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("0 MB", size.getText().toString());
        assertEquals(app.getString(R.string.settings_clean_cache_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getCacheDir().list().length);
    }

    @Test
    public void sendFeedback() {
        SettingsActivity settings = openSettings(loggedInMain("seed-token-2").get());
        settings.findViewById(R.id.settings_feedback).performClick();
        FeedBackActivity feedback = next(settings, FeedBackActivity.class);
        // Sending with an empty box is refused, and the hint text comes back as the toast.
        feedback.findViewById(R.id.title_right_text).performClick();
        assertEquals(app.getString(R.string.feedback_hint), ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feed_back_edit, "希望多些泥煤威士忌");
        feedback.findViewById(R.id.title_right_text).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        Rows.Feedback f = server.store().feedbacks.get(0);
        assertEquals("希望多些泥煤威士忌", f.content);
        // The feedback is stored against customer 2, the account logged in with seed-token-2.
        assertEquals(2, f.customer_id);
    }

    @Test
    public void contactUsWithoutQqShowsTheToast() {
        SettingsActivity settings = settings();
        // With checkActivities on, Robolectric throws for any intent that no installed activity
        // resolves. The QQ intent therefore fails and the app falls back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.settings_contact_us).performClick();
        assertEquals("请下载最新版本QQ客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsShowsTheVersionAndShares() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.settings_about_us).performClick();
        AboutUsActivity about = next(settings, AboutUsActivity.class);
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.about_us_version)).getText().toString());
        View share = about.findViewById(R.id.about_us_share);
        share.performClick();
        // With no outcome set, sharing reports that no platform is installed. Each later
        // setOutcome chooses the platform and the result that the next share reports, and the
        // toast must match it.
        waitToast("no platform installed");
        ShareAction.setOutcome(SHARE_MEDIA.WEIXIN, ShareAction.Outcome.CANCEL);
        share.performClick();
        waitToast(app.getString(R.string.share_cancel));
        ShareAction.setOutcome(SHARE_MEDIA.WEIXIN, ShareAction.Outcome.RESULT);
        share.performClick();
        waitToast(app.getString(R.string.share_success));
    }

    /**
     * Returns the first shown dialog that is an AlertDialog, skipping dialogs of other types, or
     * null while none is shown.
     */
    private static AlertDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog) return (AlertDialog) d;
        return null;
    }

    /**
     * The directory on external storage where a downloaded package would be kept.
     */
    private static File apkDir() {
        return new File(Environment.getExternalStorageDirectory(), "ispirits/apk");
    }

    @Test
    public void updateDialogDownloadsAndRefusesAnUnsignedApk() {
        // The upgrade answer is set before the app starts, and the dialog then appears on its own
        // after launch.
        server.setUpgrade(2, 0);
        MainActivity main = startApp().get();
        waitFor(() -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        String shown = texts(dialog.getWindow().getDecorView());
        // The dialog text must hold the new-version title and the first line of the change list.
        assertTrue(shown, shown.contains("发现新版本") && shown.contains("1. 修复已知问题"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting downloads the package, which fails its check. The file is not kept in the apk
        // directory and no install activity is started.
        waitToast("安装包校验失败");
        assertEquals(0, apkDir().list().length);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateDownloadsAtOnceOnWifiAndAsksOtherwise() {
        // This upgrade must download without asking when the active network is Wi-Fi, and ask
        // first on any other network.
        server.setUpgrade(3, 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original active network is kept so that it can be put back for the second launch.
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On Wi-Fi the download starts without a dialog and ends with the failed-check toast.
        startApp();
        waitToast("安装包校验失败");
        assertNull(updateDialog());

        shadowOf(cm).setActiveNetworkInfo(mobile);
        startApp();
        waitFor(() -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        // Off Wi-Fi the dialog shows, and its negative button closes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }
}
