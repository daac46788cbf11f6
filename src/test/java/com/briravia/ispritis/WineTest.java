/*
 * Exercises the wine side of the app against the server's store: the wine tab, filtered wine
 * lists, rankings, search, brand lists, wine detail, wanting, sharing and tasting notes. Screens
 * are reached by tapping through from MainActivity and taking each next started activity. The
 * results of finished screens are handed back by hand with back. Helpers read a list by building
 * each row from its adapter and joining the shown text with a pipe, so that expected orders and
 * counts compare as one string. Several tests add copies of wine 4 so that a list has a second
 * page, then check that pulls which fail do not skip that page.
 */
package com.briravia.ispritis;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.briravia.ispritis.activity.AddWineCommentActivity;
import com.briravia.ispritis.activity.BrandDetailActivity;
import com.briravia.ispritis.activity.CommentDetailActivity;
import com.briravia.ispritis.activity.MainActivity;
import com.briravia.ispritis.activity.MyTakePhotoActivity;
import com.briravia.ispritis.activity.SearchActivity;
import com.briravia.ispritis.activity.SearchResultActivity;
import com.briravia.ispritis.activity.WineClassifyMoreActivity;
import com.briravia.ispritis.activity.WineClassifyMoreChildListActivity;
import com.briravia.ispritis.activity.WineDetailActivity;
import com.briravia.ispritis.activity.WineListWithTopBarActivity;
import com.briravia.ispritis.activity.XunjiuWineListMoreActivity;
import com.briravia.ispritis.fragment.SearchResultFragment;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import server.Rows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing, ranking, search, brand lists, wine detail, want, share and tasting notes. */
public class WineTest extends AppTestBase {

