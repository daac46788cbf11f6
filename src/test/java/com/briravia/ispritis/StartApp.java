/*
 * Renders the launch path as a user sees it, keeping a text dump and a PNG of each screen. The
 * start activity is set up and left to its timer. The main activity it starts then has its four
 * bottom tabs clicked one by one, and each tab is settled before its capture.
 */
package com.briravia.ispritis;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.briravia.ispritis.activity.MainActivity;
import com.briravia.ispritis.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start (README): the backend replacement, then the manifest's launcher as a user opens it; the start page's
 * timer hands over to MainActivity, whose four tabs are shown in turn. Prints each screen's text and writes
 * target/screens/*.png. Run with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Backend replacement at " + server.apiUrl());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> start.findViewById(R.id.start_jump).getVisibility() == View.VISIBLE);
        settle();
        show("start", start);
        // Four seconds of looper time run out the start page's timer, so that it starts
        // MainActivity.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        MainActivity main = next(start, MainActivity.class);
        int[] tabs = {R.id.bottom_btn_1, R.id.bottom_btn_2, R.id.bottom_btn_4, R.id.bottom_btn_5};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            settle();
            show("main-tab" + (i + 1), main);
        }
    }

    /** Lets the pictures that are still loading arrive. */
    private static void settle() throws InterruptedException {
        // Each of the ten rounds calls waitFor with a condition that is already true and then
        // sleeps 100 ms, about one second of real time in all.
        for (int i = 0; i < 10; i++) {
            waitFor(() -> true);
            Thread.sleep(100);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("==== " + name + " (" + activity.getClass().getSimpleName() + ") ====");
        System.out.print(texts(root));
        // The qualifiers give 360 by 640 dp at xhdpi, twice the base density, so the window is
        // about 720 by 1280 pixels. NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens if it is missing. PNG is lossless, so the quality value has no
        // effect.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-> " + file);
    }
}
