/*
 * Drives the "me" tab of a logged-in main screen through several features against the in-process
 * test server: delivery and VIP addresses, remind cards with a camera photo, the notice centre
 * with its like and comment lists, the wine cabinet, the tasting log and collections. Each test
 * taps an entry, follows the started intent into the next activity, acts on its views and dialogs,
 * then checks both the screen text and the rows in server.store(). The small static helpers wrap
 * that routine, and backendDown toggles failures between steps. Seed tokens pick which seeded
 * customer is logged in, so each test's expected text belongs to that customer's data.
 */
package com.briravia.ispritis;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.briravia.ispritis.activity.AddRemindCardActivity;
import com.briravia.ispritis.activity.AddressListActivity;
import com.briravia.ispritis.activity.CheckMobileActivity;
import com.briravia.ispritis.activity.DrinkMarkActivity;
import com.briravia.ispritis.activity.MainActivity;
import com.briravia.ispritis.activity.MyCollectionActivity;
import com.briravia.ispritis.activity.ManageAddressActivity;
import com.briravia.ispritis.activity.MyTakePhotoActivity;
import com.briravia.ispritis.activity.NoticeCenterActivity;
import com.briravia.ispritis.activity.NoticeCommentActivity;
import com.briravia.ispritis.activity.NoticeZanActivity;
import com.briravia.ispritis.activity.RegisterActivity;
import com.briravia.ispritis.activity.RemindCardActivity;
import com.briravia.ispritis.activity.WineCabinetActivity;
import com.briravia.ispritis.activity.WineDetailActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.Rows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery addresses, the VIP address, remind cards, notices, the wine cabinet and the tasting log. */
public class PersonalTest extends AppTestBase {

    /** Logs in, opens the 我 tab and taps the entry. */
    private static MainActivity tapMe(String token, int entry) {
        // get() hands back the live MainActivity, so the tap below runs on a fully set-up screen
        // and its started intent stays queued for open or next.
        MainActivity main = loggedInMain(token).get();
        meTab(main).findViewById(entry).performClick();
        return main;
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call would
        // see the next launch, not this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the same intent keeps its extras, and setup() runs create, start and
        // resume. The controller is returned so a test can later pause and resume the screen to
        // make it reload.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static void waitShown(Activity a, String text) {
        // Blocks until the given text appears anywhere in the activity's shown text, because the
        // data arrives from the server asynchronously.
        waitFor(() -> shown(a).contains(text));
    }

    private static void tap(View v, int id) {
        // Looks the id up under v, so the same helper works on a window, a list row or a fragment
        // view.
        v.findViewById(id).performClick();
    }

