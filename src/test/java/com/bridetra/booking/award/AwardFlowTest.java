/*
 * Drives the awards screens end to end on Robolectric against a local BookingServer: the my-prizes
 * entry on the main page, login outcomes, the awards list, the activity page's login award and
 * check-in, and the gift screen. setUp starts the server, points the host property at it and
 * initialises the account helper for each test; tearDown undoes the first two. Because requests
 * finish on OkHttp threads, the tests never assume a result is there after one looper pass.
 * waitFor polls for it, settle waits a fixed time to prove nothing happens, and started waits for
 * an activity launch. Activities are built from the Intents they were actually started with, so
 * the extras are tested too.
 */
package com.bridetra.booking.award;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSDK;
import com.bridetra.booking.*;
import com.bridetra.booking.model.ActiveModel;
import com.bridetra.booking.netresult.ActiveResult;
import com.bridetra.booking.server.BookingServer;
import com.bridetra.booking.tools.DKAcountHelper;
import com.bridetra.booking.tools.RouteUtils;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: my prizes, the awards list, the activity page (login award, check-in), the gift screen. */
@RunWith(RobolectricTestRunner.class)
public class AwardFlowTest {
    private BookingServer server;
    private Application app;

    @Before
    public void setUp() {
        server = BookingServer.start();
        // Set before any activity or model is built, so every request in the test reaches this
        // server.
        System.setProperty("dknet.host", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // The account helper is initialised against the test application before any test logs in
        // or checks the login.
        DKAcountHelper.initAccount(app);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("dknet.host");
    }

    private static void waitFor(Callable<Boolean> cond) throws Exception {
        // Each pass runs the main looper's queued work, then sleeps 20 ms of real time for network
        // threads; after 30 seconds without the condition the test fails.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (cond.call()) return;
        }
        fail("timed out");
    }

    private static void settle() throws Exception {
        // About one second of looper passes, used where the test asserts that something did not
        // happen, so a late callback has a chance to show up first.
        for (int i = 0; i < 50; i++, Thread.sleep(20)) ShadowLooper.idleMainLooper();
    }

    private static Intent started(final Activity a, Class<?> target) throws Exception {
        final Intent[] out = new Intent[1];
        // getNextStartedActivity removes the Intent it returns from the queue, so each launch can
        // be consumed only once.
        waitFor(() -> (out[0] = shadowOf(a).getNextStartedActivity()) != null);
        // The launch must target the expected class, compared by fully qualified name.
        assertEquals(target.getName(), out[0].getComponent().getClassName());
        return out[0];
    }

    private static <T extends Activity> T run(Class<T> c, Intent i) {
        // A null Intent makes Robolectric build a default one for the class.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private void login() {
        DKAcountHelper.login(app);
        ShadowLooper.idleMainLooper();
        // The login callback is delivered on the main looper, so one idle pass is enough before
        // checking the stored state.
        assertTrue(DKAcountHelper.isUserLogin(app));
    }

    private ActiveActivity openActive() throws Exception {
        // A bare Activity hosts ActiveModel only so the launch it makes can be captured.
        Activity host = run(Activity.class, null);
        new ActiveModel(host).requestActive(false);
        // false means the page is opened whether or not the activity is already finished; see
        // activeModelAutoOpensOnlyWhileUnfinished.
        return run(ActiveActivity.class, started(host, ActiveActivity.class));
    }

    private static GetGiftSuccActivity claimLoginAward(ActiveActivity act) throws Exception {
        act.findViewById(R.id.activeforlogin_award_iv).performClick();
        // Only succeeds when the user is already logged in; while logged out the first click logs
        // in and starts nothing.
        return run(GetGiftSuccActivity.class, started(act, GetGiftSuccActivity.class));
    }

    private static String text(Object v, int id) {
        // Accepts an Activity or a View so the same lookup serves pages and RecyclerView rows.
        View root = v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : (View) v;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitNoData(final Activity a) throws Exception {
        // Both must hold: the empty view shown and the loading overlay gone, so a check made while
        // loading does not pass early.
        waitFor(() -> a.findViewById(R.id.award_nodata).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.loading_rl).getVisibility() == View.GONE);
    }

