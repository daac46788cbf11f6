/*
 * Robolectric tests drive the app's event screens against a local test server whose store the
 * tests read and change directly. Each test taps its way from the main activity to a screen,
 * either through the home events tab or through me → events, and waits for the server's answers to
 * appear. It then checks the visible text, the started intents, the toasts and the store's order
 * rows. While a test holds the store's monitor the backend answers nothing, so a screen can be
 * used before its data arrives and can get late answers afterwards. Payments are finished by
 * posting the server's notice directly and handing the app a payment answer.
 */
package com.briravia.ispritis;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.mapapi.map.MapView;
import com.briravia.ispritis.activity.ActiveDetailActivity;
import com.briravia.ispritis.activity.ActiveJoinerListActivity;
import com.briravia.ispritis.activity.ActivePayActivity;
import com.briravia.ispritis.activity.AddressListActivity;
import com.briravia.ispritis.activity.BigImageActivity;
import com.briravia.ispritis.activity.LoginActivity;
import com.briravia.ispritis.activity.MainActivity;
import com.briravia.ispritis.activity.MapActivity;
import com.briravia.ispritis.activity.MyActiveDetailNoAddressActivity;
import com.briravia.ispritis.activity.MyActiveDetailWithAddressActivity;
import com.briravia.ispritis.activity.MyActiveListActivity;
import com.briravia.ispritis.activity.PaySuccessActivity;
import com.briravia.ispritis.fragment.HomePageActivityFragment;
import com.briravia.ispritis.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import server.Rows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Event detail and map, participants, join and pay, my events, the ticket QR code, delivery and the scan. */
@Config(qualifiers = "h2000dp")
public class EventsTest extends AppTestBase {

    /** The list row (a child view) that shows the text, or null. */
    private static View row(ListView list, String text) {
        // Only the views the list has laid out are searched, not every adapter item, so a row that
        // is not laid out counts as absent; the first row whose text contains the given text wins,
        // which lets callers pass a prefix.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // Null means the row is not shown yet, which is why callers poll it through waitFor
        // instead of asserting right away.
        return null;
    }

    private static void tapRow(ListView list, String text) {
        // Rows only appear once the server's page has been delivered, so this polls first; the
        // second lookup below then cannot return null.
        waitFor(() -> row(list, text) != null);
        View row = row(list, text);
        // A row with its own click listener consumes performClick and returns true; otherwise the
        // tap is routed through the list's item-click path with the row's adapter position, so
        // lists of either kind can be tapped this way.
        if (!row.performClick()) list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** 精选 → 活动 tab: its list. */
    private static ListView homeEvents(MainActivity main) {
        // The strip's first child holds the tab views; child 1 of it is the events tab, which is
        // clicked so the events fragment gets attached.
        View strip = main.findViewById(R.id.home_01_tab);
        ((ViewGroup) ((ViewGroup) strip).getChildAt(0)).getChildAt(1).performClick();
        Fragment events = null;
        // The events fragment is picked out by type from all attached fragments, so the order in
        // which the manager lists them does not matter.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomePageActivityFragment) events = f;
        }
        return events.getView().findViewById(R.id.list_view);
    }

    /** 精选 → 活动 tab → the event's row → its detail, loaded. */
    private static ActiveDetailActivity openEvent(String title) {
        // Every call starts a fresh main activity, so each opened detail has its own back stack.
        MainActivity main = startApp().get();
        tapRow(homeEvents(main), title);
        ActiveDetailActivity detail = next(main, ActiveDetailActivity.class);
        // Waiting for the title followed by a line break requires the title to be a whole shown
        // line, which only happens once the detail's answer has been bound.
        waitFor(() -> shown(detail).contains(title + "\n"));
        return detail;
    }

