/*
 * UI tests of the app's article features run against AppTestBase's per-test backend, checking both
 * what the screens show and what reached server.store(). Screens are opened through the chain
 * startApp, a tap on a list row, then next, and answers are awaited with waitFor. row and tap find
 * list rows by their shown text, so they depend on the seeded titles and authors. Several tests
 * enlarge the seed data first (addArticles, copied wines) to force a second page. They then use
 * the base class's failing and pull helpers to check that a failed request ends its pull or
 * waiting dialog and does not advance paging.
 */
package com.briravia.ispritis;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briravia.ispritis.activity.ArticleDetailActivity;
import com.briravia.ispritis.activity.ArticleEditChooseWineListActivity;
import com.briravia.ispritis.activity.ArticlePublishSuccessActivity;
import com.briravia.ispritis.activity.CommentDetailActivity;
import com.briravia.ispritis.activity.EditArticleActivity;
import com.briravia.ispritis.activity.JubaoActivity;
import com.briravia.ispritis.activity.LoginActivity;
import com.briravia.ispritis.activity.MainActivity;
import com.briravia.ispritis.activity.MyCollectionActivity;
import com.briravia.ispritis.activity.MyTakePhotoActivity;
import com.briravia.ispritis.activity.UserHomePageActivity;
import com.briravia.ispritis.activity.WineDetailActivity;
import com.briravia.ispritis.fragment.JiuyouChildFragment;
import com.briravia.ispritis.fragment.JiuyouChildFragment2;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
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
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import server.Rows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Read, like, collect, share, comment on, reply to and report articles; the author page, publishing, my blog and my collection. */
public class ArticlesTest extends AppTestBase {

    @After
    public void resetShare() {
        // The share outcome is set through a static call in shareAnArticle; clearing it after
        // every test keeps it from reaching later tests.
        ShareAction.setOutcome(null, null);
    }

