/*
 * Checks what a logged-out user meets on launch: the start page and how it hands over to the main
 * activity, then the home tabs and the lists they load from the server's store. Each test builds
 * its activities with Robolectric and waits for data to arrive. Taps are followed by taking the
 * next activity that each screen started. One test adds articles to the store before launch so
 * that the news list needs a second page.
 */
package com.briravia.ispritis;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.briravia.ispritis.activity.ActiveDetailActivity;
import com.briravia.ispritis.activity.ArticleDetailActivity;
import com.briravia.ispritis.activity.LoginActivity;
import com.briravia.ispritis.activity.MainActivity;
import com.briravia.ispritis.activity.StartActivity;
import com.briravia.ispritis.fragment.HomePageActivityFragment;
import com.briravia.ispritis.fragment.HomePageZixunFragment;
import com.briravia.ispritis.fragment.JiuyouChildFragment;
import com.briravia.ispritis.fragment.JiuyouChildFragment2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.Rows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start page, the four home tabs and their lists (news feed, events, circle posts, the wine home, the profile logged out). */
public class StartTest extends AppTestBase {

    /**
     * The skip control becoming visible is taken as the sign that the start page has loaded.
     */
    private StartActivity openStart() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> start.findViewById(R.id.start_jump).getVisibility() == View.VISIBLE);
        return start;
    }

    @Test
    public void startPageHandsOverToMainBySkipOrTimer() {
        StartActivity start = openStart();
        // The start pager holds one page. Tapping skip starts MainActivity and finishes the start
        // page.
        assertEquals(1, ((ViewPager) start.findViewById(R.id.start_viewpager)).getAdapter().getCount());
        start.findViewById(R.id.start_jump).performClick();
        next(start, MainActivity.class);
        assertTrue(start.isFinishing());

        StartActivity waiting = openStart();
        // Timer trace: after 3900 ms nothing has started. After 100 ms more, 4000 ms in all,
        // MainActivity starts.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(waiting).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        next(waiting, MainActivity.class);
    }

    @Test
    public void tappingTheStartImageOpensItsTarget() {
        StartActivity start = openStart();
        ViewPager pager = (ViewPager) start.findViewById(R.id.start_viewpager);
        // Tapping the image starts the article detail and then MainActivity, in that order, and
        // finishes the start page.
        pager.getChildAt(0).performClick();
        next(start, ArticleDetailActivity.class);
        next(start, MainActivity.class);
        assertTrue(start.isFinishing());
    }

    /**
     * Returns the view of the first added fragment of the given class. It fails the test when no
     * such fragment is added, so a missing fragment is reported as such instead of as a null view
     * further on.
     */
    private static View fragmentView(MainActivity main, Class<? extends Fragment> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError(cls + " not added");
    }

    @Test
    public void newsFeedShowsBannerAndPagesByPulling() {
        // Adds twelve copies of the first article with ids 100 to 111 and their own titles and
        // times. The Gson round trip makes each copy a separate object, so the original row is not
        // changed.
        for (int i = 0; i < 12; i++) {
            Rows.Article a = server.store().articles.get(0);
            Rows.Article copy = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(a), Rows.Article.class);
            copy.id = 100 + i;
            copy.title = "资讯" + i;
            copy.time = "2020-01-" + (10 + i) + " 08:00";
            server.store().articles.add(copy);
        }
        MainActivity main = startApp().get();
        View news = fragmentView(main, HomePageZixunFragment.class);
        ListView list = (ListView) news.findViewById(R.id.fragment_home_page_zixun_list_view);
        // The first page shows 10 rows, and the banner has one page per slide in the store.
        waitFor(() -> list.getAdapter().getCount() == 10);
        ViewPager banner = (ViewPager) news.findViewById(R.id.fragment_home_page_zixun_viewpager);
        assertEquals(server.store().slides.size(), banner.getAdapter().getCount());
        assertTrue(texts(news).contains(server.store().articles.get(0).title));

        View spring = news.findViewById(R.id.fragment_home_page_zixun_spring_view);
        // The spring view's first child is a scroll view. Scrolling it to the bottom lets the
        // upward drag count as a pull-up for the next page, which brings the list to 16.
        ScrollView scroll = (ScrollView) ((android.view.ViewGroup) spring).getChildAt(0);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        drag(spring, -600);
        waitFor(() -> list.getAdapter().getCount() == 16);
        // Back at the top, a downward drag reloads from the first page, so the list drops back to
        // 10.
        scroll.scrollTo(0, 0);
        drag(spring, 600);
        waitFor(() -> list.getAdapter().getCount() == 10);

        // A row that the adapter builds with no recycled view still carries the click that opens
        // the article.
        list.getAdapter().getView(0, null, list).performClick();
        next(main, ArticleDetailActivity.class);
    }

    @Test
    public void eventsTabListsEventsAndOpensOne() {
        MainActivity main = startApp().get();
        ((ViewPager) main.findViewById(R.id.home_01_viewpager)).setCurrentItem(1);
        // Page 1 of the home pager is the events fragment, whose list must hold as many rows as
        // the store has events.
        View events = fragmentView(main, HomePageActivityFragment.class);
        ListView list = (ListView) events.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == server.store().events.size());
        list.getAdapter().getView(0, null, list).performClick();
        next(main, ActiveDetailActivity.class);
    }

    @Test
    public void bottomBarSwitchesTabsAndEachShowsItsContent() {
        MainActivity main = startApp().get();
        int[] buttons = {R.id.bottom_btn_1, R.id.bottom_btn_2, R.id.bottom_btn_4, R.id.bottom_btn_5};
        int[] fragments = {R.id.home_fragment_1, R.id.home_fragment_2, R.id.home_fragment_3, R.id.home_fragment_4};
        for (int i = 0; i < 4; i++) {
            main.findViewById(buttons[i]).performClick();
            // Idling the main looper lets the tab switch settle before visibility is read. Exactly
            // the fragment that matches the pressed button must be visible.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int j = 0; j < 4; j++) {
                assertEquals(i == j, main.getSupportFragmentManager().findFragmentById(fragments[j]).isVisible());
            }
        }
        // the wine tab: brand grid and recommended groups from the wine home list
        View wine = main.getSupportFragmentManager().findFragmentById(R.id.home_fragment_2).getView();
        // The wine tab is pressed again and read once it has loaded: the first recommended group's
        // title and the first classify name.
        main.findViewById(R.id.bottom_btn_2).performClick();
        waitFor(() -> texts(wine).contains(server.store().recommended.get(0).title));
        assertTrue(texts(wine).contains(server.store().classifies.get(0).name));
        // the circle, hot and latest
        ListView latest = (ListView) fragmentView(main, JiuyouChildFragment.class).findViewById(R.id.list_view);
        ListView hot = (ListView) fragmentView(main, JiuyouChildFragment2.class).findViewById(R.id.list_view);
        // Both circle lists, latest and hot, hold three rows.
        waitFor(() -> hot.getAdapter().getCount() == 3 && latest.getAdapter().getCount() == 3);
        main.findViewById(R.id.bottom_btn_5).performClick();
        // logged out, the me tab offers the login button, which opens the login screen
        View me = main.getSupportFragmentManager().findFragmentById(R.id.home_fragment_4).getView();
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_login_button).getVisibility());
        // The logged-in block of the me tab is not visible.
        assertFalse(me.findViewById(R.id.me_userinfo_islogin).getVisibility() == View.VISIBLE);
        me.findViewById(R.id.me_login_button).performClick();
        next(main, LoginActivity.class);
    }
}