    @Test
    public void eventDetailShowsTheEventMapAndOrganiser() {
        ActiveDetailActivity detail = openEvent("格伦霍洛品鉴会·上海站");
        String s = shown(detail);
        assertTrue(s, s.contains("品鉴\n限额20人\n"));
        assertTrue(s, s.contains(" · 活动地点：上海市静安区南京西路1000号"));
        assertTrue(s, s.contains("品鉴格伦霍洛 12 年与 18 年"));
        assertTrue(s, s.contains("格伦霍洛18年\n"));
        assertTrue(s, s.contains("醇享俱乐部"));
        assertTrue(s, s.contains("参加"));
        // The contact tile starts a dial intent with the organiser's number rather than placing a
        // call.
        detail.findViewById(R.id.active_detail_organizer_contact).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02155550100", dial.getDataString());

        // The map screen is centred on the event's stored coordinates; the 1e-9 tolerance makes
        // the latitude and longitude checks exact.
        detail.findViewById(R.id.active_detail_button_check_map).performClick();
        MapActivity map = next(detail, MapActivity.class);
        assertTrue(shown(map).contains("格伦霍洛品鉴会·上海站\n上海市静安区南京西路1000号\n"));
        MapView view = map.findViewById(R.id.map_view);
        assertEquals(31.23, view.getLatitude(), 1e-9);
        assertEquals(121.45, view.getLongitude(), 1e-9);

        // Under Robolectric no sharing platform is installed, so the share action ends in the
        // app's toast.
        detail.findViewById(R.id.title_right_text).performClick();
        waitFor(() -> "no platform installed".equals(ShadowToast.getTextOfLatestToast()));

        // With nobody logged in, joining leads to the login screen instead of the pay screen.
        detail.findViewById(R.id.active_detail_button_join).performClick();
        next(detail, LoginActivity.class);
    }

    /** Runs the main looper until no request is under way, so the answers still out are delivered. */
    private static void waitForAnswers() {
        // OkHttp names its worker thread after the request URL while a call runs, so the absence
        // of any such thread means no request is still under way.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
    }