    /** Drags a wheel up by the given number of rows. */
    private static void wheel(View dialog, int id, int rows) {
        // Each row is taken as one fifth of the wheel's height. Height 250 and rows 2 give y =
        // -500 / 5 = -100, a drag of 100 pixels upward.
        WheelPicker w = dialog.findViewById(id);
        float y = -rows * w.getHeight() / 5f;
        // Down, move and up share time 0 and x 10, so the wheel sees one straight vertical drag
        // from y 0 to y.
        w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private Rows.Address stored(int id) {
        // A linear scan over the server's live list, so it reflects every change the app has sent.
        // An id that is absent gives null.
        for (Rows.Address a : server.store().addresses) {
            if (a.id == id) return a;
        }
        return null;
    }

    private static void fill(Activity a, String name, String mobile, String detail) {
        // Writes name, mobile and detail in that order. An empty string leaves a field blank,
        // which the validation test relies on.
        type(a, R.id.add_address_et_name, name);
        type(a, R.id.add_address_et_mobile, mobile);
        type(a, R.id.add_address_et_area_detail, detail);
    }

    /** Adds n copies of the row, so that a list has a second page. */
    @SuppressWarnings("unchecked")
    private static <T> void copies(List<T> rows, T row, int n) {
        Gson gson = new Gson();
        // The Gson round trip makes each added row a separate object with equal fields, not the
        // same reference added n times, so later edits or removals touch one row only.
        for (int i = 0; i < n; i++) rows.add((T) gson.fromJson(gson.toJson(row), row.getClass()));
    }

    /** Whether the row's image shows the placeholder that every load starts from. */
    private static boolean placeholder(View row, int id) {
        ImageView image = row.findViewById(id);
        // A missing drawable counts as no placeholder. Only a drawable built from
        // R.mipmap.defaultimage returns true, so a loaded picture or any other resource gives
        // false.
        return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == R.mipmap.defaultimage;
    }

    @Test
    public void addressesAreAddedEditedMadeDefaultAndDeleted() {
        // Customer 2 has two seeded addresses, and the list shows the mobile number masked.
        MainActivity main = tapMe("seed-token-2", R.id.me_address);
        ActivityController<AddressListActivity> c = open(main, AddressListActivity.class);
        AddressListActivity list = c.get();
        waitShown(list, "北京市 市辖区 朝阳区 建国路88号");
        assertTrue(shown(list).contains("林小麦\n138****0002\n上海市 市辖区 徐汇区  衡山路12号"));

        tap(list.getWindow().getDecorView(), R.id.address_list_button_add);
        ManageAddressActivity add = next(list, ManageAddressActivity.class);
        fill(add, "张三", "13700000007", "科技园1号");
        tap(add.getWindow().getDecorView(), R.id.add_address_tv_area);
        // The condition is already true, so this only waits as long as one check by waitFor takes,
        // before the picker dialog is read.
        waitFor(() -> true);
        android.support.v7.app.AlertDialog picker = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        View wheels = picker.getWindow().getDecorView();
        // Scrolls the three wheels by 18, 2 and 3 rows from their first entries. The region
        // asserted below is what those offsets select.
        wheel(wheels, R.id.wheel_left, 18);
        wheel(wheels, R.id.wheel_center, 2);
        wheel(wheels, R.id.wheel_right, 3);
        // In this picker the negative button is the one that confirms the chosen region into the
        // text view.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !picker.isShowing());
        assertEquals("广东省 深圳市 南山区", ((TextView) add.findViewById(R.id.add_address_tv_area)).getText().toString());
        tap(add.getWindow().getDecorView(), R.id.title_right_text);
        waitFor(add::isFinishing);
        // The newest row is read from the end of the server list, so this relies on additions
        // being appended.
        Rows.Address added = server.store().addresses.get(server.store().addresses.size() - 1);
        // The trailing 0 is is_default: a new address is not made the default.
        assertEquals("张三 13700000007 广东省 深圳市 南山区 科技园1号 0",
                added.name + " " + added.mobile + " " + added.region + " " + added.address + " " + added.is_default);

        // The list shows the new address only after pause and resume, so the reload is tied to the
        // screen coming back.
        c.pause().resume();
        waitShown(list, "广东省 深圳市 南山区 科技园1号");
        ListView rows = list.findViewById(R.id.address_list_view);
        tap(rows.getChildAt(0), R.id.item_address_list_button_edit);
        ManageAddressActivity edit = next(list, ManageAddressActivity.class);
        // The edit form shows the full mobile number and splits region and street onto separate
        // lines, unlike the masked list row.
        assertTrue(shown(edit).contains("林小麦\n13800000002\n上海市 市辖区 静安区\n南京西路1000号"));
        type(edit, R.id.add_address_et_area_detail, "南京西路1001号");
        tap(edit.getWindow().getDecorView(), R.id.title_right_text);
        waitFor(edit::isFinishing);
        // Editing changes only the street. Address 1 stays the default.
        assertEquals("南京西路1001号 1", stored(1).address + " " + stored(1).is_default);

        // Row 1 holds address 2. Making it the default must clear the flag on address 1, so at
        // most one address is the default.
        tap(rows.getChildAt(1), R.id.item_address_list_default_set);
        waitFor(() -> stored(2).is_default == 1);
        assertEquals(0, stored(1).is_default);

        // Row 2 is the address added above. After the confirmed delete the adapter drops back to
        // the two seeded rows.
        tap(rows.getChildAt(2), R.id.item_address_list_button_del);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除这个地址？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("删除成功");
        assertFalse(server.store().addresses.contains(added));
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void addressChecksAndAnAddressDeletedElsewhereLeavesTheList() {
        // Customer 3 has one seeded address, which this test later removes on the server.
        MainActivity main = tapMe("seed-token-3", R.id.me_address);
        ActivityController<AddressListActivity> c = open(main, AddressListActivity.class);
        AddressListActivity list = c.get();
        waitShown(list, "天河路385号");
        tap(list.getWindow().getDecorView(), R.id.address_list_button_add);
        ManageAddressActivity add = next(list, ManageAddressActivity.class);
        // Captured before the invalid saves, so the final check shows that none of them reached
        // the server.
        int count = server.store().addresses.size();
        // Each case is name, mobile, detail and the expected toast. Each fills one more field than
        // the one before, which pins the check order: name, mobile, mobile format (ten digits
        // here), region, then detail.
        String[][] cases = {{"", "", "", "请填写收件人"}, {"王", "", "", "请填写联系电话"}, {"王", "1380000000", "", "手机号码格式不正确"},
                {"王", "13800000003", "", "请选择所在地区"}};
        for (String[] k : cases) {
            fill(add, k[0], k[1], k[2]);
            tap(add.getWindow().getDecorView(), R.id.title_right_text);
            assertEquals(k[3], ShadowToast.getTextOfLatestToast());
        }
        // Confirming the picker without scrolling keeps every wheel on its first entry, which
        // yields the default region asserted below.
        tap(add.getWindow().getDecorView(), R.id.add_address_tv_area);
        android.support.v7.app.AlertDialog picker = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !picker.isShowing());
        assertEquals("北京市 市辖区 东城区", ((TextView) add.findViewById(R.id.add_address_tv_area)).getText().toString());
        tap(add.getWindow().getDecorView(), R.id.title_right_text);
        assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
        assertEquals(count, server.store().addresses.size());

        // Deleting the customer's rows straight in the store mimics a removal made from another
        // device. The resumed list must then come up empty with the old street gone.
        server.store().addresses.removeIf(a -> a.customer_id == 3);
        c.pause().resume();
        ListView rows = list.findViewById(R.id.address_list_view);
        waitFor(() -> rows.getAdapter().getCount() == 0 && !shown(list).contains("天河路385号"));
    }

    @Test
    public void vipAddressIsEditedAfterTheSmsCheck() {
        MainActivity main = tapMe("seed-token-2", R.id.me_address);
        AddressListActivity list = open(main, AddressListActivity.class).get();
        waitShown(list, "衡山路12号");
        // The VIP block reuses the list row layout, so its edit button has the same id as in an
        // ordinary row.
        tap(list.findViewById(R.id.address_vip_address), R.id.item_address_list_button_edit);
        CheckMobileActivity check = next(list, CheckMobileActivity.class);
        assertTrue(shown(check).contains("138****0002"));
        tap(check.getWindow().getDecorView(), R.id.check_mobile_button_check);
        // Checking before any code was sent only prompts for the code.
        assertEquals("请输入收到的验证码", ShadowToast.getTextOfLatestToast());
        tap(check.getWindow().getDecorView(), R.id.check_mobile_button_send_code);
        // Sending the code starts a countdown that shows 59 s.
        waitShown(check, "59 s");
        // Picks whichever of two fixed codes differs from the one the server issued, so this
        // attempt is always wrong.
        type(check, R.id.check_mobile_edit_code, "000000".equals(server.smsCode("13800000002")) ? "111111" : "000000");
        tap(check.getWindow().getDecorView(), R.id.check_mobile_button_check);
        waitToast("验证码错误");
        type(check, R.id.check_mobile_edit_code, server.smsCode("13800000002"));
        tap(check.getWindow().getDecorView(), R.id.check_mobile_button_check);
        // On a correct code the check screen finishes and starts the edit form itself, so next
        // reads it from the check screen.
        waitFor(check::isFinishing);
        ManageAddressActivity edit = next(check, ManageAddressActivity.class);
        assertTrue(shown(edit).contains("衡山路12号"));
        type(edit, R.id.add_address_et_area_detail, "衡山路14号");
        tap(edit.getWindow().getDecorView(), R.id.title_right_text);
        waitFor(edit::isFinishing);
        // The edited row keeps type 1, the VIP type, and takes the new street.
        assertEquals("1 衡山路14号", stored(3).type + " " + stored(3).address);
    }

    @Test
    public void vipAddressWithoutMobileGoesToBinding() {
        // Customer 4 has no VIP address, so the add button appears instead of the VIP row.
        MainActivity main = tapMe("seed-token-4", R.id.me_address);
        AddressListActivity list = open(main, AddressListActivity.class).get();
        waitFor(() -> list.findViewById(R.id.address_vip_add).getVisibility() == View.VISIBLE);
        tap(list.getWindow().getDecorView(), R.id.address_vip_add);
        // With no mobile on the account the add button opens registration and not the SMS check.
        assertEquals(RegisterActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void remindCardIsAddedWithAPhotoAndDeleted() throws Exception {
        // Both permissions are granted up front, so the camera opens at once without a permission
        // prompt.
        keepCameraOutputUris();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = tapMe("seed-token-2", R.id.me_remind);
        RemindCardActivity cards = next(main, RemindCardActivity.class);
        waitShown(cards, "静安小馆");
        assertTrue(shown(cards).contains("编号：B-017\n酒名：格伦霍洛18年\n提醒天数：7天"));
        tap(cards.getWindow().getDecorView(), R.id.remind_card_list_title_add);
        // The list finishes when it opens the add screen. After saving, the add screen starts a
        // fresh list, which is read at the end of this test.
        assertTrue(cards.isFinishing());
        AddRemindCardActivity add = next(cards, AddRemindCardActivity.class);
        View root = add.getWindow().getDecorView();
        tap(root, R.id.title_right_text);
        // Bar and wine names are checked first, and the reminder days only after both are present.
        assertEquals("请填写酒吧名称和酒名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.add_remind_card_et_bar, "江边酒馆");
        type(add, R.id.add_remind_card_et_wine, "林地金酒");
        type(add, R.id.add_remind_card_et_id, "D-9");
        tap(root, R.id.title_right_text);
        assertEquals("请设置提醒天数", ShadowToast.getTextOfLatestToast());
        ((SeekBar) add.findViewById(R.id.add_remind_card_time_seek_bar)).setProgress(10);
        // The label tracks the seek bar value as a day count.
        assertTrue(shown(add).contains("10天"));

        tap(root, R.id.add_remind_card_img_add);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 60 by 40 PNG to the output path the app passed to the camera, standing in for
        // the photo the camera would save.
        try (FileOutputStream os = new FileOutputStream(new File(out.getPath()))) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // After the camera result the app starts a crop step in MyTakePhotoActivity. That activity
        // finishes at once, and its result code and intent are passed back to the add screen
        // unchanged.
        ShadowActivity.IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
        MyTakePhotoActivity photo = Robolectric.buildActivity(MyTakePhotoActivity.class, crop.intent).setup().get();
        assertTrue(photo.isFinishing());
        shadowOf(add).receiveResult(crop.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());

        tap(root, R.id.title_right_text);
        waitFor(add::isFinishing);
        Rows.Remind saved = server.store().reminds.get(server.store().reminds.size() - 1);
        // The form fields land as address for the bar, title for the wine, number for the id and
        // day for the seek bar value.
        assertEquals("江边酒馆 林地金酒 D-9 10", saved.address + " " + saved.title + " " + saved.number + " " + saved.day);
        // The image upload can finish after the card is saved, so this waits for the stored file
        // under the card's first image key.
        waitFor(() -> server.store().files.containsKey(saved.image.get(0)));

        RemindCardActivity again = next(add, RemindCardActivity.class);
        waitShown(again, "江边酒馆");
        // The new card joins the seeded ones, and the page counter shows 3.
        assertEquals("3", ((TextView) again.findViewById(R.id.remind_card_list_page_count)).getText().toString());
        Fragment first = again.getSupportFragmentManager().getFragments().get(0);
        tap(first.getView(), R.id.card_bg);
        // Moves the main looper's clock one second ahead so delayed work after the card tap runs
        // before the bottom bar is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, first.getView().findViewById(R.id.remind_card_detail_bottom).getVisibility());
        tap(first.getView(), R.id.remind_card_detail_bottom_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除这条提醒？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("删除成功");
        assertFalse(server.store().reminds.contains(saved));
        // After the delete a new list screen is started and shows the remaining seeded card.
        waitShown(next(again, RemindCardActivity.class), "静安小馆");
    }

    @Test
    public void remindCardSaveErrorIsToldAndTheCameraNeedsEveryPermission() {
        // Only the camera permission is granted, so taking a photo still has to ask for storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = tapMe("seed-token-2", R.id.me_remind);
        RemindCardActivity cards = next(main, RemindCardActivity.class);
        tap(cards.getWindow().getDecorView(), R.id.remind_card_list_title_add);
        AddRemindCardActivity add = next(cards, AddRemindCardActivity.class);
        View root = add.getWindow().getDecorView();
        type(add, R.id.add_remind_card_et_bar, "江边酒馆");
        type(add, R.id.add_remind_card_et_wine, "林地金酒");
        ((SeekBar) add.findViewById(R.id.add_remind_card_time_seek_bar)).setProgress(10);

        backendDown(true);
        tap(root, R.id.title_right_text);
        // The failed save must still close its progress dialog, and the exception name is shown in
        // the toast.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("NetworkException"));
        backendDown(false);

        tap(root, R.id.add_remind_card_img_add);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        // Answers the request with one grant and one denial. Any denial refuses the camera.
        answerPermissions(add, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        // The same request object shows that no new permission request was made after the denial.
        assertSame(asked, shadowOf(add).getLastRequestedPermission());
    }

    @Test
    public void noticesShowSystemLikeAndCommentInforms() {
        MainActivity main = tapMe("seed-token-2", R.id.me_news);
        NoticeCenterActivity center = next(main, NoticeCenterActivity.class);
        waitShown(center, "欢迎加入");
        // The message text is passed in so a failed ordering check prints the whole screen.
        assertTrue(shown(center), shown(center).indexOf("活动提醒") < shown(center).indexOf("欢迎加入"));
        assertEquals("2", ((TextView) center.findViewById(R.id.notice_center_zan_number)).getText().toString());
        assertEquals("2", ((TextView) center.findViewById(R.id.notice_center_comment_number)).getText().toString());
        // Opening the centre marks all of the user's informs as read on the server. That is why a
        // second centre below shows no counts.
        assertEquals(0, server.store().unreadInforms(server.store().byToken("seed-token-2")));

        ListView list = center.findViewById(R.id.notice_center_system_list);
        // A plain click on row 2 opens a dialog with that notice's full text.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("欢迎来到醇享，每天签到可获得积分。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A long press on row 0 offers deletion. The positive button removes notice 3 from both
        // the list and the store.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !shown(center).contains("活动提醒"));
        assertTrue(server.store().notices.stream().noneMatch(n -> n.id == 3));

        tap(center.getWindow().getDecorView(), R.id.notice_center_zan);
        NoticeZanActivity zan = next(center, NoticeZanActivity.class);
        waitShown(zan, "微醺");
        assertTrue(shown(zan).contains("橡木桶") && shown(zan).contains("周末开了一瓶格伦霍洛12年"));
        tap(center.getWindow().getDecorView(), R.id.notice_center_comment);
        NoticeCommentActivity comments = next(center, NoticeCommentActivity.class);
        waitShown(comments, "这款性价比很高。");
        assertTrue(shown(comments).contains("回复麦芽小林: 同感，艾雷岛那段很有用。"));

        // Built without an intent. The informs were read on the first visit, so both counters are
        // hidden.
        NoticeCenterActivity again = Robolectric.buildActivity(NoticeCenterActivity.class).setup().get();
        waitShown(again, "欢迎加入");
        assertEquals(View.GONE, again.findViewById(R.id.notice_center_zan_number).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.notice_center_comment_number).getVisibility());
    }

    @Test
    public void wineCabinetListsWantedWines() {
        MainActivity main = tapMe("seed-token-2", R.id.me_wine_cabinet);
        WineCabinetActivity cabinet = next(main, WineCabinetActivity.class);
        waitShown(cabinet, "阿什本10年");
        assertTrue(shown(cabinet).indexOf("杜克莱VSOP") < shown(cabinet).indexOf("阿什本10年"));
        ((ListView) cabinet.findViewById(R.id.list_view)).getChildAt(0).performClick();
        // The cabinet row passes the wine's id under WineID, with -1 as the default when it is
        // missing.
        assertEquals(5, shadowOf(cabinet).getNextStartedActivity().getIntExtra("WineID", -1));
    }

    @Test
    public void tastingLogListsDrunkWines() {
        MainActivity main = tapMe("seed-token-2", R.id.me_drink_mark);
        DrinkMarkActivity log = next(main, DrinkMarkActivity.class);
        waitShown(log, "格伦霍洛12年");
        assertTrue(shown(log).contains("蜂蜜和香草味明显，收尾柔和。"));
        // The wine info block in a log row opens the wine's detail screen.
        tap(((ListView) log.findViewById(R.id.list_view)).getChildAt(0), R.id.item_drink_mark_wine_info);
        assertEquals(WineDetailActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticeListsEndFailedPullsAndSkipNoPage() {
        // Copies are added before the screens open, so each list has enough rows for a second
        // page. Comment 2 feeds the comment notices, and comment 3 feeds the tasting log below.
        copies(server.store().notices, server.store().notices.get(0), 9);
        copies(server.store().likes, server.store().likes.get(0), 10);
        copies(server.store().comments, server.store().comments.get(2), 10);
        MainActivity main = tapMe("seed-token-2", R.id.me_news);
        NoticeCenterActivity center = next(main, NoticeCenterActivity.class);
        // Each list is handed to failedPullsSkipNoPage with 12 as the row count it checks.
        failedPullsSkipNoPage(center.findViewById(R.id.notice_center_spring_view), center.findViewById(R.id.notice_center_system_list), 12);
        tap(center.getWindow().getDecorView(), R.id.notice_center_zan);
        NoticeZanActivity zan = next(center, NoticeZanActivity.class);
        failedPullsSkipNoPage(zan.findViewById(R.id.spring_view), zan.findViewById(R.id.list_view), 12);
        tap(center.getWindow().getDecorView(), R.id.notice_center_comment);
        NoticeCommentActivity comments = next(center, NoticeCommentActivity.class);
        failedPullsSkipNoPage(comments.findViewById(R.id.spring_view), comments.findViewById(R.id.list_view), 12);
    }

    @Test
    public void likeRowsWithoutPicturesShowThePlaceholder() {
        MainActivity main = tapMe("seed-token-2", R.id.me_news);
        NoticeCenterActivity center = next(main, NoticeCenterActivity.class);
        tap(center.getWindow().getDecorView(), R.id.notice_center_zan);
        NoticeZanActivity zan = next(center, NoticeZanActivity.class);
        ListView list = zan.findViewById(R.id.list_view);
        // First waits until both rows have loaded real pictures, so the later placeholder check
        // proves a change and not an unfinished load.
        waitFor(() -> list.getChildCount() == 2 && !placeholder(list.getChildAt(0), R.id.notice_zan_list_head_img)
                && !placeholder(list.getChildAt(0), R.id.notice_zan_list_article_img));
        // Clearing every head image and article image on the server means the refreshed rows have
        // no picture to load.
        for (Rows.User u : server.store().users) u.head_image = null;
        for (Rows.Article a : server.store().articles) a.image = null;
        pull(zan.findViewById(R.id.spring_view), false);
        waitFor(() -> placeholder(list.getChildAt(0), R.id.notice_zan_list_head_img)
                && placeholder(list.getChildAt(0), R.id.notice_zan_list_article_img));
    }

    @Test
    public void cabinetAndTastingLogLoadMoreThatFailsSkipsNoPage() {
        copies(server.store().wants, server.store().wants.get(0), 10);
        copies(server.store().comments, server.store().comments.get(3), 11);
        MainActivity main = tapMe("seed-token-2", R.id.me_wine_cabinet);
        WineCabinetActivity cabinet = next(main, WineCabinetActivity.class);
        failedPullsSkipNoPage(cabinet.findViewById(R.id.spring_view), cabinet.findViewById(R.id.list_view), 12);
        // The main screen stays alive under the cabinet, so its tab can launch the tasting log
        // directly.
        meTab(main).findViewById(R.id.me_drink_mark).performClick();
        DrinkMarkActivity log = next(main, DrinkMarkActivity.class);
        failedPullsSkipNoPage(log.findViewById(R.id.spring_view), log.findViewById(R.id.list_view), 12);
    }

    @Test
    public void collectionRequestsThatFailCloseTheirDialogAndSkipNoPage() {
        copies(server.store().collections, server.store().collections.get(0), 10);
        MainActivity main = tapMe("seed-token-2", R.id.me_collection);
        // The backend is down before the screen opens, so its first load fails, and its progress
        // dialog must still close.
        backendDown(true);
        MyCollectionActivity c = next(main, MyCollectionActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        backendDown(false);
        View spring = c.findViewById(R.id.spring_view);
        ListView list = c.findViewById(R.id.list_view);
        // Restores the data with a refresh before the paging check starts.
        pull(spring, false);
        failedPullsSkipNoPage(spring, list, 12);

        backendDown(true);
        // With the backend down again, a long press offers an action on row 0. The button pressed
        // sends the request, whose failure must close the dialog and leave all 12 rows in place.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(12, list.getAdapter().getCount());
    }
}
