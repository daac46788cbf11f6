/*
 * Shared Robolectric base for the app's UI tests: before each test it starts a local BackendServer
 * and points the app's static api and upload URL fields at it. After each test it drains network
 * and image work still under way, then stops the server. The static helpers drive the app as a
 * user would: launching through StartActivity, tapping, typing, dragging a pull-to-refresh view
 * and answering permission dialogs. Answers arrive on other threads, so every asynchronous step
 * waits on the main looper through waitFor. backendDown and uploadsDown rewrite those same static
 * fields, so they stay switched until undone; failing restores them itself.
 */
package com.briravia.ispritis;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import com.briravia.ispritis.myutils.SharedPreferenceUtil;
import com.qiniu.android.storage.UploadManager;

import com.briravia.ispritis.activity.MainActivity;
import com.briravia.ispritis.activity.StartActivity;
import com.briravia.ispritis.db.UserInfoDBUtils;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend replacement on a free loopback port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Recreated by startBackend for every test; the down switches derive their URLs from it, so
     * they only work after setup.
     */
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Port 0 asks for a free port, and the URLs read below carry whichever port was chosen.
        server = BackendServer.start(0);
        // These are static fields that outlive a test, so each test's setup has to overwrite them
        // with its own server's URLs.
        MyConfig.NetWorkRequest.apiUrl = server.apiUrl();
        UploadManager.uploadUrl = server.uploadUrl();
    }

    /** While down, api requests and uploads fail as on a server error: the settings point at a path the backend doesn't serve. */
    public void backendDown(boolean down) {
        // Coming back up restores the exact URL from the server rather than undoing the replace,
        // and the upload URL always follows this switch.
        MyConfig.NetWorkRequest.apiUrl = down ? server.apiUrl().replace("/Pub", "/files/down") : server.apiUrl();
        uploadsDown(down);
    }

    /** While down, only uploads fail as on a storage error; api requests still go through. */
    public void uploadsDown(boolean down) {
        UploadManager.uploadUrl = down ? server.uploadUrl().replace("/upload", "/files/down") : server.uploadUrl();
    }

    /** Runs the action while the backend is down and waits for the toast its failure shows. */
    public void failing(Runnable action) {
        // Counted before going down, so a toast shown earlier cannot satisfy the wait below.
        int toasts = ShadowToast.shownToastCount();
        backendDown(true);
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Restored only after the failure's toast, so the request was answered while down and
        // later actions reach the working URLs again.
        backendDown(false);
    }

    /** A pull that fails while the backend is down: the network error is told and the pull finished, its content back in place. */
    public void pullFailing(View spring, boolean up) {
        failing(() -> pull(spring, up));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("NetworkException"));
        // The spring view's first child is the content the drag moved; a translation back at 0
        // means the pull's header or footer was put away.
        assertEquals(0f, ((ViewGroup) spring).getChildAt(0).getTranslationY(), 0f);
    }

    /**
     * A pull down and then a pull up fail while the backend is down, each ending its pull; with it back a pull up brings
     * the second page's rows, not the page after it.
     */
    public void failedPullsSkipNoPage(View spring, ListView list, int rows) {
        // The first page of 10 rows must be in before the pulls, so the final count is measured
        // against a known page.
        waitFor(() -> list.getAdapter().getCount() == 10);
        pullFailing(spring, false);
        pullFailing(spring, true);
        // Only this successful load-more may bring page two; if either failed pull had advanced
        // paging, the count would go past rows.
        pull(spring, true);
        waitFor(() -> list.getAdapter().getCount() == rows);
    }

    /** Pulls the spring view's content up at its end (load more) or down at its top (refresh). */
    public static void pull(View spring, boolean up) {
        View content = ((ViewGroup) spring).getChildAt(0);
        // A ListView is moved to its edge by selecting its last or first item; other content is
        // scrolled by its child's full height to reach the bottom.
        if (content instanceof ListView) {
            ((ListView) content).setSelection(up ? ((ListView) content).getCount() - 1 : 0);
        } else {
            content.scrollTo(0, up ? ((ViewGroup) content).getChildAt(0).getHeight() : 0);
        }
        // Lets the new selection or scroll take effect before the drag, so the spring view sees
        // its content at the edge.
        shadowOf(Looper.getMainLooper()).idle();
        // Up is a drag of -600, the finger moving upward, which pulls content up at its end.
        drag(spring, up ? -600 : 600);
    }

    /** Answers the permission dialog the activity opened last, as the system does; no results is an interrupted request. */
    public static void answerPermissions(Activity a, int... results) {
        ShadowActivity.IntentForResult dialog = shadowOf(a).getNextStartedActivityForResult();
        // Names come from the activity's last permission request and pair with results by index;
        // with no results both arrays are empty.
        String[] names = results.length == 0 ? new String[0] : shadowOf(a).getLastRequestedPermission().requestedPermissions;
        shadowOf(a).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Logged in as LoginActivity leaves it: the flag and the user's token in the preferences. */
    public static void logIn(String token) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferenceUtil.putBoolean(context, MyConfig.SPConfigKey.isLogin, true);
        SharedPreferenceUtil.putString(context, MyConfig.SPConfigKey.token, token);
    }

    /** Android hands a camera intent's file:// output to the media provider first; this one keeps it as it is. */
    public static void keepCameraOutputUris() {
        // Registers the provider under the "media" authority, where the camera intent's output is
        // resolved.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Only call is answered, turning its arg path into a file Uri under EXTRA_STREAM; every other
     * operation returns null, 0 or true and does nothing.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return bundle;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Requests and image loads still under way deliver here: an answer that reaches the main looper after the test
     * runs in the next test's setup, on views of this one, before the next application exists. Delivering them may
     * start more, hence the second wait.
     */
    @After
    public void stopBackend() {
        // Two rounds: the first delivers pending answers, the second covers requests that those
        // deliveries started.
        for (int i = 0; i < 2; i++) waitFor(() -> !busyInBackground());
        server.stop();
    }

    /** OkHttp names a thread after the call it runs; Glide's pool threads wait in their queue when idle. */
    private static boolean busyInBackground() {
        // && binds tighter than ||, so any OkHttp call thread counts as busy whatever its state,
        // while a Glide pool thread counts only when RUNNABLE.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http")
                || t.getName().startsWith("fifo-pool-thread") && t.getState() == Thread.State.RUNNABLE);
    }

    /** Runs the main looper until the condition holds: the app's requests are answered on other threads. */
    public static void waitFor(Callable<Boolean> condition) {
        // Ten-second wall-clock deadline; between checks the main looper is stepped by hand.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                // fail throws an AssertionError, which is an Error rather than an Exception, so it
                // passes the catch below unchanged.
                if (System.currentTimeMillis() > end) fail("timed out");
                ShadowLooper.idleMainLooper();
                // The short sleep gives background threads time to post their results before the
                // next idle.
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // An exception thrown by the condition itself ends the test as an assertion failure.
            throw new AssertionError(e);
        }
        // A last idle runs whatever was posted once the condition held, so waitFor(() -> true)
        // alone simply drains the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of every shown TextView under the view, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden view hides its whole subtree: children of a GONE or INVISIBLE group are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so blank labels add no empty lines to the result.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    /** A finger dragged down (dy > 0) or up (dy < 0) over the view, as on a pull-to-refresh list. */
    public static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        // The finger starts 10 px inside the edge it moves away from: a drag of 600 goes from y=10
        // to 310 and then 610, while a drag up starts at height minus 10.
        float y = dy > 0 ? 10 : view.getHeight() - 10;
        // All events share downTime t, with event times 10 ms apart: down, a move by half the
        // distance, a move by the full distance, then up at the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    public static View meTab(MainActivity main) {
        main.findViewById(R.id.bottom_btn_5).performClick();
        // Drains the looper so the fragment switch started by the click has committed before the
        // fragment is looked up.
        waitFor(() -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.home_fragment_4).getView();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void waitToast(String text) {
        // Only the latest toast is compared, so a toast shown after the expected one hides the
        // match.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** MainActivity started logged in, once its start-up profile request and check-in are answered. */
    public static ActivityController<MainActivity> loggedInMain(String token) {
        logIn(token);
        ActivityController<MainActivity> main = startApp();
        // The stored user info exists only once the start-up profile request has been answered and
        // saved.
        waitFor(() -> new UserInfoDBUtils(main.get()).getUserInfo() != null);
        return main;
    }

    /** The app opened as a user opens it: the launcher's start page, skipped, hands over to MainActivity. */
    public static ActivityController<MainActivity> startApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The skip button shows only some time after start-up, so the click has to wait for it.
        waitFor(() -> start.findViewById(R.id.start_jump).getVisibility() == View.VISIBLE);
        start.findViewById(R.id.start_jump).performClick();
        // MainActivity is built from the intent StartActivity actually started, so it keeps that
        // intent's extras.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
    }

    /** The text the activity's screen shows. */
    public static String shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Builds the activity that the given one started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Compares class names, so starting the wrong screen fails and names the component that
        // was started.
        if (!cls.getName().equals(intent.getComponent().getClassName())) fail("started " + intent.getComponent());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
