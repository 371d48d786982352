/*
 * Loads home-screen content and download/update details for a game from the booking API, and
 * pushes each result into the HomePresenter passed at construction. loadHomeData builds a launch
 * title, wraps the announcement fields into a GongGaoBean, and hands articles, video, gallery and
 * logo to the presenter. It also stores the article categories in the GameBookingIns singleton.
 * loadTCpsDownloadInfo stores the download URL, caches the splash background and data path in
 * shared preferences, and reports 1 or 0 to the update callback. It then submits a game-info
 * statistic that describes the installed package. Both requests send the same auth string, which
 * is empty for logged-out users.
 */
package com.bridetra.booking.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bridetra.applib.DemoApplication;
import com.bridetra.applib.glide.GlideUtil;
import com.bridetra.applib.utils.SharedUtil;
import com.bridetra.booking.bean.GongGaoBean;
import com.bridetra.booking.download.ApkTools;
import com.bridetra.booking.home.HomePresenter;
import com.bridetra.booking.interfc.CheckUpdateCallback;
import com.bridetra.booking.json.JSONBuilder;
import com.bridetra.booking.netresult.HomeDataResult;
import com.bridetra.booking.netresult.TCpsDownloadBean;
import com.bridetra.booking.statistics.StaticApkInfo;
import com.bridetra.booking.statistics.StatisticTools;
import com.bridetra.booking.tools.DKAcountHelper;
import com.bridetra.booking.tools.DKUtils;
import com.bridetra.booking.tools.GameBookingIns;
import com.bridetra.dknet.NetManager;
import com.bridetra.dknet.bean.BaseResult;
import com.bridetra.dknet.retrofit.DefaultSubscriber;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeModel {
    /**
     * Receives every result, and supplies the Context used to build request bodies, write
     * preferences and look up packages.
     */
    private HomePresenter mPresenter;

    public HomeModel(HomePresenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * gameId goes into the request body built by JSONBuilder. Results reach the presenter only
     * through the subscriber callbacks; nothing is returned.
     */
    public void loadHomeData(String gameId) {
        NetManager.requestData("https://api.gamebooking.example",
                "/api/booking/home", JSONBuilder.getInstance()
                .buildBookingInfo(mPresenter.getContext(), gameId),
                new DefaultSubscriber<HomeDataResult>() {
                    @Override
                    public void onSuccess(HomeDataResult result) {

                        HomeDataResult.ResultBean resultBean = result.getResult();
                        if (null != resultBean) {
                            if (null != mPresenter) {

                                // Default title, kept when there is no online description and no
                                // parsable online time.
                                String homeInfoTitle = "敬请期待";
                                // A description sent by the server takes priority. A title is
                                // built from the online time only when that description is empty.
                                if (TextUtils.isEmpty(resultBean.getOnlineIllustrate())) {
                                    String onlineTime = resultBean.getOnlineTime();
                                    if (!TextUtils.isEmpty(onlineTime)) {
                                        // The time must match yyyy-MM-dd HH:mm:ss. It is
                                        // reformatted as yyyy.MM.dd with 上线 appended. A
                                        // ParseException skips both assignments, so the default
                                        // title stays.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date date;
                                        try {
                                            date = sdf.parse(onlineTime);
                                            sdf = new SimpleDateFormat("yyyy.MM.dd");
                                            homeInfoTitle = sdf.format(date);
                                            homeInfoTitle = homeInfoTitle + "上线";
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    homeInfoTitle = resultBean.getOnlineIllustrate();
                                }

                                // Announcement text, image, title and mall URL reach the presenter
                                // together as a single bean.
                                GongGaoBean bean = new GongGaoBean();
                                bean.setAnnouncement(resultBean.getAnnouncement());
                                bean.setAnnouncementImage(resultBean.getAnnouncementImage());
                                bean.setTitle(resultBean.getAnnouncementTitle());
                                bean.setMallUrl(resultBean.getMallUrl());

                                mPresenter.setGongGaoData(bean);
                                mPresenter.setmDatas(resultBean);
                                mPresenter.setHomeInfoTitle(homeInfoTitle);
                                mPresenter.setGameLogo(resultBean.getLogoUrl());
                                mPresenter.setUpNewsPager(resultBean.getArticles(), resultBean.getArticleCategories(), resultBean.getContentCards(), resultBean.getInformation());
                                // Article categories are also kept in the app-wide GameBookingIns
                                // instance, so other code can read them after this load completes.
                                GameBookingIns.getInstance().setArticleCategories(resultBean.getArticleCategories());
                                mPresenter.setUpVideoView(resultBean.getCoverUrl(), resultBean.getVideoUrl());
                                mPresenter.setUpGallery(resultBean.getImages());
                                mPresenter.videoUrl = resultBean.getVideoUrl();
                            }

                        } else {
                            // A response whose result field is null is shown to the user as a
                            // network error.
                            mPresenter.showNetworkErrorDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e, BaseResult result) {
                        e.printStackTrace();
                    }
                }, getCurrentAuthStr(), HomeDataResult.class);
    }

    /**
     * Same format as ActiveModel's helper: appId_userId_token for a logged-in user, otherwise an
     * empty string. The value is passed as the auth argument of both requests.
     */
    private String getCurrentAuthStr() {
        String authStr = "";
        //用户已经登陆
        if (DKAcountHelper.isUserLogin(DemoApplication.getAppInstance())) {
            String appId = "YOUR_APP_ID";
            String userId = DKAcountHelper.getLoginUserId(DemoApplication.getAppInstance());
            String token = DKAcountHelper.getLoginUserToken(DemoApplication.getAppInstance());
            authStr = appId + "_" + userId + "_" + token;
        }
        return authStr;
    }


    /**
     * gamePackageName goes into the request body. callback is called only after a non-null result:
     * it gets 1 for server status 1 and 0 for any other status. A null result or a failed request
     * shows the error dialog and never calls it.
     */
    public void loadTCpsDownloadInfo(String gameId, String gamePackageName, final CheckUpdateCallback callback) {
        NetManager.requestData("https://api.gamebooking.example",
                "/api/booking/cps/info", JSONBuilder.getInstance()
                .buildTcpsDownloadInfo(mPresenter.getContext(), gameId, gamePackageName),
                new DefaultSubscriber<TCpsDownloadBean>() {
                    @Override
                    public void onSuccess(TCpsDownloadBean result) {
                        TCpsDownloadBean.ResultBean resultBean = result.getResult();
                        if (resultBean == null) {
                            mPresenter.showNetworkErrorDialog();
                            return;
                        }
                        mPresenter.setDownloaderDatas(resultBean);
                        mPresenter.newPkgDlUrl = resultBean.getGameDownloadUrl();
                        Context context = mPresenter.getContext();
                        // The background URL and data path are saved under fixed preference keys.
                        // The background image is then requested through GlideUtil using the same
                        // URL.
                        SharedUtil.getInstance(context).saveString("FlashScreenUrl", resultBean.getBackgroundUrl());
                        SharedUtil.getInstance(context).saveString("com.bridetra.3rdcache", resultBean.getDataPath());
                        GlideUtil.getInstance().loadImageOnly(context, resultBean.getBackgroundUrl());
                        if (resultBean.getStatus() == 1) {//0不需要更新
                            callback.onResult(1);
                        } else {
                            callback.onResult(0);
                        }
                        //埋点
                        StaticApkInfo info = new StaticApkInfo();
                        info.setInstallType(StaticApkInfo.INSTALLTYPE_EMPTY);
                        info.setCacheFileDate(DKUtils.getGameCacheTimes(mPresenter.getContext()));

                        // Looks up the package named by the server. A NameNotFoundException means
                        // it is not installed, and packageInfo stays null.
                        PackageInfo packageInfo = null;
                        try {
                            packageInfo = context.
                                    getPackageManager()
                                    .getPackageInfo(resultBean.getGamePackageName(),
                                            PackageManager.GET_ACTIVITIES);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (null != packageInfo) {
                            info.setPkgName(resultBean.getGamePackageName());
                            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                            // The channel is read from the installed APK file at sourceDir through
                            // ApkTools.
                            File apkFile = new File(applicationInfo.sourceDir);
                            info.setChannel(ApkTools.getChannelFromZip(apkFile));
                        } else {
                            // When the package is not installed, the package name and channel are
                            // reported as empty strings.
                            info.setPkgName("");
                            info.setChannel("");
                        }
                        StatisticTools.getInstance(context).statistic_submit_gameinfo(info.toString());
                    }

                    @Override
                    public void onError(Throwable e, BaseResult result) {
                        e.printStackTrace();
                        // Unlike a null result, a failed request does not report anything to
                        // callback; it only shows the error dialog.
                        mPresenter.showNetworkErrorDialog();
                    }
                }, getCurrentAuthStr(), TCpsDownloadBean.class);
    }
}
