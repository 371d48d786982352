/*
 * Implements DKStatistics by turning each UI event into a named action and posting it to the stats
 * endpoint. Most event methods pass only a fixed action name to addNewStatstic, which adds
 * category downloader and an empty message. The install-start, install-success and game-info
 * methods pass a message from the caller. startNewMobileStatisticSendServer builds a JSON record
 * holding the action, app and booking ids, device identifiers, network type and SIM operator. It
 * Base64-encodes the record and posts it as form text. Static helpers classify the network as
 * wifi, 2g, 3g, 4g or unknow, and the SIM operator by the trailing digits of its code.
 */
package com.bridetra.booking.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.platformsdk.BDPlatformSDK;
import com.bridetra.applib.DemoApplication;
import com.bridetra.applib.utils.LogUtil;
import com.bridetra.applib.utils.PhoneHelper;
import com.bridetra.applib.utils.SharedUtil;
import com.bridetra.booking.BuildConfig;
import com.bridetra.booking.config.Constants;
import com.bridetra.dknet.OkHttpHelper;

import org.json.JSONObject;

public class DKOwnerStatistics implements DKStatistics {
    // 服务端分配的 appid
    private static final int APP_ID = 0;

    /**
     * Context used for every report. When it is null, startNewMobileStatisticSendServer sends
     * nothing.
     */
    private Context mContext;

    public DKOwnerStatistics(Context context) {
        this.mContext = context;
    }