    private static String str(int id) {
        // Assertions read app strings from resources, so they follow the resource text.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The shown row of the list whose text holds the given text, once it is laid out. */
    private static View row(Activity a, int listId, String text) {
        ViewGroup list = (ViewGroup) a.findViewById(listId);
        // A one-element array carries the match out of the lambda, which may only capture
        // effectively final locals.
        View[] found = new View[1];
        waitFor(() -> {
            // Only children currently laid out are searched, so the row must be on screen; when
            // several rows match, the last one wins.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A tap on that row: the row's own listener, else the list's item click. */
    private static void tap(Activity a, int listId, String text) {
        View row = row(a, listId, text);
        AbsListView list = (AbsListView) a.findViewById(listId);
        // A row with its own click listener is clicked directly; otherwise the list's item click
        // runs with the row's adapter position and id 0.
        if (row.hasOnClickListeners()) row.performClick();
        else list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static void longPress(Activity a, int listId, String text) {
        View row = row(a, listId, text);
        AbsListView list = (AbsListView) a.findViewById(listId);
        // Calls the list's long-click listener directly with the row's position, without
        // dispatching touch events.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
    }

    private static void send(Activity a, int editId, String text, int action) {
        EditText edit = (EditText) a.findViewById(editId);
        edit.setText(text);
        // onEditorAction passes the action to the field's editor action listener, as the
        // keyboard's send or search key would.
        edit.onEditorAction(action);
    }

    private static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** Opens the article from the news list of the app's first screen and waits for its body. */
    private static ActivityController<ArticleDetailActivity> openArticleScreen(String title) {
        MainActivity main = startApp().get();
        tap(main, R.id.fragment_home_page_zixun_list_view, title);
        // Built from the intent MainActivity started, so the article's id and type extras come
        // from the tapped row.
        ActivityController<ArticleDetailActivity> c = Robolectric.buildActivity(ArticleDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The content box fills only when the detail request is answered, so a first child means
        // the body arrived.
        waitFor(() -> ((ViewGroup) c.get().findViewById(R.id.zixun_detail_content_box)).getChildCount() > 0);
        return c;
    }

    private static ArticleDetailActivity openArticle(String title) {
        return openArticleScreen(title).get();
    }

    private Rows.Mark mark(List<Rows.Mark> marks, int user, int article) {
        // Linear scan for that user's mark on that article; null when there is none, which tests
        // use to confirm an unlike or uncollect.
        for (Rows.Mark m : marks) if (m.customer_id == user && m.article_id == article) return m;
        return null;
    }

    @Test
    public void readAnArticleWithItsBlocksWineCardAndComments() {
        ArticleDetailActivity d = openArticle("苏格兰威士忌五大产区入门");
        String s = shown(d);
        // The author line with its badge, the summary, two body paragraphs, a comment and its
        // reply must all be shown; a reply reads as the replier's name, a colon and the text.
        assertTrue(s, s.contains("醇享编辑部\n官方\n") && s.contains("从斯佩塞到艾雷岛，一文读懂产区风格。\n")
                && s.contains("苏格兰威士忌通常按产区划分风格") && s.contains("艾雷岛则以泥煤烟熏著称")
                && s.contains("写得很清楚，收藏了。\n") && s.contains("橡木桶：同感，艾雷岛那段很有用。\n"));
        ViewGroup box = (ViewGroup) d.findViewById(R.id.zixun_detail_content_box);
        // Block 1 must have been given a positive height; block 3 is the wine card, recognised by
        // the country label string, and tapping it opens WineDetailActivity.
        assertTrue(box.getChildAt(1).getLayoutParams().height > 0);
        View wineCard = box.getChildAt(3);
        assertTrue(texts(wineCard), texts(wineCard).contains(str(R.string.wine_detail_country)));
        wineCard.performClick();
        Intent wine = shadowOf(d).getNextStartedActivity();
        assertEquals(WineDetailActivity.class.getName(), wine.getComponent().getClassName());
    }

    @Test
    public void likeAndUnlikeFollowTheStoredLikes() {
        // User 2 against seeded article 4: the count starts at 2, and each tap toggles both the
        // count and user 2's mark in the store.
        logIn("seed-token-2");
        ArticleDetailActivity d = openArticle("周末开了一瓶格伦霍洛12年");
        TextView count = (TextView) d.findViewById(R.id.zixun_detail_my_comment_zan_number);
        assertEquals("2", count.getText().toString());
        d.findViewById(R.id.zixun_detail_my_comment_zan).performClick();
        waitFor(() -> "3".equals(count.getText().toString()));
        assertTrue(mark(server.store().likes, 2, 4) != null);
        d.findViewById(R.id.zixun_detail_my_comment_zan).performClick();
        waitFor(() -> "2".equals(count.getText().toString()));
        assertTrue(mark(server.store().likes, 2, 4) == null);
    }

    @Test
    public void collectAndUncollect() {
        logIn("seed-token-2");
        ArticleDetailActivity d = openArticle("周末开了一瓶格伦霍洛12年");
        d.findViewById(R.id.zixun_detail_my_comment_collect).performClick();
        waitFor(() -> mark(server.store().collections, 2, 4) != null);
        d.findViewById(R.id.zixun_detail_my_comment_collect).performClick();
        waitFor(() -> mark(server.store().collections, 2, 4) == null);
        // User 2 still holds two collections after the uncollect, so only the mark on article 4
        // was removed.
        assertEquals(2, server.store().collections.stream().filter(m -> m.customer_id == 2).count());
    }

    @Test
    public void shareAnArticle() {
        // With WEIXIN and RESULT as the outcome, sharing reports success, which the screen shows
        // as the share_success toast.
        ShareAction.setOutcome(SHARE_MEDIA.WEIXIN, ShareAction.Outcome.RESULT);
        ArticleDetailActivity d = openArticle("干邑的分级：VS、VSOP 与 XO");
        d.findViewById(R.id.zixun_detail_my_comment_share).performClick();
        waitToast(str(R.string.share_success));
    }

    @Test
    public void commentOnAnArticle() {
        ActivityController<ArticleDetailActivity> screen = openArticleScreen("夏日金酒调酒三款");
        ArticleDetailActivity d = screen.get();
        View notLoggedIn = d.findViewById(R.id.zixun_detail_my_comment_not_login_layout);
        // While logged out, the comment bar is replaced by a layout whose click opens
        // LoginActivity.
        assertEquals(View.VISIBLE, notLoggedIn.getVisibility());
        notLoggedIn.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        logIn("seed-token-2");
        // Pause then resume makes the screen read the login state stored by logIn again, which
        // hides the logged-out layout.
        screen.pause().resume();
        assertEquals(View.GONE, notLoggedIn.getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.zixun_detail_comments_list_no_data).getVisibility());
        // The spaces around the text check trimming: neither the stored nor the shown comment has
        // them, and the field is cleared after sending.
        send(d, R.id.zixun_detail_my_comment_edit, " 汤力水要冰的 ", EditorInfo.IME_ACTION_SEND);
        waitFor(() -> shown(d).contains("麦芽小林\n") && shown(d).contains("汤力水要冰的\n"));
        assertEquals("", ((EditText) d.findViewById(R.id.zixun_detail_my_comment_edit)).getText().toString());
        // The newest comment is the last entry in the store's list.
        Rows.Comment c = server.store().comments.get(server.store().comments.size() - 1);
        assertEquals("汤力水要冰的", c.content);
        assertEquals(3, c.article_id);
        assertEquals(2, c.customer_id);
    }

    @Test
    public void openACommentThreadAndReply() {
        logIn("seed-token-3");
        ArticleDetailActivity d = openArticle("苏格兰威士忌五大产区入门");
        tap(d, R.id.zixun_detail_comments_list, "写得很清楚，收藏了。");
        CommentDetailActivity c = next(d, CommentDetailActivity.class);
        waitFor(() -> shown(c).contains("写得很清楚，收藏了。\n") && shown(c).contains("橡木桶：同感，艾雷岛那段很有用。\n"));
        send(c, R.id.comment_detail_edit_add_child, "谢谢推荐", EditorInfo.IME_ACTION_SEND);
        waitFor(() -> shown(c).contains("橡木桶：谢谢推荐\n"));
        Rows.Comment reply = server.store().comments.get(server.store().comments.size() - 1);
        // The reply is stored with pid 1, article 1 and the replier, user 3.
        assertEquals(1, reply.pid);
        assertEquals(1, reply.article_id);
        assertEquals(3, reply.customer_id);
    }

    @Test
    public void reportAnArticle() {
        ArticleDetailActivity d = openArticle("干邑的分级：VS、VSOP 与 XO");
        d.findViewById(R.id.title_right_text).performClick();
        JubaoActivity j = next(d, JubaoActivity.class);
        // Reporting for the jubao_yaoyan reason stores type 1, target 2 (this article's id) and
        // MOLD_YAOYAN, after which the screen closes.
        j.findViewById(R.id.jubao_yaoyan).performClick();
        j.findViewById(R.id.title_right_text).performClick();
        waitToast(str(R.string.jubao_success));
        assertTrue(j.isFinishing());
        Rows.Report r = server.store().reports.get(0);
        assertEquals(1, r.type);
        assertEquals(2, r.target_id);
        assertEquals(JubaoActivity.MOLD_YAOYAN, r.mold);
    }

    @Test
    public void openTheAuthorsHomePage() {
        ArticleDetailActivity d = openArticle("周末开了一瓶格伦霍洛12年");
        d.findViewById(R.id.auther_info).performClick();
        UserHomePageActivity u = next(d, UserHomePageActivity.class);
        String s = texts(row(u, R.id.user_home_page_article_list, "周末开了一瓶格伦霍洛12年"));
        // Rows on the author page show the date as month-day.
        assertTrue(s, s.contains("05-05\n"));
        assertTrue(shown(u).contains("麦芽小林\n"));
        tap(u, R.id.user_home_page_article_list, "周末开了一瓶格伦霍洛12年");
        Intent article = shadowOf(u).getNextStartedActivity();
        // The row opens the article with ID 4 and TYPE 2, whereas the admin article opened from
        // the collection carries TYPE 1.
        assertEquals(4, article.getIntExtra("ID", 0));
        assertEquals(2, article.getIntExtra("TYPE", 0));
    }

    @Test
    public void publishACircleArticleWithPhotosAndAWine() throws Exception {
        logIn("seed-token-2");
        keepCameraOutputUris();
        // Granting both permissions up front means the photo button opens the camera without a
        // permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startApp().get();
        main.findViewById(R.id.bottom_btn_3).performClick();
        EditArticleActivity e = next(main, EditArticleActivity.class);
        ((EditText) e.findViewById(R.id.edit_article_edit_text_title)).setText("雨天的一杯");
        ((EditText) e.findViewById(R.id.edit_article_edit_text_paper)).setText("窗外下雨，杯里有烟熏。");
        e.findViewById(R.id.edit_article_image_button_text).performClick();
        Dialog text = ShadowDialog.getLatestDialog();
        EditText paragraph = (EditText) text.findViewById(R.id.dialog_edit_article_text_edit_text);
        // requestFocus returns whether the field took focus, so waitFor retries until the dialog's
        // field can take it.
        waitFor(paragraph::requestFocus);
        paragraph.setText("先闻后喝。");
        text.findViewById(R.id.dialog_edit_article_text_edit_button).performClick();

        e.findViewById(R.id.edit_article_image_button_photo).performClick();
        Intent camera = shadowOf(e).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acts as the camera: a seed image is copied to the output path the editor chose, then the
        // camera reports RESULT_OK with no data.
        Files.copy(new File("stubs/server/files/seed/teal.png").toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);
        // The photo still goes through MyTakePhotoActivity before it reaches the editor.
        returnPhotos(e, null);

        e.findViewById(R.id.edit_article_image_button_img).performClick();
        // Two album picks in one ClipData, as a multi-select gallery returns them.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(new File("stubs/server/files/seed/red.png").getAbsoluteFile()));
        picked.addItem(new ClipData.Item(Uri.fromFile(new File("stubs/server/files/seed/green.png").getAbsoluteFile())));
        Intent album = new Intent();
        album.setClipData(picked);
        returnPhotos(e, album);
        ViewGroup box = (ViewGroup) e.findViewById(R.id.edit_article_content_box);
        // The text paragraph, the camera photo and the two album pictures make four blocks once
        // their uploads are answered.
        waitFor(() -> box.getChildCount() == 4);
        box.getChildAt(1).performClick();
        // Menu item 1 on block 1 removes that block, leaving three.
        AccountsTest.chooseItem(1);
        assertEquals(3, box.getChildCount());

        e.findViewById(R.id.edit_article_image_button_wine).performClick();
        ArticleEditChooseWineListActivity w = next(e, ArticleEditChooseWineListActivity.class);
        send(w, R.id.edit_search, "格伦", EditorInfo.IME_ACTION_SEARCH);
        tap(w, R.id.list_view, "格伦霍洛12年");
        // The chooser's result is handed back to the editor by hand, as the system would do when
        // the chooser finishes.
        shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivityForResult().intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
        assertEquals(4, box.getChildCount());

        e.findViewById(R.id.title_right_text).performClick();
        waitFor(e::isFinishing);
        ArticlePublishSuccessActivity ok = next(e, ArticlePublishSuccessActivity.class);
        // The success screen shows +10, the title and the author's name.
        assertTrue(shown(ok), shown(ok).contains("+10\n") && shown(ok).contains("雨天的一杯\n") && shown(ok).contains("麦芽小林\n"));
        Rows.Article a = server.store().articles.get(server.store().articles.size() - 1);
        assertEquals("窗外下雨，杯里有烟熏。", a.paper);
        assertEquals(4, a.content.size());
        assertEquals("先闻后喝。", a.content.get(0).content);
        // The cover is the first picture block's image; picture blocks carry a width and a height,
        // and the wine block carries wine id 1.
        assertEquals(a.image, a.content.get(1).image);
        assertTrue(a.content.get(1).image_width > 0 && a.content.get(2).image_height > 0);
        assertEquals(1, a.content.get(3).id);
        assertEquals(2, a.customer_id);

        main.findViewById(R.id.bottom_btn_4).performClick();
        View circle = main.getSupportFragmentManager().findFragmentById(R.id.home_fragment_3).getView();
        // The new article also appears on the circle tab.
        waitFor(() -> texts(circle).contains("雨天的一杯\n"));
    }

    /** Answers the MyTakePhotoActivity the editor started (camera crop when picked is null, else the album's pick) and hands its result back. */
    private static void returnPhotos(EditArticleActivity e, Intent picked) {
        ShadowActivity.IntentForResult started = shadowOf(e).getNextStartedActivityForResult();
        MyTakePhotoActivity take = Robolectric.buildActivity(MyTakePhotoActivity.class, started.intent).setup().get();
        if (picked != null) {
            // With a pick, MyTakePhotoActivity has opened the gallery itself and receives the pick
            // as that activity's result; either way it must have finished.
            Intent gallery = shadowOf(take).getNextStartedActivityForResult().intent;
            shadowOf(take).receiveResult(gallery, Activity.RESULT_OK, picked);
        }
        assertTrue(take.isFinishing());
        shadowOf(e).receiveResult(started.intent, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
    }

    @Test
    public void myBlogListsAndDeletesMyArticles() {
        logIn("seed-token-2");
        MainActivity main = startApp().get();
        main.findViewById(R.id.bottom_btn_5).performClick();
        waitFor(() -> true);
        // me_blog opens UserHomePageActivity on the logged-in user's own articles.
        main.findViewById(R.id.me_blog).performClick();
        UserHomePageActivity u = next(main, UserHomePageActivity.class);
        String s = texts(row(u, R.id.user_home_page_article_list, "周末开了一瓶格伦霍洛12年"));
        // A row on one's own blog starts with its date.
        assertTrue(s, s.startsWith("05-05\n"));
        longPress(u, R.id.user_home_page_article_list, "周末开了一瓶格伦霍洛12年");
        // In this dialog, the negative button is the one that confirms the delete.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> !shown(u).contains("周末开了一瓶格伦霍洛12年"));
        assertFalse(server.store().articles.stream().anyMatch(a -> a.id == 4));
    }

    @Test
    public void myCollectionListsAndUncollects() {
        logIn("seed-token-2");
        MainActivity main = startApp().get();
        main.findViewById(R.id.bottom_btn_5).performClick();
        waitFor(() -> true);
        main.findViewById(R.id.me_collection).performClick();
        MyCollectionActivity c = next(main, MyCollectionActivity.class);
        String s = texts(row(c, R.id.list_view, "苏格兰威士忌五大产区入门"));
        // The admin article is credited with the admin string, a member's article with its
        // author's name.
        assertTrue(s, s.contains(str(R.string.admin)));
        assertTrue(texts(row(c, R.id.list_view, "第一次尝试烟熏味")).contains("橡木桶\n"));
        longPress(c, R.id.list_view, "第一次尝试烟熏味");
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> !shown(c).contains("第一次尝试烟熏味"));
        assertTrue(mark(server.store().collections, 2, 5) == null);
        tap(c, R.id.list_view, "苏格兰威士忌五大产区入门");
        assertEquals(1, next(c, ArticleDetailActivity.class).getIntent().getIntExtra("TYPE", 0));
    }

    @Test
    public void likeLoggedOutThenCommentReplyAndReportChecks() {
        ActivityController<ArticleDetailActivity> screen = openArticleScreen("苏格兰威士忌五大产区入门");
        ArticleDetailActivity d = screen.get();
        d.findViewById(R.id.zixun_detail_my_comment_zan).performClick();
        // While logged out, a like only asks the user to log in: the count stays 1 and the store
        // keeps its single like on article 1.
        waitToast("请先登录");
        assertEquals("1", ((TextView) d.findViewById(R.id.zixun_detail_my_comment_zan_number)).getText().toString());
        assertEquals(1, server.store().likes.stream().filter(m -> m.article_id == 1).count());

        logIn("seed-token-3");
        screen.pause().resume();
        // A blank comment is refused with the empty-comment toast, as a blank reply is below.
        send(d, R.id.zixun_detail_my_comment_edit, "  ", EditorInfo.IME_ACTION_SEND);
        assertEquals(str(R.string.zixun_detail_my_comment_text_null), ShadowToast.getTextOfLatestToast());
        tap(d, R.id.zixun_detail_comments_list, "写得很清楚，收藏了。");
        CommentDetailActivity c = next(d, CommentDetailActivity.class);
        waitFor(() -> shown(c).contains("写得很清楚，收藏了。\n"));
        send(c, R.id.comment_detail_edit_add_child, " ", EditorInfo.IME_ACTION_SEND);
        assertEquals("您还没有输入评论内容", ShadowToast.getTextOfLatestToast());

        d.findViewById(R.id.title_right_text).performClick();
        JubaoActivity j = next(d, JubaoActivity.class);
        // The 'other' reason needs text of its own, so sending without it shows the hint and keeps
        // the screen open.
        j.findViewById(R.id.jubao_other).performClick();
        j.findViewById(R.id.title_right_text).performClick();
        assertEquals(str(R.string.jubao_other_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(j.isFinishing());
        // 6 is the seeded comment count: nothing blank was stored and no report was sent.
        assertEquals(6, server.store().comments.size());
        assertTrue(server.store().reports.isEmpty());
    }

    @Test
    public void publishChecksTitleThenImage() {
        MainActivity main = startApp().get();
        main.findViewById(R.id.bottom_btn_3).performClick();
        EditArticleActivity e = next(main, EditArticleActivity.class);
        e.findViewById(R.id.title_right_text).performClick();
        // The title is checked before the image; neither refused publish stores an article, so the
        // count stays at the seeded 6.
        assertEquals(str(R.string.edit_article_title_null), ShadowToast.getTextOfLatestToast());
        ((EditText) e.findViewById(R.id.edit_article_edit_text_title)).setText("只有标题");
        e.findViewById(R.id.title_right_text).performClick();
        assertEquals(str(R.string.edit_article_image_null), ShadowToast.getTextOfLatestToast());
        assertEquals(6, server.store().articles.size());
    }
    /** Whether the waiting dialog a request showed is still up. */
    private static boolean waiting() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A ProgressDialog still showing after a failure means the request never dismissed its
        // waiting dialog.
        return d instanceof ProgressDialog && d.isShowing();
    }

    /** Adds n copies of the stored article with that id, each older than the seed's, titled prefix + i. */
    private void addArticles(int id, int n, String prefix) {
        Gson gson = new Gson();
        Rows.Article seed = server.store().articles.stream().filter(a -> a.id == id).findFirst().get();
        for (int i = 0; i < n; i++) {
            // A Gson round trip makes a deep copy, so changing its id, title and time leaves the
            // seed row unchanged.
            Rows.Article copy = gson.fromJson(gson.toJson(seed), Rows.Article.class);
            copy.id = 100 + i;
            copy.title = prefix + i;
            // Days count up from 10: with n=11, i=0 gives day 10 and i=10 gives day 20, and ids
            // run from 100 to 110.
            copy.time = "2020-01-" + (10 + i) + " 08:00";
            server.store().articles.add(copy);
        }
    }

    @Test
    public void articleScreenWithoutDetailsOrWithFailingLikeAndCollect() {
        logIn("seed-token-2");
        MainActivity main = startApp().get();
        // Waiting for the row first ensures the list has loaded before the article is removed from
        // the store.
        row(main, R.id.fragment_home_page_zixun_list_view, "干邑的分级：VS、VSOP 与 XO");
        // Removed after listing, so the detail request finds no article and the screen says it
        // doesn't exist.
        server.store().articles.removeIf(a -> a.id == 2);
        tap(main, R.id.fragment_home_page_zixun_list_view, "干邑的分级：VS、VSOP 与 XO");
        ArticleDetailActivity gone = next(main, ArticleDetailActivity.class);
        waitToast("文章不存在");
        gone.findViewById(R.id.title_right_text).performClick();
        // Without details, the report button starts nothing.
        assertNull(shadowOf(gone).getNextStartedActivity());

        tap(main, R.id.fragment_home_page_zixun_list_view, "周末开了一瓶格伦霍洛12年");
        ArticleDetailActivity d = next(main, ArticleDetailActivity.class);
        waitFor(() -> ((ViewGroup) d.findViewById(R.id.zixun_detail_content_box)).getChildCount() > 0);
        failing(() -> d.findViewById(R.id.zixun_detail_my_comment_zan).performClick());
        // A failed like leaves no waiting dialog and the count at 2; a failed collect, likewise,
        // leaves no mark in the store.
        assertFalse(waiting());
        assertEquals("2", ((TextView) d.findViewById(R.id.zixun_detail_my_comment_zan_number)).getText().toString());
        failing(() -> d.findViewById(R.id.zixun_detail_my_comment_collect).performClick());
        assertFalse(waiting());
        assertTrue(mark(server.store().collections, 2, 4) == null);
    }

    @Test
    public void wineChoiceListPullErrorsFinishThePullAndSkipNoPage() {
        Gson gson = new Gson();
        // Six extra wines make 13 in all: 10 on the first page and 3 on page two.
        for (int i = 0; i < 6; i++) {
            Rows.Wine copy = gson.fromJson(gson.toJson(server.store().wines.get(0)), Rows.Wine.class);
            copy.id = 100 + i;
            server.store().wines.add(copy);
        }
        MainActivity main = startApp().get();
        main.findViewById(R.id.bottom_btn_3).performClick();
        EditArticleActivity e = next(main, EditArticleActivity.class);
        e.findViewById(R.id.edit_article_image_button_wine).performClick();
        ArticleEditChooseWineListActivity w = next(e, ArticleEditChooseWineListActivity.class);
        ListView list = (ListView) w.findViewById(R.id.list_view);
        View spring = w.findViewById(R.id.spring_view);
        waitFor(() -> list.getAdapter().getCount() == 10);
        // A failed load-more followed by a working one lands exactly on page two; a failed refresh
        // followed by a working one returns to the first page.
        pullFailing(spring, true);
        pull(spring, true);
        waitFor(() -> list.getAdapter().getCount() == 13);
        pullFailing(spring, false);
        pull(spring, false);
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertFalse(w.isFinishing());
    }

    @Test
    public void editorAddsNoBlockForAFailedUploadAddsNewBlocksAfterEditingOneAndEndsAFailedPublish() {
        logIn("seed-token-2");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startApp().get();
        main.findViewById(R.id.bottom_btn_3).performClick();
        EditArticleActivity e = next(main, EditArticleActivity.class);
        ViewGroup box = (ViewGroup) e.findViewById(R.id.edit_article_content_box);
        Intent album = new Intent();
        album.setClipData(ClipData.newRawUri("", Uri.fromFile(new File("stubs/server/files/seed/red.png").getAbsoluteFile())));
        // Only uploads fail here; api requests still go through.
        uploadsDown(true);
        e.findViewById(R.id.edit_article_image_button_img).performClick();
        returnPhotos(e, album);
        waitToast("图片上传失败");
        // A failed upload adds no block and leaves no waiting dialog.
        assertEquals(0, box.getChildCount());
        assertFalse(waiting());
        uploadsDown(false);
        e.findViewById(R.id.edit_article_image_button_img).performClick();
        returnPhotos(e, album);
        waitFor(() -> box.getChildCount() == 1);

        chooseWine(e, e.findViewById(R.id.edit_article_image_button_wine), "格伦霍洛12年");
        assertEquals(2, box.getChildCount());
        box.getChildAt(1).performClick();
        // Menu item 0 on the wine block reopens the chooser, so the next choice replaces that wine
        // in place and the count stays 2.
        AccountsTest.chooseItem(0);
        chooseWine(e, null, "阿什本10年");
        assertEquals(2, box.getChildCount());
        assertTrue(texts(box.getChildAt(1)).contains("阿什本10年"));
        // A wine added after the edit goes after the edited block instead of taking its position.
        chooseWine(e, e.findViewById(R.id.edit_article_image_button_wine), "格伦霍洛18年");
        assertEquals(3, box.getChildCount());
        assertTrue(texts(box.getChildAt(1)).contains("阿什本10年") && texts(box.getChildAt(2)).contains("格伦霍洛18年"));
        box.getChildAt(0).performClick();
        // Item 2 on the image block, followed by a new image, brings the box to four blocks.
        AccountsTest.chooseItem(2);
        e.findViewById(R.id.edit_article_image_button_img).performClick();
        returnPhotos(e, album);
        waitFor(() -> box.getChildCount() == 4);

        ((EditText) e.findViewById(R.id.edit_article_edit_text_title)).setText("失败的发布");
        // A failed publish leaves no waiting dialog and keeps the editor open; the retry then
        // stores the title with all four blocks.
        failing(() -> e.findViewById(R.id.title_right_text).performClick());
        assertFalse(waiting());
        e.findViewById(R.id.title_right_text).performClick();
        waitFor(e::isFinishing);
        Rows.Article a = server.store().articles.get(server.store().articles.size() - 1);
        assertEquals("失败的发布", a.title);
        assertEquals(4, a.content.size());
    }

    @Test
    public void editorCameraWithStorageRefusedSaysSoOnce() {
        logIn("seed-token-2");
        // Only CAMERA is granted, so the photo button first asks for the missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = startApp().get();
        main.findViewById(R.id.bottom_btn_3).performClick();
        EditArticleActivity e = next(main, EditArticleActivity.class);
        e.findViewById(R.id.edit_article_image_button_photo).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(e).getNextStartedActivity().getAction());
        // Results follow request order, first granted and second denied; a 'Permission Denied'
        // toast follows and no camera is started.
        answerPermissions(e, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(e).getNextStartedActivity());
    }

    /** Taps the button (none when the chooser is already open), picks the wine and hands the choice back to the editor. */
    private static void chooseWine(EditArticleActivity e, View button, String title) {
        if (button != null) button.performClick();
        ArticleEditChooseWineListActivity w = next(e, ArticleEditChooseWineListActivity.class);
        tap(w, R.id.list_view, title);
        shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivityForResult().intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
    }

    @Test
    public void myBlogErrorsFinishThePullSkipNoPageEndTheDeleteAndARowWithoutPictureShowsNone() {
        // Eleven copies plus article 4 give user 2 twelve articles: 10 on the first page and 2 on
        // page two.
        addArticles(4, 11, "随笔");
        // The copies have no image, so their rows should fall back to the default picture.
        server.store().articles.forEach(a -> { if (a.id >= 100) a.image = null; });
        logIn("seed-token-2");
        MainActivity main = startApp().get();
        main.findViewById(R.id.bottom_btn_5).performClick();
        waitFor(() -> true);
        main.findViewById(R.id.me_blog).performClick();
        UserHomePageActivity u = next(main, UserHomePageActivity.class);
        ListView list = (ListView) u.findViewById(R.id.user_home_page_article_list);
        View spring = u.findViewById(R.id.spring_view);
        failedPullsSkipNoPage(spring, list, 12);

        ImageView picture = (ImageView) row(u, R.id.user_home_page_article_list, "周末开了一瓶格伦霍洛12年").findViewById(R.id.item_blog_list_img);
        // Waits until article 4's row shows its real picture instead of the default image.
        waitFor(() -> picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.defaultimage);
        failing(() -> {
            longPress(u, R.id.user_home_page_article_list, "周末开了一瓶格伦霍洛12年");
            answerDialog(AlertDialog.BUTTON_NEGATIVE);
        });
        assertFalse(waiting());
        longPress(u, R.id.user_home_page_article_list, "周末开了一瓶格伦霍洛12年");
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        // With article 4 gone, the newest remaining copy (i=10, day 20) heads the list and, having
        // no image, shows the default.
        waitFor(() -> texts(list.getChildAt(0)).contains("随笔10"));
        ImageView first = (ImageView) list.getChildAt(0).findViewById(R.id.item_blog_list_img);
        assertEquals(R.mipmap.defaultimage, shadowOf(first.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void authorPagePullErrorsFinishThePullAndSkipNoPage() {
        addArticles(4, 11, "随笔");
        ArticleDetailActivity d = openArticle("周末开了一瓶格伦霍洛12年");
        d.findViewById(R.id.auther_info).performClick();
        UserHomePageActivity u = next(d, UserHomePageActivity.class);
        ListView list = (ListView) u.findViewById(R.id.user_home_page_article_list);
        View spring = u.findViewById(R.id.spring_view);
        failedPullsSkipNoPage(spring, list, 12);
        assertFalse(u.isFinishing());
    }

    @Test
    public void newsFeedLoadMoreErrorSkipsNoPageAndTheBannerStopsWithTheScreen() {
        // Twelve copies of article 1 fill the news feed, so the first page holds 10 rows and
        // load-more brings the count to 16.
        addArticles(1, 12, "资讯");
        ActivityController<MainActivity> screen = startApp();
        MainActivity main = screen.get();
        ListView list = (ListView) main.findViewById(R.id.fragment_home_page_zixun_list_view);
        View spring = main.findViewById(R.id.fragment_home_page_zixun_spring_view);
        waitFor(() -> list.getAdapter().getCount() == 10);
        pullFailing(spring, true);
        pull(spring, true);
        waitFor(() -> list.getAdapter().getCount() == 16);

        ViewPager banner = (ViewPager) main.findViewById(R.id.fragment_home_page_zixun_viewpager);
        int page = banner.getCurrentItem();
        screen.pause().stop().destroy();
        // Four seconds of looper time after destroy must leave the banner on its page, showing
        // that its automatic paging stopped with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(page, banner.getCurrentItem());
    }

    @Test
    public void circlePullErrorsFinishThePullAndSkipNoPage() {
        addArticles(4, 11, "随笔");
        MainActivity main = startApp().get();
        main.findViewById(R.id.bottom_btn_4).performClick();
        // Both circle tabs get the same check: 10 rows, 14 after a load-more, and 10 again after a
        // refresh.
        for (Class<?> tab : new Class<?>[]{JiuyouChildFragment.class, JiuyouChildFragment2.class}) {
            View[] found = new View[1];
            waitFor(() -> {
                // The tab's fragment is looked up by type until it has a view to search.
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    if (tab.isInstance(f)) found[0] = f.getView();
                }
                return found[0] != null;
            });
            ListView list = (ListView) found[0].findViewById(R.id.list_view);
            View spring = found[0].findViewById(R.id.spring_view);
            waitFor(() -> list.getAdapter().getCount() == 10);
            pullFailing(spring, true);
            pull(spring, true);
            waitFor(() -> list.getAdapter().getCount() == 14);
            pullFailing(spring, false);
            pull(spring, false);
            waitFor(() -> list.getAdapter().getCount() == 10);
        }
    }
}