    /** The 寻酒 tab once its brand grid and rankings have loaded. */
    private View wineTab(MainActivity main) {
        // Presses the wine tab button and waits until the tab's text contains the weekly ranking
        // heading.
        main.findViewById(R.id.bottom_btn_2).performClick();
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.home_fragment_2).getView();
        waitFor(() -> texts(tab).contains("本周热销榜"));
        return tab;
    }

    /** The first line shown in each row the list's adapter gives, rows ending with "|". */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only the first text line of each row is kept. The pipe after every row makes an
            // empty list read as an empty string and three rows read as A|B|G|.
            sb.append(texts(list.getAdapter().getView(i, null, list)).split("\n")[0]).append('|');
        }
        return sb.toString();
    }

    /** The wine titles a wine list shows. */
    private static String titles(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads only the trimmed title view of each row, so no other text in the row can
            // match.
            sb.append(texts(list.getAdapter().getView(i, null, list).findViewById(R.id.item_wine_list_title)).trim()).append('|');
        }
        return sb.toString();
    }

    private static void pick(ListView list, int position) {
        // Builds a fresh row for the position and clicks it through the list, passing the position
        // as the id as well, so the list's item-click listener runs as it would for a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Hands the finished activity's result back to the one that started it. */
    private static void back(Activity from, Activity to) {
        // Robolectric matches the intent against those that the first activity started for a
        // result, so 'to' must have been started that way. The result code and data are whatever
        // 'to' set before it finished.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    private WineListWithTopBarActivity openWhisky() {
        MainActivity main = startApp().get();
        // The first brand image on the wine tab opens the whisky list.
        wineTab(main).findViewById(R.id.wine_brand_image_01).performClick();
        return next(main, WineListWithTopBarActivity.class);
    }

    private static PopupWindow popup() {
        // The most recent popup window shown in the application. Each topbar tap replaces it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void browseWhiskyByBrandTypeAndMoreFilters() {
        WineListWithTopBarActivity a = openWhisky();
        ListView list = a.findViewById(R.id.list_view);
        View bar = a.findViewById(R.id.wine_list_with_top_bar_topbar);
        // The list starts with the four whisky wines. The bar reads its brand label once the
        // categories have answered.
        waitFor(() -> list.getAdapter().getCount() == 4 && texts(bar).contains("品牌"));
        assertEquals("威士忌", text(a, R.id.title_content));

        // the brand popup groups brands by initial letter
        a.findViewById(R.id.topbar_1).performClick();
        ListView letters = popup().getContentView().findViewById(R.id.popup_wine_list_topbar_left);
        ListView brands = popup().getContentView().findViewById(R.id.popup_wine_list_topbar_right);
        // Letters come first, and before a letter is picked the right side shows the brands under
        // A. Picking letter index 2 (G) and then its first brand narrows the list to two wines and
        // puts the brand's name on the bar.
        assertEquals("A|B|G|", rows(letters));
        assertEquals("Ashburn(阿什本)|Arrowdale(艾罗谷)|", rows(brands));
        pick(letters, 2);
        brands.getAdapter().getView(0, null, brands).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("格伦霍洛12年|格伦霍洛18年|", titles(list));
        assertEquals("格伦霍洛", text(a, R.id.topbar_1_text));

        // the type popup lists its options flat; "全部" puts the tab's own name back
        a.findViewById(R.id.topbar_2).performClick();
        ListView types = popup().getContentView().findViewById(R.id.popup_wine_list_topbar_left);
        // Picking Blended (index 2) while the brand is still applied leaves no wine. Picking index
        // 0 restores both wines and the bar's own 类型 label.
        assertEquals("全部|Single Malt(单一麦芽)|Blended(调和)|", rows(types));
        pick(types, 2);
        waitFor(() -> list.getAdapter().getCount() == 0 && texts(bar).contains("调和"));
        a.findViewById(R.id.topbar_2).performClick();
        pick(popup().getContentView().findViewById(R.id.popup_wine_list_topbar_left), 0);
        waitFor(() -> list.getAdapter().getCount() == 2 && texts(bar).contains("类型"));

        // more: price 800元以上 on its own screen, then reset
        a.findViewById(R.id.topbar_more).performClick();
        // More lists three groups on its own screen. Price is index 1, and price option 3 is
        // 800元以上, which shows in the Price row once the child screen's result is handed back.
        WineClassifyMoreActivity more = next(a, WineClassifyMoreActivity.class);
        ListView groups = more.findViewById(R.id.wine_classify_more_list);
        assertEquals("Region(产区)|Price(价格)|Age(酒龄)|", rows(groups));
        pick(groups, 1);
        WineClassifyMoreChildListActivity prices = next(more, WineClassifyMoreChildListActivity.class);
        pick(prices.findViewById(R.id.list_view), 3);
        back(more, prices);
        assertTrue(texts(groups.getAdapter().getView(1, null, groups)).contains("800元以上"));
        // the priced row, recycled for the region group, shows no pick of its own
        assertEquals("Region(产区)\n", texts(groups.getAdapter().getView(0, groups.getAdapter().getView(1, null, groups), groups)));
        more.findViewById(R.id.wine_classify_more_button_confirm).performClick();
        // Confirming and handing the result back filters the list, with the brand kept, down to
        // the 18-year wine alone.
        back(a, more);
        waitFor(() -> titles(list).equals("格伦霍洛18年|"));

        a.findViewById(R.id.topbar_more).performClick();
        more = next(a, WineClassifyMoreActivity.class);
        // Reset clears the more filters. The brand still applies, so the list returns to two
        // wines.
        more.findViewById(R.id.wine_classify_more_button_reset).performClick();
        more.findViewById(R.id.wine_classify_more_button_confirm).performClick();
        back(a, more);
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void filterChangeAfterPullUpShowsOnlyTheFilteredRows() {
        Gson gson = new Gson();
        // Eight copies of wine 4, with ids 100 to 107, join the store. The whisky list then holds
        // 4 + 8 = 12: 10 on the first page and 2 on the next.
        for (int i = 0; i < 8; i++) {
            Rows.Wine copy = gson.fromJson(gson.toJson(server.store().wine(4)), Rows.Wine.class);
            copy.id = 100 + i;
            server.store().wines.add(copy);
        }
        WineListWithTopBarActivity a = openWhisky();
        ListView list = a.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 10);
        // Selecting the last row and idling puts the list at its end, so the upward drag loads
        // page 2.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        drag(a.findViewById(R.id.spring_view), -600);
        waitFor(() -> list.getAdapter().getCount() == 12);

        a.findViewById(R.id.topbar_1).performClick();
        pick(popup().getContentView().findViewById(R.id.popup_wine_list_topbar_left), 2);
        ListView brands = popup().getContentView().findViewById(R.id.popup_wine_list_topbar_right);
        brands.getAdapter().getView(0, null, brands).performClick();
        // After the brand filter only the two matching wines show. Rows from the earlier second
        // page must not stay in the list.
        waitFor(() -> titles(list).equals("格伦霍洛12年|格伦霍洛18年|"));
    }

    /** Adds n copies of wine 4 (ids 100 on, titles 加印1 on), listed at the end of ids too, so a list has a second page. */
    private void addWines(List<Integer> ids, int n) {
        // The Gson round trip gives each copy its own object, so wine 4 itself is not changed. Ids
        // run from 100 to 100+n-1 and titles from 加印1 to 加印n, and each id is also appended to the
        // given list.
        Gson gson = new Gson();
        for (int i = 0; i < n; i++) {
            Rows.Wine copy = gson.fromJson(gson.toJson(server.store().wine(4)), Rows.Wine.class);
            copy.id = 100 + i;
            copy.title = "加印" + (i + 1);
            server.store().wines.add(copy);
            ids.add(copy.id);
        }
    }

    @Test
    public void wineListTabsWaitForTheirCategoriesAndAFailedPullUpSkipsNoPage() {
        // Passing a fresh list adds the copies only to the store's wines, which brings the whisky
        // list to 12.
        addWines(new ArrayList<>(), 8);
        MainActivity main = startApp().get();
        View tab = wineTab(main);
        WineListWithTopBarActivity a;
        synchronized (server.store()) {
            // the categories have not answered yet
            tab.findViewById(R.id.wine_brand_image_01).performClick();
            a = next(main, WineListWithTopBarActivity.class);
            a.findViewById(R.id.topbar_1).performClick();
            a.findViewById(R.id.topbar_2).performClick();
            a.findViewById(R.id.topbar_more).performClick();
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        ListView list = a.findViewById(R.id.list_view);
        // Once the monitor is released, the first page of 10 and the brand label arrive, and the
        // brand popup then has its letters.
        waitFor(() -> list.getAdapter().getCount() == 10 && texts(a.findViewById(R.id.wine_list_with_top_bar_topbar)).contains("品牌"));
        a.findViewById(R.id.topbar_1).performClick();
        assertEquals("A|B|G|", rows(popup().getContentView().findViewById(R.id.popup_wine_list_topbar_left)));
        popup().dismiss();

        // A failed pull-up followed by a good one must give 12 rows, 10 plus the 2 on page 2. Had
        // the failure moved the page on, the good pull would ask for page 3 and the count would
        // stay at 10.
        pullFailing(a.findViewById(R.id.spring_view), true);
        pull(a.findViewById(R.id.spring_view), true);
        waitFor(() -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void brandListErrorsEndTheWaitAndThePullAndSkipNoPage() {
        // Eight copies join the wine list of brand 201, which then holds 4 + 8 = 12. That is the
        // count failedPullsSkipNoPage expects for the second ad's brand page.
        addWines(server.store().brands.stream().filter(b -> b.id == 201).findFirst().get().wines, 8);
        SearchActivity search = openSearch();
        ListView ads = search.findViewById(R.id.search_brand_list);
        waitFor(() -> ads.getAdapter().getCount() == 3);
        ShadowToast.reset();
        // With the backend down the brand request fails. The test waits for the NetworkException
        // toast and then checks that the latest dialog was closed.
        backendDown(true);
        pick(ads, 1);
        BrandDetailActivity brand = next(search, BrandDetailActivity.class);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("NetworkException"));
        backendDown(false);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        View spring = brand.findViewById(R.id.spring_view);
        ListView list = brand.findViewById(R.id.brand_detail_list);
        // A downward pull after the failure loads the list. The failed pulls that follow must
        // still end at 12 rows, the last two being the final copies.
        pull(spring, false);
        failedPullsSkipNoPage(spring, list, 12);
        assertTrue(titles(list).endsWith("加印7|加印8|"));
    }

    @Test
    public void wineTabAndRankingErrorsEndThePullAndSkipNoPage() {
        // The copies join the first ranking, whose full list then holds 5 + 8 = 13: 10 on page one
        // and 3 on page two.
        addWines(server.store().recommended.get(0).wines, 8);
        MainActivity main = startApp().get();
        View tab = wineTab(main);
        View spring = tab.findViewById(R.id.home_02_spring_view);
        // A failing pull-down on the tab itself must end the pull.
        pullFailing(spring, false);

        tab.findViewById(R.id.my_searchwine_listview_more).performClick();
        XunjiuWineListMoreActivity more = next(main, XunjiuWineListMoreActivity.class);
        ListView list = more.findViewById(R.id.xunjiu_wine_list_more_list);
        waitFor(() -> list.getAdapter().getCount() == 10);
        pullFailing(more.findViewById(R.id.xunjiu_wine_list_more_spring_view), true);
        pull(more.findViewById(R.id.xunjiu_wine_list_more_spring_view), true);
        waitFor(() -> list.getAdapter().getCount() == 13);
        assertTrue(titles(list).endsWith("加印7|加印8|"));
    }

    @Test
    public void rankingMoreListsTheWholeRankingAndOpensAWine() {
        MainActivity main = startApp().get();
        View tab = wineTab(main);
        // The tab shows the first three wines of the ranking. Its more screen lists all five, in
        // the same order and under the same heading.
        assertEquals("格伦霍洛12年|阿什本10年|杜克莱VSOP|", titles(tab.findViewById(R.id.my_searchwine_listview_list)));
        tab.findViewById(R.id.my_searchwine_listview_more).performClick();
        XunjiuWineListMoreActivity more = next(main, XunjiuWineListMoreActivity.class);
        ListView list = more.findViewById(R.id.xunjiu_wine_list_more_list);
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("格伦霍洛12年|阿什本10年|杜克莱VSOP|艾罗谷调和威士忌|海港黑朗姆|", titles(list));
        assertTrue(texts(more.findViewById(android.R.id.content)).contains("本周热销榜"));
        list.getAdapter().getView(4, null, list).performClick();
        // Row 4, the fifth wine, opens the detail with WineID 6.
        assertEquals(6, next(more, WineDetailActivity.class).getIntent().getIntExtra("WineID", 0));
    }

    private SearchActivity openSearch() {
        MainActivity main = startApp().get();
        wineTab(main).findViewById(R.id.title_right_img_box).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        // The search screen counts as ready once the hot-tag flow has its three tags.
        waitFor(() -> ((ViewGroup) search.findViewById(R.id.search_flow_hot)).getChildCount() == 3);
        return search;
    }

    /** The lists of the wine and article tabs of a two-tab search result. */
    private static ListView[] tabs(SearchResultActivity result) {
        ListView[] lists = new ListView[2];
        for (android.support.v4.app.Fragment f : result.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchResultFragment) {
                // The first SearchResultFragment found fills slot 0 (wines) and the next fills
                // slot 1 (articles), so the result follows the order in which the fragment manager
                // returns them.
                lists[lists[0] == null ? 0 : 1] = f.getView().findViewById(R.id.list_view);
            }
        }
        return lists;
    }

    @Test
    public void searchByHotTagRecommendedTagAndKeyword() {
        SearchActivity search = openSearch();
        ViewGroup hot = search.findViewById(R.id.search_flow_hot);
        ViewGroup recommended = search.findViewById(R.id.search_flow_recommend);
        assertEquals("苏格兰\n烟熏\n干邑\n", texts(hot));
        assertEquals("入门\n送礼\n调酒\n", texts(recommended));

        hot.getChildAt(0).performClick();
        ListView[] tag = tabs(next(search, SearchResultActivity.class));
        // A hot tag opens a two-tab result with four wines and two articles. The second article
        // mentions the 12-year wine.
        waitFor(() -> tag[0].getAdapter().getCount() == 4 && tag[1].getAdapter().getCount() == 2);
        assertEquals("格伦霍洛12年|格伦霍洛18年|阿什本10年|艾罗谷调和威士忌|", titles(tag[0]));
        assertTrue(texts(tag[1].getAdapter().getView(1, null, tag[1])).contains("周末开了一瓶格伦霍洛12年"));

        recommended.getChildAt(0).performClick();
        // A recommended tag opens a result with a single list, here three wines.
        ListView down = next(search, SearchResultActivity.class).findViewById(R.id.list_view);
        waitFor(() -> down.getAdapter().getCount() == 3);
        assertEquals("艾罗谷调和威士忌|海港黑朗姆|林地金酒|", titles(down));

        EditText box = search.findViewById(R.id.edit_search);
        // A blank query starts nothing. A keyword opens a result titled with it, holding one wine
        // and no articles.
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(search).getNextStartedActivity());
        box.setText("ash");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultActivity result = next(search, SearchResultActivity.class);
        assertEquals("ash", texts(result.findViewById(R.id.title_content)).trim());
        ListView[] found = tabs(result);
        waitFor(() -> found[0].getAdapter().getCount() == 1);
        assertEquals("阿什本10年|", titles(found[0]));
        assertEquals(0, found[1].getAdapter().getCount());
    }

    @Test
    public void searchResultErrorsEndThePullAndSkipNoPage() {
        // The copies go to the first of the store's up_tags, and the first hot tag's result is
        // expected to show them.
        addWines(server.store().up_tags.get(0).wines, 8);
        SearchActivity search = openSearch();
        ((ViewGroup) search.findViewById(R.id.search_flow_hot)).getChildAt(0).performClick();
        ListView wines = tabs(next(search, SearchResultActivity.class))[0];
        // The wine list sits directly inside its spring view, so its parent is what gets pulled.
        // After the failed pulls it must reach 12 rows ending with the last two copies.
        failedPullsSkipNoPage((View) wines.getParent(), wines, 12);
        assertTrue(titles(wines).endsWith("加印7|加印8|"));

        ((ViewGroup) search.findViewById(R.id.search_flow_recommend)).getChildAt(0).performClick();
        SearchResultActivity down = next(search, SearchResultActivity.class);
        ListView list = down.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // On the recommended-tag result, a failed pull-down must end the pull.
        pullFailing(down.findViewById(R.id.spring_view), false);
    }

    @Test
    public void searchAdsOpenBrandAndOccasionLists() {
        SearchActivity search = openSearch();
        ListView ads = search.findViewById(R.id.search_brand_list);
        waitFor(() -> ads.getAdapter().getCount() == 3);
        // Ad 0 opens a brand page with the brand's header text and two wines. Ad 1 opens a list of
        // four wines from different brands.
        pick(ads, 0);
        BrandDetailActivity brand = next(search, BrandDetailActivity.class);
        ListView list = brand.findViewById(R.id.brand_detail_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(texts(brand.findViewById(android.R.id.content)).contains("格伦霍洛\nGlenhollow\n创立于斯佩塞河谷的酒厂"));
        assertEquals("格伦霍洛12年|格伦霍洛18年|", titles(list));
        pick(ads, 1);
        ListView party = next(search, BrandDetailActivity.class).findViewById(R.id.brand_detail_list);
        waitFor(() -> party.getAdapter().getCount() == 4);
        assertEquals("艾罗谷调和威士忌|海港黑朗姆|林地金酒|格伦霍洛18年|", titles(party));
    }

    /** Wine 1, opened from the first row of the 寻酒 tab's first ranking. */
    private WineDetailActivity openWine() {
        MainActivity main = startApp().get();
        ListView ranking = wineTab(main).findViewById(R.id.my_searchwine_listview_list);
        ranking.getAdapter().getView(0, null, ranking).performClick();
        WineDetailActivity d = next(main, WineDetailActivity.class);
        // The detail counts as loaded once its title shows.
        waitFor(() -> texts(d.findViewById(R.id.wine_detail_title)).contains("格伦霍洛12年"));
        return d;
    }

    /**
     * The trimmed text of one view, for labels that are compared with exact values.
     */
    private static String text(Activity a, int id) {
        return texts(a.findViewById(id)).trim();
    }

    @Test
    public void wineDetailShowsEverythingAndCommentsTakeReplies() {
        logIn("seed-token-2");
        WineDetailActivity d = openWine();
        String page = texts(d.findViewById(android.R.id.content));
        // Each value must appear somewhere on the page: name, attributes, price range, award,
        // notes, related wine, maker, region, the top comment and one reply.
        for (String s : new String[]{"Glenhollow 12 Years", "苏格兰 单一麦芽威士忌", "300-500元", "2023 国际烈酒大赛金奖",
                "雪莉桶与波本桶陈酿", "格伦霍洛18年", "格伦霍洛酒厂", "斯佩塞", "蜂蜜和香草味明显", "橡木桶：同意，加水后更明显。"}) {
            assertTrue(s, page.contains(s));
        }
        // Both counters start at 1 in the seed data.
        assertEquals("1", text(d, R.id.wine_detail_textview_user_count_collect));
        assertEquals("1", text(d, R.id.wine_detail_textview_user_count_drinked));

        ViewGroup attrs = d.findViewById(R.id.wine_detail_view_contain);
        // There are five attribute rows. The first row's list holds the region, and tapping it
        // opens a dialog with the region's name and description, which the close button closes.
        assertEquals(5, attrs.getChildCount());
        ListView region = attrs.getChildAt(0).findViewById(R.id.my_wine_attr_list);
        region.getAdapter().getView(0, null, region).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).startsWith("苏格兰\n苏格兰威士忌须在苏格兰蒸馏"));
        dialog.findViewById(R.id.dialog_wine_detail_attr_close).performClick();
        assertFalse(dialog.isShowing());

        ListView comments = d.findViewById(R.id.wine_detail_comments_list);
        comments.getAdapter().getView(0, null, comments).performClick();
        CommentDetailActivity c = next(d, CommentDetailActivity.class);
        ListView replies = c.findViewById(R.id.comment_detail_child_list);
        // The opened comment has one reply. Sending text with IME_ACTION_SEND appends a new reply,
        // shown as nickname, colon and text.
        waitFor(() -> rows(replies).equals("橡木桶：同意，加水后更明显。|"));
        assertTrue(texts(c.findViewById(android.R.id.content)).contains("蜂蜜和香草味明显，收尾柔和。"));
        EditText box = c.findViewById(R.id.comment_detail_edit_add_child);
        box.setText("我也喜欢");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> rows(replies).equals("橡木桶：同意，加水后更明显。|麦芽小林：我也喜欢|"));
        // The newest stored comment is the reply, with pid 4 and customer 2, the account logged in
        // with seed-token-2.
        Rows.Comment reply = server.store().comments.get(server.store().comments.size() - 1);
        assertEquals(4, reply.pid);
        assertEquals(2, reply.customer_id);
    }

    @Test
    public void wantAWineAndShareIt() {
        logIn("seed-token-2");
        WineDetailActivity d = openWine();
        View want = d.findViewById(R.id.wine_detail_button_collect);
        want.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Wanting raises the count from 1 to 2, disables the button and gives it the gray
        // background. The store records customer 2 wanting wine 1.
        assertEquals("2", text(d, R.id.wine_detail_textview_user_count_collect));
        assertFalse(want.isClickable());
        assertEquals(R.drawable.bg_button_gray_with_corner, shadowOf(want.getBackground()).getCreatedFromResId());
        assertTrue(server.store().wants.stream().anyMatch(w -> w.customer_id == 2 && w.wine_id == 1));

        // The outcome is cleared in finally because this class has no @After to reset it. Without
        // that, a failed wait would leave the outcome set for later tests.
        ShareAction.setOutcome(SHARE_MEDIA.WEIXIN, ShareAction.Outcome.RESULT);
        try {
            d.findViewById(R.id.title_right_text).performClick();
            waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ShareAction.setOutcome(null, null);
        }
    }

    /** Taps the add-photo button and picks the item of the choice dialog. */
    private static void choosePhoto(AddWineCommentActivity add, int item) {
        add.findViewById(R.id.add_wine_comment_img_add).performClick();
        // The choice dialog is the latest AlertDialog. Its list is clicked with a null view, item
        // 0 for the camera and item 1 for the album.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, item, item);
    }

    @Test
    public void drunkWithATastingNoteAndTwoPhotos() throws Exception {
        // Both permissions are granted up front, so neither photo path asks for them. The note is
        // written by customer 3.
        keepCameraOutputUris();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        logIn("seed-token-3");
        WineDetailActivity d = openWine();
        d.findViewById(R.id.wine_detail_button_drinked).performClick();
        AddWineCommentActivity add = next(d, AddWineCommentActivity.class);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A seed image from the project tree is copied into the cache to serve as both the album
        // pick and the camera output.
        Files.copy(Paths.get("stubs/server/files/seed/orange.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // The album path runs through MyTakePhotoActivity, which starts ACTION_PICK. The pick
        // result is a file URI to the photo, and the taker's result then goes back to the note
        // screen.
        choosePhoto(add, 1);
        MyTakePhotoActivity gallery = next(add, MyTakePhotoActivity.class);
        Intent pick = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        back(add, gallery);

        choosePhoto(add, 0);
        // The camera path starts the capture intent from the note screen itself. The result
        // carries no data, so the photo is first copied to the EXTRA_OUTPUT path.
        // MyTakePhotoActivity then finishes the step.
        Intent camera = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Files.copy(photo.toPath(), Paths.get(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        MyTakePhotoActivity crop = next(add, MyTakePhotoActivity.class);
        back(add, crop);
        // The box holds two image views, one per photo.
        assertEquals(2, ((ViewGroup) add.findViewById(R.id.add_wine_comment_img_box)).getChildCount());

        ((RatingBar) add.findViewById(R.id.add_wine_comment_ratingbar)).setRating(4);
        ((EditText) add.findViewById(R.id.add_wine_comment_edit)).setText("入口柔和，回味有坚果香");
        // Submitting with rating 4 and text finishes the screen. Handing its result to the detail
        // puts the note at the top of the comments, raises the drunk count from 1 to 2 and
        // disables the button.
        add.findViewById(R.id.title_right_text).performClick();
        waitFor(add::isFinishing);
        back(d, add);
        ListView comments = d.findViewById(R.id.wine_detail_comments_list);
        assertTrue(texts(comments.getAdapter().getView(0, null, comments)).contains("入口柔和，回味有坚果香"));
        assertEquals("2", text(d, R.id.wine_detail_textview_user_count_drinked));
        assertFalse(d.findViewById(R.id.wine_detail_button_drinked).isClickable());

        // The stored note belongs to customer 3, with 4 stars and two image keys. The uploads may
        // land after the comment, so the test waits for both keys to appear in the store's files.
        Rows.Comment note = server.store().comments.get(server.store().comments.size() - 1);
        assertEquals(3, note.customer_id);
        assertEquals(4f, note.star, 0);
        assertEquals(2, note.image.size());
        waitFor(() -> server.store().files.keySet().containsAll(note.image));
    }

    @Test
    public void cameraWithStorageRefusedSaysSoOnce() {
        // Only the camera is granted, so choosing the camera must first request permissions.
        // Camera granted with storage denied ends in one denial toast and no camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WineDetailActivity d = openWine();
        d.findViewById(R.id.wine_detail_button_drinked).performClick();
        AddWineCommentActivity add = next(d, AddWineCommentActivity.class);
        choosePhoto(add, 0);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(add).getNextStartedActivity().getAction());
        // the system answers: camera allowed, storage refused for good
        answerPermissions(add, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void emptyNotesAndRepliesAndWantingLoggedOutAreRefused() {
        // Logged out, wanting is refused with a login toast. The button stays clickable and the
        // count stays at 1.
        WineDetailActivity d = openWine();
        int comments = server.store().comments.size();
        View want = d.findViewById(R.id.wine_detail_button_collect);
        want.performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(want.isClickable());
        assertEquals("1", text(d, R.id.wine_detail_textview_user_count_collect));

        d.findViewById(R.id.wine_detail_button_drinked).performClick();
        AddWineCommentActivity add = next(d, AddWineCommentActivity.class);
        ((EditText) add.findViewById(R.id.add_wine_comment_edit)).setText("   ");
        add.findViewById(R.id.title_right_text).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // A blank note is refused before any request, and the screen stays open.
        assertFalse(add.isFinishing());

        ListView list = d.findViewById(R.id.wine_detail_comments_list);
        list.getAdapter().getView(0, null, list).performClick();
        CommentDetailActivity c = next(d, CommentDetailActivity.class);
        waitFor(() -> texts(c.findViewById(android.R.id.content)).contains("蜂蜜和香草味明显"));
        ((EditText) c.findViewById(R.id.comment_detail_edit_add_child)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Sending an empty reply is refused with a toast, and the store gains no comment.
        assertEquals("您还没有输入评论内容", ShadowToast.getTextOfLatestToast());
        assertEquals(comments, server.store().comments.size());
    }
}
