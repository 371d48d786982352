/*
 * Runs the whole app once on Robolectric against a local BookingServer, then prints and saves what
 * the home page shows. The server starts first and the host property is set before the activity is
 * built, so every request the activity makes goes to that server. A polling loop advances the main
 * looper until the online time and the announcement dialog are both on screen, or 30 seconds pass.
 * Then it prints the time, the pager's tab titles and the announcement title, and renders the
 * window to target/home.png. The finally block restores the property and stops the server even
 * when the page never shows.
 */
package com.bridetra.booking;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bridetra.booking.server.BookingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: not a test of the suite (its name matches no Surefire pattern). Run it with
 * `mvn -B test -Dtest=StartApp`. Robolectric is the Android host: it starts the booking server
 * stand-in, points the app at it, launches MainActivity and prints what the home page shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server must be running before its base URL is put into the property that resolveUrl
        // reads.
        BookingServer server = BookingServer.start();
        System.setProperty("dknet.host", server.baseUrl());
        try {
            // setup drives the activity through create, start, resume and visible, which triggers
            // its first requests.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            long end = System.currentTimeMillis() + 30000;
            TextView title = null;
            Dialog announcement = null;
            while (System.currentTimeMillis() < end) {
                // Advancing 200 ms of looper time runs posted callbacks and delayed tasks; the
                // real sleep below lets OkHttp's threads finish so their results get posted.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                title = (TextView) activity.findViewById(R.id.game_oltime);
                Dialog latest = ShadowDialog.getLatestDialog();
                // The page counts as shown only when both the time text is non-empty and the
                // newest dialog is visible and contains the announcement title view.
                if (title != null && title.getText().length() > 0 && latest != null
                        && latest.isShowing() && latest.findViewById(R.id.annouce_title) != null) {
                    announcement = latest;
                    break;
                }
                Thread.sleep(20);
            }
            if (announcement == null) {
                // Reaching 30 seconds without that state fails the run here, before anything is
                // printed.
                throw new IllegalStateException("the home page did not show");
            }
            System.out.println("上线时间: " + title.getText());
            ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
            // The tab titles come from the pager's adapter, so all pages are listed, not only the
            // visible one.
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                System.out.println("标签: " + pager.getAdapter().getPageTitle(i));
            }
            System.out.println("公告: " + ((TextView) announcement.findViewById(R.id.annouce_title)).getText());
            View root = activity.getWindow().getDecorView();
            // The decor view has its laid-out size from the landscape qualifiers; NATIVE graphics
            // mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File shot = new File("target/home.png");
            FileOutputStream out = new FileOutputStream(shot);
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("截图: " + shot.getAbsolutePath());
        } finally {
            // Clearing the property keeps later code in the same JVM from being redirected to a
            // stopped server.
            System.clearProperty("dknet.host");
            server.stop();
        }
    }
}
