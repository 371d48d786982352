/*
 * Holds app-wide static settings: the server host and endpoint paths used by requests such as the
 * check-in fragment's, JSON key names, the booking id taken from the build configuration, storage
 * and preference key names, and integer codes for update-check results, boot dialog modes, H5 page
 * layout and video playback state. Most members are compile-time constants. A few are non-final
 * statics and so act as mutable global state shared by any code that assigns them.
 */
package com.bridetra.booking.config;

import android.os.Environment;

import com.bridetra.booking.BuildConfig;

public class Constants {
    // 请求服务器
    public static final String SERVER_HOST = "https://api.booking.example";

    // 预约活动首页接口
    public static final String API_HOME_ACTION = "/api/booking/home";

    // 预约数据接口
    public static final String API_BOOKINGINFO_ACTION = "/api/booking/info";

    // TCPS下载信息
    public static final String API_TCPS_DOWNLOADER_ACTION = "/api/booking/cps/info";

    // 预约活动展示（领取登录奖励）
    public static final String API_BOOKING_ACTIVE = "/api/booking/activity/home";

    // 领取登录奖励
    public static final String API_BOOKING_LOGINAWARD = "/api/booking/login/receive/award";

    // 获取签到列表（所有）
    public static final String API_BOOKING_CHECKIN_LIST = "/api/booking/checkin/list";
    // 领取签到奖励
    public static final String API_BOOKING_CHECKIN = "/api/booking/checkin";
    // 获取用户预约/签到奖励列表
    public static final String API_BOOKING_AWARDLIST = "/api/booking/user/reward/list";

    public static final String BDPLATFORM_BI_ANALYTICS_URL = "http://state.analytics.example/bilog";

    // 预约ID
    public static final String BOOKING_ID = String.valueOf(BuildConfig.BOOKINGID);

    /**
     * As a final compile-time constant, any branch guarded by it is fixed when the code is built.
     */
    public static final boolean DEBUG = false;

    public static final String PKG_VERSION = "1.0";

    public static final int PKG_VERSIONCODE = 100;
    // 1、切换至新的版本0、不切换
    public static final int CHK_NO_UPDATE = 0;

    public static final int CHK_NEW_UPDATE = 1;

    /**
     * Not final, so code can reassign it at runtime, and every reader sees the latest value.
     */
    public static String CHANNEL = "5510147";

    /**
     * Evaluated once during class initialization, so it holds the external storage path at the
     * moment Constants is first used; the trailing slash lets callers append file names directly.
     */
    public static final String SDCARD_FOLDER = Environment.getExternalStorageDirectory().toString() + "/";

    public static final String KEY_LASTEST_INSTALLED_PKGNAME = "com.bridetra.lastestinspkg";

    public static final String KEY_3RDCACHE_NAME = "com.bridetra.3rdcache";

    public static final String KEY_FLASHSCREEN_URL = "FlashScreenUrl";

    // 游戏新闻页的页面大小
    public static final int GAMENEWS_PAGESIZE = 12;

    /**
     * 判断是否为中国移动
     */
    public static final String SIM_TYPE = "mnc";
    public static final String CHINA_MOBILE = "cm";
    public static final String CHINA_TELCOM = "ct";
    public static final String CHINA_UNICOM = "cu";
    public static final String CHINA_OTHER = "other";


    /**
     * This field and the two below are non-final and start empty, so readers get empty strings
     * until some code assigns them.
     */
    public static String QQQroupKey = "";

    public static String MallUrl = "";
    public static String MyBalance = "";

    public static final String JSON_BOOKINGID = "bookingId";


    public static final String JSON_SIGNID = "signId";

    public static final String DLTASK_RUNNING = "dltask_running";


    /**
     * 1：未知错误，或获取版本信息错误
     * 2：已经是最新版本
     * 3：有新版本需要更新
     * 4：新版本需要强制更新
     */

    /**
     * 强制需要更新
     */
    public static final int LBSDK_HAS_FORCEUPDATE = 4;

    /**
     * 有新版本
     */
    public static final int LBSDK_HAS_UPDATE = 3;
    /**
     * 已经是最新版本
     */
    public static final int LBSDK_NOUPDATE = 2;

    /**
     * 未知错误,一般情况下不会返回
     */
    public static final int LBSDK_UNKNOW_ERROR = 1;
    /**
     * 未知错误，默认请求失败
     */
    public static final int LBSDK_REQUEST_FAILED = -1;

    /**
     * 更新环境未准备好
     */
    public static final int LBSDK_UPDATE_UNREADY = -2;

    /**
     * Non-final switch that defaults to false until code sets it.
     */
    public static boolean isIgnoreNet = false;

    //启动广告页，参数模式
    public static final int BOOT_DIALOG_MODE_DOWNGAME = 1;
    /**
     * The five boot dialog modes take distinct values 1 to 5, so a mode can be matched with a
     * simple equality check.
     */
    public static final int BOOT_DIALOG_MODE_OPENGAME = 2;
    public static final int BOOT_DIALOG_MODE_UPDATEGAME = 3;
    public static final int BOOT_DIALOG_MODE_DOWNLOADED = 4;
    public static final int BOOT_DIALOG_MODE_NOUPDATE = 5;

    /**
     * The two H5 page layouts use distinct values, 2 for left-space and 1 for wide.
     */
    public static final int LEFTSPACE_H5PAGE = 2;
    public static final int WIDE_H5PAGE = 1;

    /**
     * The four playback states take distinct values 0 to 3; VIDEO_UNSTART is 0, matching the
     * default of an int field that was never set.
     */
    public static final int VIDEO_UNSTART = 0;
    public static final int VIDEO_PLAYING = 1;
    public static final int VIDEO_PLAYOVER = 2;
    public static final int VIDEO_PAUSED = 3;
}
