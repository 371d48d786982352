/*
 * Checks how the statistics code reports events to the server and how it classifies the device's
 * network and SIM operator. Robolectric's connectivity and telephony shadows are set up per test
 * through network and sim before the classifying methods are called. One test follows an event
 * through StatisticTools to the server and checks the fields it arrives with. The other tests call
 * DKOwnerStatistics' static classifiers directly.
 */
package com.bridetra.booking.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bridetra.booking.config.Constants;
import com.bridetra.booking.server.BookingServer;
import com.bridetra.booking.statistics.DKOwnerStatistics.MNCType;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DKStatisticsTest {
    private BookingServer server;
    private Context app;
    private ShadowConnectivityManager cm;
    private ShadowTelephonyManager tm;

    @Before
    public void setUp() {
        server = BookingServer.start();
        System.setProperty("dknet.host", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("dknet.host");
    }

    /** Sets Wi-Fi (type WIFI) or a mobile network of the given subtype/name as the active one. */
    private void network(int type, int subtype, String subtypeName) {
        NetworkInfo.State off = NetworkInfo.State.DISCONNECTED, on = NetworkInfo.State.CONNECTED;
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, on);
        // The subtype name is set separately from the subtype number.
        info.setSubtype(subtype, subtypeName);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? info
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, off));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, type == ConnectivityManager.TYPE_MOBILE ? info
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, off));
        cm.setActiveNetworkInfo(info);
    }

    /**
     * The SIM state must be READY for the operator code to count, as the second loop of the
     * operator test shows.
     */
    private void sim(int state, String operator) {
        tm.setSimState(state);
        tm.setSimOperator(operator);
    }

    @Test
    public void statisticReachesBilogAsBase64Json() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0, "");
        sim(TelephonyManager.SIM_STATE_READY, "46001");
        // The channel holds non-ASCII text and the characters +, ? and >, so any change made while
        // encoding or sending it would show in the equality check below.
        String msg = "{\"pkgName\":\"com.bridetra.yzsn\",\"channel\":\"渠道+包名?>\"}";
        StatisticTools.getInstance(app).statistic_install_start(msg);

        // waitForEvent returns null on timeout, which the next assertion reports.
        JsonObject ev = server.waitForEvent("action_installapk_start", 10000);
        assertNotNull("event not reported", ev);
        assertEquals("downloader", ev.get("ac").getAsString());
        assertEquals(0, ev.get("appid").getAsInt());
        // The booking id is not set by this test, so it comes from the app's side.
        assertEquals(10245, ev.get("bookingid").getAsInt());
        assertEquals(Constants.CHANNEL, ev.get("cid").getAsString());
        assertEquals("wifi", ev.get("net_status").getAsString());
        // With SIM operator 46001 set above, carrierinfo is the Chinese operator name, the same
        // one getDKSIMOperatorCN gives for that code.
        assertEquals("联通", ev.get("carrierinfo").getAsString());
        assertEquals(msg, ev.get("msg").getAsString());

        StatisticTools.getInstance(app).statistic_order_launch();
        // An event sent without a message arrives with an empty msg string.
        assertEquals("", server.waitForEvent("action_order_launch", 10000).get("msg").getAsString());
    }

    @Test
    public void networkStateClassifiesEachNetwork() {
        cm.setActiveNetworkInfo(null);
        // With no active network, the result is the string unknow.
        assertEquals("unknow", DKOwnerStatistics.getNetworkState(app));
        network(ConnectivityManager.TYPE_WIFI, 0, "");
        assertEquals("wifi", DKOwnerStatistics.getNetworkState(app));
        int mobile = ConnectivityManager.TYPE_MOBILE;
        network(mobile, TelephonyManager.NETWORK_TYPE_EDGE, "EDGE");
        assertEquals("2g", DKOwnerStatistics.getNetworkState(app));
        network(mobile, TelephonyManager.NETWORK_TYPE_UMTS, "UMTS");
        assertEquals("3g", DKOwnerStatistics.getNetworkState(app));
        network(mobile, TelephonyManager.NETWORK_TYPE_LTE, "LTE");
        assertEquals("4g", DKOwnerStatistics.getNetworkState(app));
        network(mobile, TelephonyManager.NETWORK_TYPE_TD_SCDMA, "TD-SCDMA");
        assertEquals("3g", DKOwnerStatistics.getNetworkState(app));
        network(mobile, TelephonyManager.NETWORK_TYPE_NR, "NR");
        // NR is not put into any of the 2g, 3g or 4g classes and falls back to unknow.
        assertEquals("unknow", DKOwnerStatistics.getNetworkState(app));
    }

    @Test
    public void operatorClassifiedBySimOperatorSuffix() {
        // Each row holds an operator code, the expected MNCType constant name and the expected
        // Chinese name. The six 460 codes form three pairs, and a code outside them maps to
        // UNKNOWN with an empty name.
        String[][] cases = {{"46000", "ChinaMobile", "移动"}, {"46007", "ChinaMobile", "移动"},
                {"46001", "ChinaUnicom", "联通"}, {"46009", "ChinaUnicom", "联通"},
                {"46003", "ChinaTelcom", "电信"}, {"46011", "ChinaTelcom", "电信"}, {"310260", "UNKNOWN", ""}};
        for (String[] c : cases) {
            sim(TelephonyManager.SIM_STATE_READY, c[0]);
            // The code is passed as the assertion message, so a failure names the case that broke.
            assertEquals(c[0], MNCType.valueOf(c[1]), DKOwnerStatistics.getMNCType(app));
            assertEquals(c[0], c[2], DKOwnerStatistics.getDKSIMOperatorCN(app));
        }
        // An absent or unknown SIM gives UNKNOWN and an empty name, even with a known code set, so
        // the SIM state is checked before the operator code.
        for (int state : new int[]{TelephonyManager.SIM_STATE_ABSENT, TelephonyManager.SIM_STATE_UNKNOWN}) {
            sim(state, "46000");
            assertEquals(MNCType.UNKNOWN, DKOwnerStatistics.getMNCType(app));
            assertEquals("", DKOwnerStatistics.getDKSIMOperatorCN(app));
        }
    }
}