    private static View awardRow(Activity a) throws Exception {
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.award_rv);
        // Exactly one row is expected, the single login award these tests can claim.
        waitFor(() -> rv.getVisibility() == View.VISIBLE && rv.getChildCount() == 1);
        assertEquals(View.GONE, a.findViewById(R.id.award_nodata).getVisibility());
        return rv.getChildAt(0);
    }

    @Test
    public void myPrizesClearsDotThenSignsInThenOpensAwards() throws Exception {
        // The static flag is set before launch so the main page starts with the red dot visible.
        MainActivity.hasGetPrize = true;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = c.get();
        waitFor(() -> {
            // Advancing 200 ms of looper time per pass lets the main page's delayed set-up run
            // until the prize dot view exists.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return main.findViewById(R.id.prize_red_iv) != null;
        });
        // The pause and resume cycle comes before the dot is checked, so the check sees the dot as
        // it is after the page resumes.
        c.pause().resume();
        View dot = main.findViewById(R.id.prize_red_iv), prizes = (View) dot.getParent();
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The first click hides the dot and, with nobody logged in, logs in; the toast and stored
        // uid and token must match what the SDK returned.
        prizes.performClick();
        assertEquals(View.GONE, dot.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(BDPlatformSDK.getInstance().getLoginUid(app), DKAcountHelper.getLoginUserId(app));
        assertEquals(BDPlatformSDK.getInstance().getLoginAccessToken(app), DKAcountHelper.getLoginUserToken(app));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        prizes.performClick();
        started(main, MyAwardActivity.class);
    }

    @Test
    public void loginFailedOrCancelledSavesNothingAndAGuestIsSavedOnceAMember() {
        // -1001 and -1002 pair by index with the failure and cancel toasts.
        int[] codes = {-1001, -1002};
        String[] toasts = {"登录失败", "取消登录"};
        for (int i = 0; i < codes.length; i++) {
            BDPlatformSDK.getInstance().setNextLoginResult(codes[i], false);
            DKAcountHelper.login(app);
            ShadowLooper.idleMainLooper();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(DKAcountHelper.isUserLogin(app));
        // After both outcomes the stored token is "" and the user counts as logged out.
        assertEquals("", DKAcountHelper.getLoginUserToken(app));
        // true makes this a guest login: its toast has the uid appended and its uid and token are
        // still saved.
        BDPlatformSDK.getInstance().setNextLoginResult(0, true);
        DKAcountHelper.login(app);
        ShadowLooper.idleMainLooper();
        assertEquals("游客登录成功" + BDPlatformSDK.getInstance().getLoginUid(app), ShadowToast.getTextOfLatestToast());
        assertEquals(BDPlatformSDK.getInstance().getLoginUid(app), DKAcountHelper.getLoginUserId(app));
        assertEquals(BDPlatformSDK.getInstance().getLoginAccessToken(app), DKAcountHelper.getLoginUserToken(app));
    }

    @Test
    public void awardsListShowsServerAwardsOrNoData() throws Exception {
        login();
        // A fresh user has no awards, so the list first lands on the empty view.
        waitNoData(run(MyAwardActivity.class, null));
        String code = text(claimLoginAward(openActive()), R.id.gift_code);
        MyAwardActivity list = run(MyAwardActivity.class, null);
        View row = awardRow(list);
        assertEquals("登录礼包", text(row, R.id.award_item_name));
        // The row's code must equal the one the gift screen showed when the award was claimed.
        assertEquals(code, text(row, R.id.award_item_code));
        list.findViewById(R.id.award_usedr_tv).performClick();
        Intent h5 = started(list, H5NewsActivity.class);
        assertEquals("http://img.booking.example/promo/instruction1.html", h5.getStringExtra(RouteUtils.EXTRA_URL));
        list.findViewById(R.id.award_close_ll).performClick();
        assertTrue(list.isFinishing());

        // With the list endpoint failing, a new list page falls back to the same empty view as
        // with no awards.
        server.setFailing("/api/booking/user/reward/list", true);
        waitNoData(run(MyAwardActivity.class, null));
    }

    @Test
    public void moreAwardsOpensActivityUnlessBackThenListReloads() throws Exception {
        login();
        ActivityController<MyAwardActivity> c = Robolectric.buildActivity(MyAwardActivity.class).setup();
        MyAwardActivity a = c.get();
        waitNoData(a);
        View spinner = a.findViewById(R.id.pb_loading_rl), more = a.findViewById(R.id.award_reaward);
        more.performClick();
        // The spinner shows while the activity data loads and hides once the activity page is
        // launched.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        Intent intent = started(a, ActiveActivity.class);
        assertEquals(View.GONE, spinner.getVisibility());
        ActiveResult result = (ActiveResult) intent.getSerializableExtra(RouteUtils.EXTRA_ACTIVE);
        assertEquals(server.baseUrl() + "/img/activity.png", result.getResult().getImageUrl());

        more.performClick();
        // Back during the second load hides the spinner but keeps the page open, and the settle
        // below shows that no late launch follows.
        a.onBackPressed();
        assertEquals(View.GONE, spinner.getVisibility());
        assertFalse(a.isFinishing());
        settle();
        assertNull(shadowOf(a).getNextStartedActivity());

        // The saved Intent is reused to open the page, and the award is claimed there.
        claimLoginAward(run(ActiveActivity.class, intent));
        // Pausing and resuming the list page makes it load again and show the new award.
        c.pause().resume();
        awardRow(a);
    }

    @Test
    public void loginAwardSignsInThenClaimsAndShowsGift() throws Exception {
        ActiveActivity act = openActive();
        // The image URL comes from the server's base URL, and the page keeps it in a static field.
        assertEquals(server.baseUrl() + "/img/activity.png", ActiveActivity.imageUrl);
        ImageView button = (ImageView) act.findViewById(R.id.activeforlogin_award_iv);
        assertEquals(R.drawable.activeforlogin_get, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Logged out, the first click only logs in; no gift screen is launched.
        assertNull(shadowOf(act).getNextStartedActivity());

        GetGiftSuccActivity gift = claimLoginAward(act);
        // The gift text is compared against the server's own content, so changing that content
        // does not break the test.
        assertEquals(server.content().getAsJsonObject("loginAward").get("successDesc").getAsString(), text(gift, R.id.gift_desc));
        // The claimed state shows on the same button, without reopening the page.
        assertEquals(R.drawable.activeforlogin_finished, shadowOf(button.getDrawable()).getCreatedFromResId());
        gift.findViewById(R.id.gift_close).performClick();
        assertTrue(gift.isFinishing());

        ImageView again = (ImageView) openActive().findViewById(R.id.activeforlogin_award_iv);
        // The static flag and the button image both show the award as finished when the page is
        // opened again.
        assertTrue(ActiveActivity.activeForLoginFinish);
        assertEquals(R.drawable.activeforlogin_finished, shadowOf(again.getDrawable()).getCreatedFromResId());
        awardRow(run(MyAwardActivity.class, null));
    }

    @Test
    public void checkInShowsDaysClaimsTodayAndReenablesOnRefusal() throws Exception {
        login();
        // Two pages of the same activity are opened so the second can try to claim a day the first
        // has already claimed.
        ActiveActivity act = openActive(), other = openActive();
        act.findViewById(R.id.active_tab_signin).performClick();
        ShadowLooper.idleMainLooper();
        final GridView grid = (GridView) act.findViewById(R.id.gd_signin);
        waitFor(() -> grid.getAdapter() != null);
        assertTrue(grid.isShown());
        JsonArray days = server.content().getAsJsonArray("signDays");
        // The grid shows one entry fewer than the server's day list; the last day appears as the
        // deadline prize instead.
        assertEquals(days.size() - 1, grid.getAdapter().getCount());
        assertEquals(days.get(days.size() - 1).getAsJsonObject().get("rewardContent").getAsString(), text(act, R.id.tv_deadline_prize));
        assertTrue(text(act, R.id.tv_duration_time).endsWith(server.content().get("signComment").getAsString()));

        final TextView get = (TextView) act.findViewById(R.id.tv_get_gift), otherGet = (TextView) other.findViewById(R.id.tv_get_gift);
        waitFor(() -> get.isEnabled() && otherGet.isEnabled());
        get.performClick();
        // The button is disabled right after the click, so a second tap cannot claim twice, and
        // stays disabled after a successful claim.
        assertFalse(get.isEnabled());
        Intent gift = started(act, GetGiftSuccActivity.class);
        int today = server.content().get("todayIndex").getAsInt();
        // The gift description is the reward name of the server's todayIndex day.
        assertEquals(days.get(today).getAsJsonObject().get("rewardName").getAsString(), gift.getStringExtra(RouteUtils.EXTRA_DESC));
        assertFalse(get.isEnabled());

        otherGet.performClick();
        assertFalse(otherGet.isEnabled());
        // The second page's claim is turned down because the first page already took today's
        // reward, and its button becomes enabled again.
        waitFor(() -> otherGet.isEnabled());

        // With an empty day list from the server, the check-in grid never gets an adapter.
        server.content().add("signDays", new JsonArray());
        act = openActive();
        act.findViewById(R.id.active_tab_signin).performClick();
        settle();
        assertNull(((GridView) act.findViewById(R.id.gd_signin)).getAdapter());
    }

    @Test
    public void activeModelAutoOpensOnlyWhileUnfinished() throws Exception {
        login();
        Activity host = run(Activity.class, null);
        // true opens the page only while the activity is unfinished; right now it is.
        new ActiveModel(host).requestActive(true);
        ActiveActivity act = run(ActiveActivity.class, started(host, ActiveActivity.class));
        claimLoginAward(act);
        act.findViewById(R.id.active_tab_signin).performClick();
        final TextView get = (TextView) act.findViewById(R.id.tv_get_gift);
        waitFor(() -> get.isEnabled());
        get.performClick();
        // The login award and today's check-in are both claimed before the next request.
        started(act, GetGiftSuccActivity.class);

        new ActiveModel(host).requestActive(true);
        settle();
        // After everything is claimed, a request with true opens nothing.
        assertNull(shadowOf(host).getNextStartedActivity());
        new ActiveModel(host).requestActive(false);
        Intent intent = started(host, ActiveActivity.class);
        // A request with false still opens the page, and its result marks the activity as
        // finished.
        assertTrue(((ActiveResult) intent.getSerializableExtra(RouteUtils.EXTRA_ACTIVE)).getResult().isFinishFlag());
    }
}
