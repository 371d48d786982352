/*
 * Drives the game-package dialog of MainActivity end to end against a local BookingServer. The
 * server's address reaches the app through the dknet.host system property, and the tests sometimes
 * repoint it at a raw socket. Each test builds the activity and then polls with waitFor while
 * advancing the main looper, because downloads and server calls finish on other threads. The
 * dialog and the file apk on disk are the shared state. setUp and tearDown delete that file, so no
 * test sees another test's download, and tests that need a finished or installed game create it
 * first with zip or installGame.
 */
package com.bridetra.booking.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bridetra.applib.eventbus.EventBusTools;
import com.bridetra.booking.MainActivity;
import com.bridetra.booking.R;
import com.bridetra.booking.event.ResumeDownloadEvent;
import com.bridetra.booking.server.BookingServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The game-package dialog through MainActivity against the booking server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadTest {
    /**
     * PKG is the game package registered by installGame and expected in launch intents and
     * reports. DONE is the dialog title once a download has finished.
     */
    private static final String PKG = "com.bridetra.yzsn", DONE = "下载完成，准备安装";
    private BookingServer server;
    private Application app;
    private File apk;

    @Before
    public void setUp() {
        // Starting the server and setting dknet.host must come before any activity is built,
        // because the activity makes its first server calls during setup.
        server = BookingServer.start();
        System.setProperty("dknet.host", server.baseUrl());
        // Sets status to 1 in the server's answer for every test here. HomeScreenTest's
        // network-error test shows that an answer with status removed ends in an error dialog
        // instead.
        server.content().addProperty("status", 1);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The expected download target inside DownloadAsyncTask.DOWNLOADFOLDER. A partial download
        // lives beside it with a .tmp suffix.
        apk = new File(DownloadAsyncTask.DOWNLOADFOLDER, "yzsn_1.2.0.apk");
        apk.delete();
    }

    @After
    public void tearDown() {
        // Clearing the property keeps the next test class from reaching this server once it has
        // stopped.
        server.stop();
        System.clearProperty("dknet.host");
        apk.delete();
    }

    @Test
    public void download_failureShownThenRetryFinishesToInstallDialog() throws Exception {
        // Every request for the package path now fails, so the first click must end in the failure
        // state.
        server.setFailing("/download/yzsn_1.2.0.apk", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog d = waitFor(() -> updateDialog(null));
        final View btn = d.findViewById(R.id.dodownload);
        btn.performClick();
        // While a download runs, the button is hidden and the progress layout is shown.
        assertEquals(View.INVISIBLE, btn.getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.progress_bar_layout).getVisibility());
        // The button becoming visible again is the only sign the failed attempt has ended.
        waitFor(() -> btn.getVisibility() == View.VISIBLE ? btn : null);
        assertEquals("下载失败，请重试", text(d, R.id.progress_downloadsize));
        // A failed download must leave neither the final file nor its .tmp part behind.
        assertFalse(apk.exists() || new File(apk + ".tmp").exists());
        server.setFailing("/download/yzsn_1.2.0.apk", false);
        btn.performClick();
        // The retry on the same button downloads fully, and the dialog retitles to DONE.
        waitFor(() -> updateDialog(DONE));
        // Reads the channel entry out of the downloaded archive, the same entry that zip writes.
        assertEquals("5510147", ApkTools.getChannelFromZip(apk));
    }

    @Test
    public void install_startsInstallerForDownloadedFileAndFinishes() throws Exception {
        // A finished file already on disk makes the dialog open straight at DONE, so the click
        // installs instead of downloading.
        zip(apk, "5510147");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> updateDialog(DONE)).findViewById(R.id.dodownload).performClick();
        // getNextStartedActivity also removes the intent it returns, so each call sees the next
        // start.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.fromFile(apk), i.getData());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertTrue(a.isFinishing());
        // The install-start report's msg field holds a JSON string whose channel comes from the
        // file just installed.
        assertEquals("5510147", msg(server.waitForEvent("action_installapk_start", 10000)).get("channel").getAsString());
    }

    @Test
    public void launch_startsInstalledGameAtOfferedVersion() throws Exception {
        // Version code 120 counts as current here, while 119 in the update test does not, so the
        // dialog offers to start the game.
        installGame(120, "5510147");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> updateDialog("游戏已准备好")).findViewById(R.id.dodownload).performClick();
        // installGame registered a MAIN/LAUNCHER activity for PKG. Without it, no launch intent
        // could resolve to the game package.
        assertEquals(PKG, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void update_olderVersionInstalledDownloadsLikeMode1() throws Exception {
        // An installed game one version code below the one in the launch test turns the button
        // into an update button. Clicking it downloads just as it does with no game installed.
        installGame(119, "5510147");
        Robolectric.buildActivity(MainActivity.class).setup();
        TextView btn = waitFor(() -> updateDialog(null)).findViewById(R.id.dodownload);
        assertEquals("马上更新", btn.getText().toString());
        btn.performClick();
        waitFor(() -> updateDialog(DONE));
        assertTrue(apk.isFile());
    }

    @Test
    public void notOpen_showsServerTextWithoutActionButton() throws Exception {
        // Without a download URL in the server answer, the dialog shows the not-open state.
        server.content().remove("gameDownloadUrl");
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog d = waitFor(() -> updateDialog(null));
        assertEquals("暂未开放", text(d, R.id.progress_downloadsize));
        assertEquals(server.content().get("notOpenDesc").getAsString(), text(d, R.id.zanweikaifang));
        // GONE rather than INVISIBLE: there is no action at all in this state.
        assertEquals(View.GONE, d.findViewById(R.id.dodownload).getVisibility());
    }

    @Test
    public void resumeRestartsRunningDownload_closeStopsItAndFinishes() throws Exception {
        final AtomicInteger gets = new AtomicInteger();
        // Port 0 takes any free port, with a backlog of 50 on the loopback address only.
        final ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The loop serves connections one at a time. It never closes an answered socket, so the
        // client stalls at 4096 bytes and the thread moves on to accept the next connection.
        // Closing slow in the finally block makes accept throw, which ends the thread through the
        // ignored IOException.
        new Thread(() -> { // every answer: 4 KB of a 1 MB body, then the connection is held
            try {
                while (true) {
                    Socket s = slow.accept();
                    StringBuilder head = new StringBuilder();
                    while (!head.toString().endsWith("\r\n\r\n")) head.append((char) s.getInputStream().read());
                    // Only download requests are counted. The request head is read byte by byte up
                    // to the blank line that ends HTTP headers.
                    if (head.toString().startsWith("GET /download/")) gets.incrementAndGet();
                    // Declares 1048576 bytes but sends 4096, so the download can never complete on
                    // its own.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1048576\r\n\r\n".getBytes("UTF-8"));
                    s.getOutputStream().write(new byte[4096]);
                }
            } catch (IOException ignored) {
            }
        }).start();
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            Dialog d = waitFor(() -> updateDialog(null));
            // A resume event while nothing is downloading must not start a download. One second of
            // looper time gives it the chance to.
            EventBusTools.post(new ResumeDownloadEvent());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(0, gets.get());
            // Repoints the host only now, so the click's download goes to the stalling socket.
            System.setProperty("dknet.host", "http://127.0.0.1:" + slow.getLocalPort());
            d.findViewById(R.id.dodownload).performClick();
            final File tmp = new File(apk + ".tmp");
            // One request and a 4096-byte .tmp file mean the download has started and stalled.
            waitFor(() -> gets.get() == 1 && tmp.length() == 4096 ? tmp : null);
            EventBusTools.post(new ResumeDownloadEvent());
            // A second request with .tmp still at 4096 bytes, not 8192, shows the resume restarted
            // the download from the start rather than appending.
            waitFor(() -> gets.get() == 2 && tmp.length() == 4096 ? tmp : null);
            d.findViewById(R.id.close_dialog).performClick();
            assertTrue(a.isFinishing());
            // Closing the dialog stops the download, finishes the activity and deletes both the
            // partial and the final file.
            assertFalse(tmp.exists() || apk.exists());
        } finally {
            slow.close();
        }
    }

    @Test
    public void gameInfoReport_carriesInstalledPackageAndItsChannel() throws Exception {
        // A channel different from the downloaded package's shows that the report reads the
        // installed package's own archive.
        installGame(120, "7788123");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> updateDialog(null));
        JsonObject m = msg(server.waitForEvent("action_submit_gameinfo", 10000));
        assertEquals(PKG, m.get("pkgName").getAsString());
        assertEquals("7788123", m.get("channel").getAsString());
    }

    /**
     * Registers PKG as installed with the given long version code. Its sourceDir points at a zip
     * in the cache directory that carries the channel, and a launcher activity is added so a
     * launch intent for the package can be resolved.
     */
    private void installGame(int versionCode, String channel) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.setLongVersionCode(versionCode);
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PKG;
        pi.applicationInfo.sourceDir = zip(new File(app.getCacheDir(), "game.apk"), channel).getPath();
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        spm.installPackage(pi);
        ComponentName c = new ComponentName(PKG, PKG + ".GameActivity");
        spm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(c, f);
    }

    /**
     * Writes a one-entry archive at f whose META-INF/dkchannel entry holds the channel in UTF-8,
     * creating parent folders first. It returns f so callers can chain it.
     */
    private static File zip(File f, String channel) throws IOException {
        f.getParentFile().mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            z.putNextEntry(new ZipEntry("META-INF/dkchannel"));
            z.write(channel.getBytes("UTF-8"));
        }
        return f;
    }

    /** Runs the main looper (100 ms of looper time a step, ~10 s real time) until c gives non-null. */
    private static <T> T waitFor(Callable<T> c) throws Exception {
        // Each pass advances 100 ms of looper time, then sleeps 20 ms of real time so other
        // threads can progress. 500 passes make the timeout.
        for (int i = 0; i < 500; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T t = c.call();
            if (t != null) return t;
        }
        throw new AssertionError("timed out");
    }

    /** The latest showing game dialog, when title is null or its title reads so. */
    private static Dialog updateDialog(String title) {
        List<Dialog> ds = ShadowDialog.getShownDialogs();
        // Searches newest first. The first showing dialog with a download button decides the
        // result: if its title does not match, null is returned and older dialogs are not
        // searched.
        for (int i = ds.size() - 1; i >= 0; i--) {
            Dialog d = ds.get(i);
            if (d.isShowing() && d.findViewById(R.id.dodownload) != null) {
                return title == null || title.equals(text(d, R.id.dialog_title)) ? d : null;
            }
        }
        return null;
    }

    private static String text(Dialog d, int id) {
        // Assumes the view exists and is a TextView. Otherwise the call throws.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static JsonObject msg(JsonObject event) {
        // A server event carries its payload in msg as a JSON string, which is parsed here into an
        // object.
        return JsonParser.parseString(event.get("msg").getAsString()).getAsJsonObject();
    }
}
