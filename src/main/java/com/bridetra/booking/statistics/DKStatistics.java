/*
 * Declares one reporting call per tracked event; StatisticTools.getInstance hands every caller the
 * same shared implementation. Most events take no argument and report only that they happened; the
 * install-start, install-success and submit-gameinfo events take a message string that the caller
 * builds. Adding an event means adding a method here and implementing it in every class that
 * implements this interface.
 */
package com.bridetra.booking.statistics;

/** 埋点接口：每个方法上报一个事件 */
public interface DKStatistics {
    void statistic_showUpdateDialog();
    void statistic_click_updateGame();
    void statistic_showDownloadDialog();
    void statistic_ClickDownloadGame();
    void statistic_show_StartGame();
    void statistic_click_StartGame();
    void statistic_Home_click_playVideo();
    void statistic_Home_click_Gallery();
    void statistic_Home_click_GamePkg();
    void statistic_Home_click_JoinQQgroup();
    void statistic_Home_click_NewsItem();
    void statistic_SignIn_click();
    void statistic_SignIn_click_Succ();
    void statistic_ative_gift_click();
    void statistic_ative_gift_succ();
    void statistic_active_show();
    void statistic_reaward_click();
    void statistic_login_show();
    void statistic_login_success();
    void statistic_videolist_click();
    void statistic_order_launch();
    void statistic_lebian_showupdate();
    void statistic_lebian_clickupdate();
    void statistic_lebian_updatesuccess();
    void statistic_install_start(String msg);
    void statistic_install_success(String msg);
    void statistic_download_success();
    void statistic_submit_gameinfo(String msg);
}
