/*
 * Drives MainActivity's launcher screen against a local BookingServer, in a fixed landscape
 * configuration. It covers the splash, the home page, error handling, video and network prompts,
 * the gallery, links out and news. Each test starts the activity through start or home, which keep
 * the controller so tearDown and the tests themselves can destroy it before starting a fresh
 * activity on changed server content. Because the server answers on other threads, the await
 * helpers alternate between checking a condition and advancing the main looper until it holds or
 * ten seconds of real time pass.
 */
package com.bridetra.booking.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetra.applib.utils.SharedUtil;
import com.bridetra.booking.H5NewsActivity;
import com.bridetra.booking.MainActivity;
import com.bridetra.booking.R;
import com.bridetra.booking.config.Constants;
import com.bridetra.booking.preview.GalleryActivity;
import com.bridetra.booking.preview.ThumbViewInfo;
import com.bridetra.booking.server.BookingServer;
import com.bridetra.booking.tools.RouteUtils;
import com.bridetra.booking.widget.DKAlertDialog;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonArray;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen through MainActivity against the booking server stand-in (issue 4's jobs). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class HomeScreenTest {
    private BookingServer server;
    /**
     * Holds the last started activity so it can be paused, stopped and destroyed. tearDown skips
     * this when no activity was started.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        server = BookingServer.start();
        System.setProperty("dknet.host", server.baseUrl());
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        System.clearProperty("dknet.host");
        server.stop();
    }

    /**
     * The usual wait advances 200 ms of looper time per pass.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        await(200, done);
    }

    private static void await(long step, Callable<Boolean> done) throws Exception {
        // The ten-second limit is real time. Looper time moves only by step per pass, and a step
        // of 0 runs tasks already due without moving the clock forward.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Starts MainActivity, lets the home answer arrive behind the splash, then waits for the announcement dialog. */
    private MainActivity home() throws Exception {
        MainActivity a = start();
        // A step of 0 lets the home answer arrive and fill the pager without advancing timers, so
        // the splash stays up meanwhile.
        await(0, () -> a.findViewById(R.id.viewPager) != null && ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter() != null);
        // Only after the pager is filled does time advance until the announcement dialog,
        // identified by its title view, is the latest one shown.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.annouce_title) != null);
        return a;
    }

    private static String text(Object owner, int id) {
        // Owner must be a Dialog or a MainActivity. Anything else fails the cast.
        View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((MainActivity) owner).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void network(int type) {
        // The string is the value of Context.CONNECTIVITY_SERVICE. The network set here is
        // connected with the given type and subtype 0.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity");
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The ListView of the news page at index, once the pager has made it. */
    private static ListView page(MainActivity a, int index) throws Exception {
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(index);
        // The default fragment tag used by FragmentPagerAdapter. It lets the test find the page
        // fragment once the pager has made it.
        String tag = "android:switcher:" + R.id.viewPager + ":" + index;
        await(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return (ListView) f.getView().findViewById(R.id.news_list);
    }

    private static void tap(ListView list, int position) {
        // Builds a fresh row view from the adapter and clicks it with the position as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String title(ListView list, int i) {
        // Reads the title from a freshly built row, not from a row on screen.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.news_title)).getText().toString();
    }

    /** The latest mobile-data prompt of this activity (other tests' activities may also get the event). */
    private static Dialog prompt(MainActivity a) {
        Dialog found = null;
        // The loop keeps overwriting found, so the result is the last matching dialog in shown
        // order, or null if there is none. Matching on the base context filters out prompts of
        // activities from other tests.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DKAlertDialog && ((ContextWrapper) d.getContext()).getBaseContext() == a) found = d;
        return found;
    }

    private Intent next(MainActivity a) {
        // The intent is removed once returned, so a later call returns null when nothing else
        // started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsLogoThenGameSplashAndSavesDownloadInfo() throws Exception {
        MainActivity a = start();
        // Waiting for the launch report makes sure the activity has talked to the server before
        // the splash is inspected.
        assertNotNull(server.waitForEvent("action_order_launch", 5000));
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.baidulogo_layer).getVisibility());
        assertNotEquals(View.VISIBLE, splash.findViewById(R.id.shanping).getVisibility());
        // Runs only tasks already due until the splash image URL is saved, so the splash does not
        // advance meanwhile.
        for (long end = System.currentTimeMillis() + 10000; SharedUtil.getInstance(a).getString("FlashScreenUrl").isEmpty(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(server.baseUrl() + "/img/splash.png", SharedUtil.getInstance(a).getString("FlashScreenUrl"));
        assertEquals("bridetra/yzsn/data", SharedUtil.getInstance(a).getString(Constants.KEY_3RDCACHE_NAME));
        // Just over two seconds of looper time swaps the splash from the logo layer to the image
        // layer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.shanping).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.baidulogo_layer).getVisibility());
        ImageView img = (ImageView) splash.findViewById(R.id.shanping); // the saved image, not the built-in one
        // Waits for Glide to load the saved image and checks a pixel, so the built-in image cannot
        // pass.
        await(() -> img.getDrawable() instanceof GlideBitmapDrawable
                && ((GlideBitmapDrawable) img.getDrawable()).getBitmap().getPixel(1, 1) != 0xFF2C5F8A);
    }

    @Test
    public void homePageShowsTitleLogoNewsVideoAndAnnouncement() throws Exception {
        MainActivity a = home();
        // The first dialog shown, the splash, is gone by the time the announcement appears.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals("2027.01.15上线", text(a, R.id.game_oltime));
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        // The tab views sit inside the first child of the tabs container.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
        String[] titles = {"新闻", "活动", "攻略", "视频", "资讯"};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        // Tapping a tab both moves the pager and marks that tab as selected.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
        ListView guides = page(a, 2);
        assertEquals(1, guides.getCount());
        assertEquals("新手职业选择指南", title(guides, 0));
        // Page 0 is made only after page 2, through page(), which also switches the pager there.
        assertEquals(2, page(a, 0).getCount());
        assertNotNull(((ImageView) a.findViewById(R.id.iv_thumb)).getDrawable());
        assertEquals(View.VISIBLE, a.findViewById(R.id.playvideobtn).getVisibility());
        Dialog annc = ShadowDialog.getLatestDialog();
        assertEquals("预约公告", text(annc, R.id.annouce_title));
        assertEquals(server.content().get("announcement").getAsString(), text(annc, R.id.annouce_content));
        annc.findViewById(R.id.close_dialog).performClick();
        assertFalse(annc.isShowing());
    }

    @Test
    public void titleRules() throws Exception {
        server.content().addProperty("onlineIllustrate", "三月公测");
        assertEquals("三月公测", text(home(), R.id.game_oltime));
        // Destroying the activity before changing content makes the next home() read the new
        // answer with a fresh activity.
        controller.pause().stop().destroy();
        server.content().addProperty("onlineIllustrate", "");
        server.content().addProperty("onlineTime", "不久之后");
        // An empty onlineIllustrate with an onlineTime that is not a date falls back to a fixed
        // text.
        assertEquals("敬请期待", text(home(), R.id.game_oltime));
    }

    @Test
    public void homeAnswerWithoutResultOrFailedDownloadInfoShowsNetworkError() throws Exception {
        // Three server setups each end in a network-error alert: bookingId set to "1", status
        // removed, and the info endpoint failing.
        server.content().addProperty("bookingId", "1");
        start();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("网络错误", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        server.content().remove("status");
        start();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        controller.pause().stop().destroy();
        server.setFailing("/api/booking/cps/info", true);
        MainActivity a = start();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("网络错误", shadowOf(error).getTitle().toString());
        // The alert's positive button finishes the activity.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    @Test
    public void videoPlaysByItselfOnWifiAndAsksOnceOffWifi() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi the video area shows at once, with no prompt.
        assertEquals(View.VISIBLE, home().findViewById(R.id.videoparent).getVisibility());
        controller.pause().stop().destroy();
        network(ConnectivityManager.TYPE_MOBILE);
        MainActivity a = home();
        View video = a.findViewById(R.id.videoparent), play = a.findViewById(R.id.playvideobtn);
        assertEquals(View.GONE, video.getVisibility());
        // On mobile data, no prompt appears until play is pressed.
        assertNull(prompt(a));
        play.performClick();
        Dialog ask = prompt(a);
        assertTrue(ask.isShowing());
        assertEquals(View.GONE, video.getVisibility());
        ask.findViewById(R.id.dk_alert_confirm).performClick();
        assertFalse(ask.isShowing());
        // Confirming the prompt shows the video.
        assertEquals(View.VISIBLE, video.getVisibility());
        video.setVisibility(View.GONE);
        tap(page(a, 3), 1);
        // A later play, from row 1 of page 3, shows the video again without a new prompt: the same
        // dialog is still the latest for this activity, so the prompt is asked once per activity.
        assertSame(ask, prompt(a));
        assertEquals(View.VISIBLE, video.getVisibility());
    }

    @Test
    public void galleryOpensAtFirstImageOrToastsWhenNone() throws Exception {
        MainActivity a = home();
        a.findViewById(R.id.game_images).performClick();
        Intent intent = next(a);
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        // Opening from the home screen starts at position 0. The -1 default would expose a missing
        // extra.
        assertEquals(0, intent.getIntExtra(RouteUtils.EXTRA_POSITION, -1));
        @SuppressWarnings("unchecked")
        List<ThumbViewInfo> images = (List<ThumbViewInfo>) intent.getSerializableExtra(RouteUtils.EXTRA_IMAGES);
        assertEquals(3, images.size());
        assertEquals(server.baseUrl() + "/img/shot1.png", images.get(0).getUrl());
        // Reuses the intent with position 2 to show the gallery starting at the third of the three
        // images.
        intent.putExtra(RouteUtils.EXTRA_POSITION, 2);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, ((ViewPager) root.getChildAt(0)).getCurrentItem());
        // The counter is 1-based: position 2 of 3 images reads 3/3.
        assertEquals("3/3", ((TextView) root.getChildAt(1)).getText().toString());
        controller.pause().stop().destroy();
        // Gson's add replaces the images member, so the next home answer carries an empty list.
        server.content().add("images", new JsonArray());
        home().findViewById(R.id.game_images).performClick();
        assertEquals("图片数据为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqGroupFromHomeAndAnnouncement() throws Exception {
        MainActivity a = home();
        // k%3D is the URL-encoded form of k=, followed by the server's key.
        String key = "k%3D" + server.content().get("qqKey").getAsString();
        Dialog annc = ShadowDialog.getLatestDialog();
        annc.findViewById(R.id.btn_annc_joinqq).performClick();
        // The join button in the announcement also closes the announcement.
        assertFalse(annc.isShowing());
        assertTrue(next(a).getData().toString().endsWith(key));
        a.findViewById(R.id.btn_joinqq).performClick();
        assertTrue(next(a).getData().toString().endsWith(key));
    }

    @Test
    public void giftBagOpensActivityPageOrIsCovered() throws Exception {
        MainActivity a = home();
        assertEquals(View.GONE, a.findViewById(R.id.noActivityCover).getVisibility());
        a.findViewById(R.id.game_packages).performClick();
        Intent intent = next(a);
        assertEquals(H5NewsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/h5/activity.html", intent.getStringExtra(RouteUtils.EXTRA_URL));
        controller.pause().stop().destroy();
        // An empty activity URL covers the gift-bag entry and makes it unclickable.
        server.content().addProperty("activityUrl", "");
        a = home();
        assertEquals(View.VISIBLE, a.findViewById(R.id.noActivityCover).getVisibility());
        assertFalse(a.findViewById(R.id.game_packages).isClickable());
        // Calling the handler directly reaches the empty-URL branch that the cover otherwise
        // blocks. It shows a toast and starts nothing, so next returns null.
        a.openGameGiftBag(a.findViewById(R.id.game_packages));
        assertEquals("活动地址为空", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
    }

    @Test
    public void newsTapOpensArticleAndReportsIt() throws Exception {
        MainActivity a = home();
        // Row 1 of the first news page opens its article URL and sends a click report to the
        // server.
        tap(page(a, 0), 1);
        Intent intent = next(a);
        assertEquals(server.baseUrl() + "/h5/news/102.html", intent.getStringExtra(RouteUtils.EXTRA_URL));
        assertNotNull(server.waitForEvent("action_news_list_click", 5000));
        H5NewsActivity h5 = Robolectric.buildActivity(H5NewsActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) h5.findViewById(android.R.id.content)).getChildAt(0);
        // The article page's WebView, the first child of the content root, loads exactly the URL
        // passed in the intent.
        assertEquals(intent.getStringExtra(RouteUtils.EXTRA_URL), shadowOf((android.webkit.WebView) root.getChildAt(0)).getLastLoadedUrl());
    }
}