    @Override
    public void statistic_showUpdateDialog() {
        // Each name-only event method below differs only in the fixed action name it reports
        // through addNewStatstic.
        String actionname = "action_update_exhibition";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_click_updateGame() {
        String actionname = "action_update_click";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_showDownloadDialog() {
        String actionname = "action_download_exhibition";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_ClickDownloadGame() {
        String actionname = "action_download_click";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_show_StartGame() {
        String actionname = "action_startgame_exhibition";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_click_StartGame() {
        String actionname = "action_startgame_click";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_Home_click_playVideo() {
        String actionname = "action_videoplay_click";
        addNewStatstic(actionname);

    }

    @Override
    public void statistic_Home_click_Gallery() {
        String actionname = "action_picture_click";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_Home_click_GamePkg() {
        String actionname = "action_activity_click";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_Home_click_JoinQQgroup() {
        String actionname = "action_joinqq_click";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_Home_click_NewsItem() {
        String actionname = "action_news_list_click";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_SignIn_click() {
        String actionname = "action_signin_click";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_SignIn_click_Succ() {
        String actionname = "action_signin_success";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_ative_gift_click() {
        String actionname = "action_gift_click";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_ative_gift_succ() {
        String actionname = "action_gift_exhibition";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_active_show() {
        String actionname = "action_activity_popup_exhibition";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_reaward_click() {
        String actionname = "action_mygift_click";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_login_show() {
        String actionname = "action_login_exhibition";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_login_success() {
        String actionname = "action_login_complete";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_videolist_click() {
        String actionname = "action_video_list_click";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_order_launch() {
        String actionname = "action_order_launch";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_lebian_showupdate() {
        String actionname = "action_lebian_download_exhibition";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_lebian_clickupdate() {
        String actionname = "action_lebian_download_click";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_lebian_updatesuccess() {
        String actionname = "action_lebian_download_success";
        addNewStatstic(actionname);
    }

    /**
     * Unlike the name-only events, install start, install success and game info put the caller's
     * msg into the record's msg field.
     */
    @Override
    public void statistic_install_start(String msg) {
        String ac = "downloader";
        String actionname = "action_installapk_start";
        startNewMobileStatisticSendServer(actionname,msg,ac);
    }

    @Override
    public void statistic_install_success(String msg) {
        String ac = "downloader";
        String actionname = "action_installapk_success";
        startNewMobileStatisticSendServer(actionname,msg,ac);
    }

    @Override
    public void statistic_download_success() {
        String actionname = "action_download_success";
        addNewStatstic(actionname);
    }

    @Override
    public void statistic_submit_gameinfo(String msg) {
        String ac = "downloader";
        String actionname = "action_submit_gameinfo";
        startNewMobileStatisticSendServer(actionname,msg,ac);
    }


    /**
     * Shared path for name-only events: category is fixed to downloader and the message to an
     * empty string.
     */
    public void addNewStatstic(String actionname) {
        String ac = "downloader";
        String msg = "";
        startNewMobileStatisticSendServer(actionname, msg, ac);
    }


    /**
     * 重新组织数据用于上报
     * @param actionname ： 事件名称
     * @param msg ： 附加信息
     * @param ac ： 上报类别
     */
    public void startNewMobileStatisticSendServer(String actionname, String msg, String ac) {
        // With a null context the event is dropped silently, and the JSON is never built.
        Context context = mContext;
        if (context != null) {
            JSONObject action = new JSONObject();
            try {
                action.put("actionname", actionname);
                action.put("ac", ac);
                action.put("appid", APP_ID);
                action.put("bookingid", BuildConfig.BOOKINGID);
                action.put("cid", Constants.CHANNEL);
                action.put("deviceid", PhoneHelper.getAndroidId(context));
                action.put("imei", PhoneHelper.getIMEI(context));
                action.put("cuid", BDPlatformSDK.getInstance().getCuid(context));
                // uid, sdkver and mac_3g are sent as empty strings in every record built here.
                action.put("uid", "");
                action.put("sdkver", "");
                action.put("ua", android.os.Build.MODEL);
                action.put("net_status", getNetworkState(context));
                action.put("mac_wifi", PhoneHelper.getMAC(context));
                action.put("mac_3g", "");
                // carrierinfo holds the Chinese operator name from getDKSIMOperatorCN, or an empty
                // string when the operator is not one of the three recognised.
                action.put("carrierinfo", getDKSIMOperatorCN(context));
                // oaid is read from shared preferences under DemoApplication.KEY_OAID rather than
                // queried here, so it is empty or missing until something else has stored it.
                action.put("oaid", SharedUtil.getInstance(DemoApplication.getAppInstance()).getString(DemoApplication.KEY_OAID));
                // TextUtils.isEmpty covers both null and empty, so either one is sent as an empty
                // string.
                if (TextUtils.isEmpty(msg)) {
                    action.put("msg", "");
                } else {
                    action.put("msg", msg);
                }

                // Body format is action=<ac>&data=<Base64 of the UTF-8 JSON>. NO_WRAP keeps the
                // Base64 on one line, so no line breaks enter the form body.
                StringBuffer gaActionsDataBuf = new StringBuffer();
                gaActionsDataBuf.append("action=" + ac).append("&data=");
                LogUtil.setDebug(false);
                LogUtil.e("dkowener statistic data:"+action.toString());
                String data = Base64.encodeToString(action.toString().getBytes("utf-8"), Base64.NO_WRAP);
                gaActionsDataBuf.append(data);
                OkHttpHelper.post("https://stats.gamebooking.example/bilog",gaActionsDataBuf.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns wifi when the Wi-Fi network is connected or connecting. Otherwise it classifies a
     * connected or connecting mobile network by the active network's subtype. A null context or
     * manager, no active network, or an unavailable one all give unknow.
     */
    public static String getNetworkState(Context context) {
        if (context == null) {
            return "unknow";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "unknow";
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return "unknow";
        }
        // Wi-Fi is checked before mobile, so a device with both up reports wifi.
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state = null;
        if (wifiInfo != null) {
            state = wifiInfo.getState();
            if (state != null) {
                if ((state == NetworkInfo.State.CONNECTED) || (state == NetworkInfo.State.CONNECTING)) {
                    return "wifi";
                }
            }
        }
        NetworkInfo gprsInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        String network_name = null;
        if (gprsInfo != null) {
            state = gprsInfo.getState();
            network_name = gprsInfo.getSubtypeName();
            if (state != null) {
                if ((state == NetworkInfo.State.CONNECTED) || (state == NetworkInfo.State.CONNECTING)) {
                    // The switch reads the subtype of the active network, while the fallback name
                    // in the default case comes from the mobile NetworkInfo.
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "2g";
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            return "3g";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "4g";
                        // Subtypes not listed fall back to the mobile subtype name. TD-SCDMA,
                        // WCDMA or CDMA2000, compared case-insensitively, count as 3g; any other
                        // name gives unknow.
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        default:
                            if (network_name.equalsIgnoreCase("TD-SCDMA") || network_name.equalsIgnoreCase("WCDMA") ||
                                    network_name.equalsIgnoreCase("CDMA2000")) {
                                return "3g";
                            } else {
                                return "unknow";
                            }
                    }
                }
            }
        }
        return "unknow";
    }

    /**
     * Replaces the cm, cu and ct codes with Chinese operator names. Any other value, including the
     * empty string, is returned unchanged.
     */
    public static synchronized String getDKSIMOperatorCN(Context context) {
        String operator = getDKSIMOperator(context);
        if ("cm".equals(operator)) {
            operator = "移动";
        } else if ("cu".equals(operator)) {
            operator = "联通";
        } else if ("ct".equals(operator)) {
            operator = "电信";
        }
        return operator;
    }


    /**
     * Returns cm, cu or ct for the three named operator types, and an empty string for any other
     * type.
     */
    public static synchronized String getDKSIMOperator(Context context) {
        String operator = "";
        MNCType type = getMNCType(context);
        if (MNCType.ChinaMobile == type) {
            operator = "cm";
        } else if (MNCType.ChinaUnicom == type) {
            operator = "cu";
        } else if (MNCType.ChinaTelcom == type) {
            operator = "ct";
        }
        return operator;
    }

    public enum MNCType {
        ChinaMobile, ChinaUnicom, ChinaTelcom, UNKNOWN, OTHER
    }

    /**
     * Without an inserted SIM the result is UNKNOWN whatever the operator code. Otherwise the
     * code's ending is matched against the three suffix lists in order, and the first list that
     * matches wins. A code ending in 06 misses the first list and matches the second, giving
     * ChinaUnicom. A code matching no list stays UNKNOWN.
     */
    public static synchronized MNCType getMNCType(Context context) {
        TelephonyManager localTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String simNum = localTelephonyManager.getSimOperator().trim();

        MNCType result = MNCType.UNKNOWN;

        if (!isSimInserted(context)) {
            result = MNCType.UNKNOWN;
        } else if (simNum.endsWith("00") || simNum.endsWith("02") || simNum.endsWith("07")) {
            result = MNCType.ChinaMobile;
        } else if (simNum.endsWith("01") || simNum.endsWith("06") || simNum.endsWith("09")) {
            result = MNCType.ChinaUnicom;
        } else if (simNum.endsWith("03") || simNum.endsWith("99") || simNum.endsWith("20404") || simNum.endsWith("11")) {
            result = MNCType.ChinaTelcom;
        }

        return result;
    }


    /**
     * Any SIM state except ABSENT and UNKNOWN counts as inserted, so states such as PIN required
     * still count.
     */
    public static boolean isSimInserted(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();

        return !((simState == TelephonyManager.SIM_STATE_ABSENT) || (simState == TelephonyManager.SIM_STATE_UNKNOWN));
    }


    /**
     * Returns the MAC address from the WifiManager's current connection info.
     */
    public static String getMac(Context context){
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo currentInfo = wifi.getConnectionInfo();
        return currentInfo.getMacAddress();
    }


}