    @Test
    public void tapsBeforeTheDetailsArriveAndShareWithoutTopImagesDoNoHarm() {
        logIn("seed-token-4");
        // Emptying the event's top images makes the later share run with no image to attach.
        server.store().events.get(0).top_image.clear();
        MainActivity main = startApp().get();
        ListView events = homeEvents(main);
        waitFor(() -> row(events, "格伦霍洛品鉴会·上海站") != null);
        ActiveDetailActivity detail;
        // the backend answers no api request while the test holds its store
        synchronized (server.store()) {
            // The row is still tapped while the lock is held because the event list itself was
            // already loaded before the lock was taken.
            tapRow(events, "格伦霍洛品鉴会·上海站");
            detail = next(main, ActiveDetailActivity.class);
            ShadowDialog.getLatestDialog().cancel(); // back closes the waiting dialog
            // None of these taps may start a screen while the detail is still empty, which the
            // null check below confirms.
            detail.findViewById(R.id.active_detail_organizer_contact).performClick();
            detail.findViewById(R.id.active_detail_button_check_map).performClick();
            detail.findViewById(R.id.active_detail_button_join).performClick();
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
        // Releasing the lock lets the detail's answer arrive; sharing is then tried on an event
        // that has no top images.
        waitFor(() -> shown(detail).contains("格伦霍洛品鉴会·上海站\n"));
        detail.findViewById(R.id.title_right_text).performClick();
        waitFor(() -> "no platform installed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void moreTileListsAllParticipants() {
        ActiveDetailActivity detail = openEvent("格伦霍洛品鉴会·上海站");
        ViewGroup joiners = detail.findViewById(R.id.active_detail_joiner_container);
        // Seven children are laid out; child 6, the last one, is the tile tapped next to list
        // everyone.
        assertEquals(7, joiners.getChildCount());
        joiners.getChildAt(6).performClick();
        ActiveJoinerListActivity all = next(detail, ActiveJoinerListActivity.class);
        // The full list is loaded by its own request, so the test waits for one name and then
        // checks two others.
        waitFor(() -> shown(all).contains("杜松子"));
        assertTrue(shown(all).contains("麦芽小林") && shown(all).contains("橡木桶"));
    }

    @Test
    public void participantsErrorHidesTheDialogAndARecycledRowDropsTheOldAvatar() {
        // Removing user 8's head image gives one participant with no avatar, which later forces a
        // recycled row to fall back to the placeholder.
        server.store().users.get(8).head_image = null;
        ActiveDetailActivity detail = openEvent("格伦霍洛品鉴会·上海站");
        View more = ((ViewGroup) detail.findViewById(R.id.active_detail_joiner_container)).getChildAt(6);
        // Inside failing the participant request errors, so the app must toast the error and
        // dismiss its waiting dialog; the checks below confirm both.
        failing(() -> {
            more.performClick();
            next(detail, ActiveJoinerListActivity.class);
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("NetworkException"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        more.performClick();
        ActiveJoinerListActivity all = next(detail, ActiveJoinerListActivity.class);
        GridView grid = all.findViewById(R.id.grid_view);
        // Seven participants fill the grid once the retried request succeeds.
        waitFor(() -> grid.getChildCount() == 7);
        ImageView first = grid.getChildAt(0).findViewById(R.id.joiner_list_img);
        // The first avatar counts as loaded only once its drawable comes from something other than
        // the default placeholder resource.
        waitFor(() -> first.getDrawable() != null && shadowOf(first.getDrawable()).getCreatedFromResId() != R.mipmap.defaultimage);
        // the grid hands the first row's view to 杜松子, who has no avatar, as when scrolling
        grid.getAdapter().getView(6, grid.getChildAt(0), grid);
        // Rebinding the recycled view must replace the earlier avatar with the placeholder, not
        // leave it in place.
        assertEquals(R.mipmap.defaultimage, shadowOf(first.getDrawable()).getCreatedFromResId());
    }

    /**
     * Returns the store's own row for that customer and event, or null, so a test that keeps the
     * reference sees later changes made by the server.
     */
    private Rows.Order order(int customer, int event) {
        for (Rows.Order o : server.store().orders) {
            if (o.customer_id == customer && o.activity_id == event) return o;
        }
        return null;
    }

    /**
     * The caller must already be logged in, otherwise the login screen opens and next fails.
     */
    private static ActivePayActivity join(ActiveDetailActivity detail) {
        detail.findViewById(R.id.active_detail_button_join).performClick();
        return next(detail, ActivePayActivity.class);
    }

    @Test
    public void joiningIsPaidOnlyWhenWeChatSaysSo() throws Exception {
        logIn("seed-token-3");
        // Clearing user 3's default address makes the pay screen open with no address chosen.
        server.store().addresses.get(3).is_default = 0;
        ActivePayActivity pay = join(openEvent("干邑入门课（含酒样寄送）"));
        assertTrue(shown(pay).contains("请选择收货地址\n干邑入门课（含酒样寄送）\n"));
        // Paying without an address is refused on the device before any request is made.
        pay.findViewById(R.id.active_pay_button).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        pay.findViewById(R.id.active_pay_address).performClick();
        AddressListActivity list = next(pay, AddressListActivity.class);
        tapRow(list.findViewById(R.id.address_list_view), "天河路385号");
        // Robolectric does not hand results back between activities, so the address list's result
        // is passed to the pay screen by hand.
        shadowOf(pay).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(shown(pay).contains("王橡  138****0003\n广东省 广州市 天河区 天河路385号\n"));

        pay.findViewById(R.id.active_pay_button).performClick();
        // WeChat is absent, so paying fails, yet the server has already stored the order, unpaid
        // and with the chosen address.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Rows.Order order = order(3, 2);
        assertEquals(0, order.is_pay);
        assertEquals("广东省 广州市 天河区 天河路385号", order.address);

        // WeChat is not installed here: the test sends its server's notice and its app's answer
        new OkHttpClient().newCall(new Request.Builder().url(server.store().base + "/notify")
                .post(new FormBody.Builder().add("out_trade_no", order.order_number).build()).build()).execute().close();
        // The app's WeChat callback screen is built directly and given a successful answer; the
        // intent it starts is then passed to the pay screen as a new intent.
        WXPayEntryActivity weChat = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        weChat.onResp(resp);
        new Instrumentation().callActivityOnNewIntent(pay, shadowOf(weChat).getNextStartedActivity());
        // On a confirmed payment the pay screen finishes itself and opens the voucher.
        waitFor(pay::isFinishing);
        PaySuccessActivity voucher = next(pay, PaySuccessActivity.class);
        ImageView qr = voucher.findViewById(R.id.pay_success_qr_code);
        // The voucher's QR code is drawn only after the screen opens, so the test waits for a
        // drawable.
        waitFor(() -> qr.getDrawable() != null);
        // The same order object now reads as paid, because the server's notice updated it in the
        // store.
        assertEquals(1, order.is_pay);
        voucher.findViewById(R.id.title_right_text).performClick();
        next(voucher, MainActivity.class);

        // Reopening the event must now show it as joined, and the paid order must be listed under
        // the ongoing tab.
        assertTrue(shown(openEvent("干邑入门课（含酒样寄送）")).contains("已参加"));
        tapRow(list(myEvents(), 0), "干邑入门课（含酒样寄送）");
    }

    @Test
    public void alipayOrderIsCheckedAndPaidOnlyOnTheNotice() {
        logIn("seed-token-4");
        ActivePayActivity pay = join(openEvent("格伦霍洛品鉴会·上海站"));
        // The plus button raises the count from 1 to 2, so the total is 2 × 198 = 396.
        pay.findViewById(R.id.active_pay_plus).performClick();
        assertTrue(shown(pay).contains("合计：¥ 396"));
        pay.findViewById(R.id.active_pay_ali).performClick();
        // With the event's number lowered to 4 the server refuses the two seats, and no order is
        // stored.
        server.store().events.get(0).number = 4;
        pay.findViewById(R.id.active_pay_button).performClick();
        waitFor(() -> "名额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(order(4, 1));

        // Restoring the number to 20 lets the order be created; the payment itself still fails.
        server.store().events.get(0).number = 20;
        pay.findViewById(R.id.active_pay_button).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The stored total is the string 396 and the order stays unpaid, because only the notice
        // marks it paid.
        assertEquals("396", order(4, 1).total_price);
        assertEquals(0, order(4, 1).is_pay);

        // PayTask is primed with the server's notify address, so the next payment sends the notice
        // and succeeds.
        PayTask.payNext(server.store().base + "/notify");
        pay.findViewById(R.id.active_pay_button).performClick();
        waitFor(pay::isFinishing);
        next(pay, PaySuccessActivity.class);
        assertEquals(1, order(4, 1).is_pay);
        // The paid order keeps the two seats chosen with the plus button.
        assertEquals(2, order(4, 1).number);
    }

    /** 我 → 活动. */
    private static MyActiveListActivity myEvents() {
        MainActivity main = startApp().get();
        // bottom_btn_5 selects the me tab, and the already-true wait gives pending main-thread
        // work a turn so the me fragment gets its view.
        main.findViewById(R.id.bottom_btn_5).performClick();
        waitFor(() -> true);
        main.getSupportFragmentManager().findFragmentById(R.id.home_fragment_4).getView().findViewById(R.id.me_activity).performClick();
        return next(main, MyActiveListActivity.class);
    }

    /** Taps the tab and gives its list. */
    private static ListView list(MyActiveListActivity a, int tab) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.wine_cabinet_tab)).getChildAt(0)).getChildAt(tab).performClick();
        // The already-true wait lets the tab switch attach its fragment before the fragment is
        // read.
        waitFor(() -> true);
        // The fragment is taken by index, so this relies on the manager listing the tab fragments
        // in tab order.
        return a.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.list_view);
    }

    @Test
    public void myEventsErrorsFinishThePullAndSkipNoPage() {
        logIn("seed-token-2");
        Gson gson = new Gson();
        // Eleven copies of user 2's order for event 2, copied deeply through a Gson round trip and
        // given distinct order numbers, make twelve orders, more than one page.
        for (int i = 0; i < 11; i++) {
            Rows.Order copy = gson.fromJson(gson.toJson(order(2, 2)), Rows.Order.class);
            copy.order_number = "B" + i;
            server.store().orders.add(copy);
        }
        ListView ongoing = list(myEvents(), 0);
        // The list's parent is the pull container, and twelve is the number of rows every page
        // must add up to.
        failedPullsSkipNoPage((View) ongoing.getParent(), ongoing, 12);
    }

    @Test
    public void leavingMyEventsBeforeTheyArriveIsSafe() {
        logIn("seed-token-2");
        MainActivity main = startApp().get();
        View me = meTab(main);
        // the lists' answers arrive once the screen is left and destroyed
        synchronized (server.store()) {
            me.findViewById(R.id.me_activity).performClick();
            // The started intent is turned into an activity with a controller, so the screen can
            // be backed out of and destroyed while its requests are still blocked.
            ActivityController<MyActiveListActivity> mine = Robolectric.buildActivity(MyActiveListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            mine.get().onBackPressed();
            mine.pause().stop().destroy();
        }
        // After the lock is released the late answers reach a destroyed screen, and the test
        // passes when they are handled without failing.
        waitForAnswers();
    }

    @Test
    public void myEventsAreSplitIntoOngoingAndEnded() {
        logIn("seed-token-2");
        MyActiveListActivity mine = myEvents();
        ListView ongoing = list(mine, 0);
        waitFor(() -> row(ongoing, "干邑入门课（含酒样寄送）") != null);
        // A row shows the unit price, the quantity and the item count on separate lines.
        assertTrue(texts(row(ongoing, "干邑")), texts(row(ongoing, "干邑")).contains("¥ 299\nX 1\n共1件商品\n"));
        // The two events are split between the tabs: each appears in exactly one of ongoing and
        // ended.
        assertNull(row(ongoing, "格伦霍洛品鉴会·上海站"));
        ListView ended = list(mine, 1);
        waitFor(() -> row(ended, "格伦霍洛品鉴会·上海站") != null);
        assertNull(row(ended, "干邑入门课（含酒样寄送）"));
    }

    @Test
    public void ticketShowsItsQrCodeAndRefreshesTheUsesLeft() {
        logIn("seed-token-3");
        MyActiveListActivity mine = myEvents();
        tapRow(list(mine, 0), "格伦霍洛品鉴会·上海站");
        MyActiveDetailNoAddressActivity ticket = next(mine, MyActiveDetailNoAddressActivity.class);
        TextView left = ticket.findViewById(R.id.my_active_detail_no_address_num_left);
        // The uses-left field starts at 2, taken from the order's number.
        waitFor(() -> "2".contentEquals(left.getText()));
        assertTrue(shown(ticket).contains("有效期至：2024-06-15 21:30"));
        ImageView qr = ticket.findViewById(R.id.my_active_detail_no_address_code_img);
        assertNotNull(qr.getDrawable());

        // Lowering the order's number to 1 and moving the main looper's clock forward by five
        // seconds lets the page's periodic refresh pick up the change.
        order(3, 1).number = 1;
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitFor(() -> "1".contentEquals(left.getText()));

        qr.performClick();
        BigImageActivity big = next(ticket, BigImageActivity.class);
        // A long press on the large image saves it, and the toast reports the save.
        big.findViewById(R.id.image).performLongClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存成功"));
    }

    @Test
    public void ticketPageGoneByARotationPollsNoMore() {
        logIn("seed-token-3");
        MyActiveListActivity mine = myEvents();
        tapRow(list(mine, 0), "格伦霍洛品鉴会·上海站");
        // A controller is used instead of next so that the page can be recreated as a rotation
        // would.
        ActivityController<MyActiveDetailNoAddressActivity> ticket = Robolectric.buildActivity(MyActiveDetailNoAddressActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
        TextView left = ticket.get().findViewById(R.id.my_active_detail_no_address_num_left);
        waitFor(() -> "2".contentEquals(left.getText()));
        // a rotation destroys the page and makes a new one; only the new one goes on polling
        ticket.recreate();
        TextView shownLeft = ticket.get().findViewById(R.id.my_active_detail_no_address_num_left);
        waitFor(() -> "2".contentEquals(shownLeft.getText()));

        order(3, 1).number = 1;
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitFor(() -> "1".contentEquals(shownLeft.getText()));
        waitForAnswers();
        // The destroyed page's view still reads 2 after all answers have landed, which shows its
        // polling stopped when it was destroyed.
        assertEquals("2", left.getText().toString());
    }

    /** Logs in as the buyer of the event that sends goods and opens its delivery page once the parcel's row is there. */
    private MyActiveDetailWithAddressActivity openDelivery() {
        logIn("seed-token-2");
        MyActiveListActivity mine = myEvents();
        tapRow(list(mine, 0), "干邑入门课（含酒样寄送）");
        MyActiveDetailWithAddressActivity detail = next(mine, MyActiveDetailWithAddressActivity.class);
        ListView rows = detail.findViewById(R.id.list_view);
        // The parcel's row, with its tracking number, is what shows the delivery answer has
        // arrived.
        waitFor(() -> row(rows, "物流单号： SF1234567890") != null);
        return detail;
    }

    @Test
    public void deliveryRefreshErrorFinishesThePull() {
        // The second argument to pullFailing is false for a top refresh, as opposed to the
        // load-more pull made with true below.
        pullFailing(openDelivery().findViewById(R.id.spring_view), false);
    }

    @Test
    public void eventsLoadMoreErrorSkipsNoPage() {
        Gson gson = new Gson();
        // Ten copies of event 2 with ids 100 to 109 bring the store to thirteen events: a first
        // page of ten, then three more.
        for (int i = 0; i < 10; i++) {
            Rows.Event copy = gson.fromJson(gson.toJson(server.store().events.get(2)), Rows.Event.class);
            copy.id = 100 + i;
            server.store().events.add(copy);
        }
        ListView list = homeEvents(startApp().get());
        waitFor(() -> list.getAdapter().getCount() == 10);
        View spring = (View) list.getParent();
        // A failed load-more must not advance the page, so the next pull still fetches the
        // remaining three and the count reaches 13.
        pullFailing(spring, true);
        pull(spring, true);
        waitFor(() -> list.getAdapter().getCount() == 13);
    }

    @Test
    public void deliveryIsTrackedAndReceiptConfirmed() {
        MyActiveDetailWithAddressActivity detail = openDelivery();
        ListView rows = detail.findViewById(R.id.list_view);
        assertTrue(shown(detail).contains("收货人： 林小麦\n13800000002\n收货地址： 上海市 市辖区 静安区 南京西路1000号\n"));
        assertFalse(shown(detail).contains("已收货"));

        // The logistics button opens the tracking page for the parcel's number in a browser
        // intent.
        rows.getChildAt(0).findViewById(R.id.item_my_active_button_check_logistics).performClick();
        Intent browse = shadowOf(detail).getNextStartedActivity();
        assertEquals("https://www.example.com/track?no=SF1234567890", browse.getDataString());

        // Confirming receipt updates the row on screen, toasts the confirmation and sets the
        // order's customer status to 3.
        rows.getChildAt(0).findViewById(R.id.item_my_active_button_confirm_receipt).performClick();
        waitFor(() -> shown(detail).contains("已收货"));
        assertEquals("已确认收货", ShadowToast.getTextOfLatestToast());
        assertEquals(3, order(2, 2).customer_status);
    }

    private static void scan(MainActivity main, String code) {
        // The home title's right image box starts the scanner.
        main.getSupportFragmentManager().findFragmentById(R.id.home_fragment_1).getView().findViewById(R.id.title_right_img_box).performClick();
        CaptureActivity capture = next(main, CaptureActivity.class);
        // The capture screen here holds a form whose first child takes the code text and whose
        // second child submits it.
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(code);
        form.getChildAt(1).performClick();
        // The capture result is passed back to the main activity by hand, since Robolectric does
        // not deliver it.
        shadowOf(main).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void scannedCodesOpenTheirScreenOrAreRefused() {
        MainActivity main = startApp().get();
        // without the permissions the scan asks for them, and starts once they are granted
        main.getSupportFragmentManager().findFragmentById(R.id.home_fragment_1).getView().findViewById(R.id.title_right_img_box).performClick();
        // The first tap only requests the permissions; granting them and reporting the result to
        // the activity lets the scan start.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A JSON code with a type and a token opens the matching event's detail, here an event
        // that has not started yet.
        scan(main, "{\"type\":4,\"token\":3}");
        ActiveDetailActivity detail = next(main, ActiveDetailActivity.class);
        waitFor(() -> shown(detail).contains("朗姆之夜\n"));
        assertTrue(shown(detail).contains("未开始"));
        // Any text the app does not recognise is refused with a toast, and no screen opens.
        scan(main, "hello");
        assertEquals("此app只能用与相关二维码扫描", ShadowToast.getTextOfLatestToast());
    }
}
