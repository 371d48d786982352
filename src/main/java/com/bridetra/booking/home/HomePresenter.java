/*
 * Sits between the launcher activity, its splash and home views, and HomeModel, which receives
 * this presenter. loadTCpsDownloadInfo starts the flow, and the model answers once. On that
 * answer, either the home layout is inflated, loaded and the splash dismissed, or the game package
 * dialog is shown in the mode that pickDialogMode chooses. The data setters forward straight to
 * homeView, so setHomeView and setSplashView must run before loading. dodownloadGameBySystem owns
 * one DownloadAsyncTask and a connectivity receiver, and stopDownloadTask is the only place that
 * unregisters that receiver.
 */
package com.bridetra.booking.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.bridetra.applib.eventbus.EventBusTools;
import com.bridetra.applib.utils.AppUtils;
import com.bridetra.applib.utils.ConnectManager;
import com.bridetra.booking.R;
import com.bridetra.booking.bean.ArticleCategoriesBean;
import com.bridetra.booking.bean.ArticlesBean;
import com.bridetra.booking.bean.GongGaoBean;
import com.bridetra.booking.bean.SimpleVideoBean;
import com.bridetra.booking.bean.WholeNewsBean;
import com.bridetra.booking.config.Constants;
import com.bridetra.booking.download.DownloadAsyncTask;
import com.bridetra.booking.event.ResumeDownloadEvent;
import com.bridetra.booking.interfc.CheckUpdateCallback;
import com.bridetra.booking.interfc.OnHomePageLoadListener;
import com.bridetra.booking.model.HomeModel;
import com.bridetra.booking.netresult.HomeDataResult;
import com.bridetra.booking.netresult.TCpsDownloadBean;
import com.bridetra.booking.statistics.StatisticTools;
import com.bridetra.booking.view.HomeView;
import com.bridetra.booking.view.SplashView;

import java.io.File;
import java.util.List;

/** Joins the launcher screen to HomeModel: the splash, the game package dialog, the home page and the download. */
public class HomePresenter {
    private final Activity activity;
    private final HomeModel model;
    private HomeView homeView;
    private SplashView splashView;
    private OnHomePageLoadListener homePageLoadListener;
    private GongGaoBean gongGaoBean;
    private HomeDataResult.ResultBean mDatas;
    private TCpsDownloadBean.ResultBean downloaderDatas;
    private DownloadAsyncTask downloadTask;
    private BroadcastReceiver netReceiver;
    /**
     * The time the download-info request started, so the dialog learns how long the check took.
     */
    private long loadStart;
    /**
     * Public and set from outside. pickDialogMode and the download both read this URL and the path
     * derived from it.
     */
    public String newPkgDlUrl;
    public String videoUrl;

    public HomePresenter(Activity activity) {
        this.activity = activity;
        this.model = new HomeModel(this);
    }

    public Context getContext() {
        return activity;
    }

    public void setHomeView(HomeView homeView) {
        this.homeView = homeView;
    }

    public void setSplashView(SplashView splashView) {
        this.splashView = splashView;
    }

    public void setHomePageLoadListener(OnHomePageLoadListener listener) {
        this.homePageLoadListener = listener;
    }

    public void loadTCpsDownloadInfo(String gameId, String channel) {
        loadStart = System.currentTimeMillis();
        model.loadTCpsDownloadInfo(gameId, channel, new CheckUpdateCallback() {
            @Override
            public void onResult(int result) {
                // Any result other than CHK_NO_UPDATE shows the game package dialog.
                if (result == Constants.CHK_NO_UPDATE) {
                    // The home page is built and loaded behind the splash.
                    activity.setContentView(R.layout.activity_home);
                    // initViews must follow setContentView, because the views come from the newly
                    // inflated layout.
                    homeView.initViews();
                    model.loadHomeData(Constants.BOOKING_ID);
                    splashView.disMissSplashView();
                } else {
                    // Passes the elapsed milliseconds since loadStart, together with the chosen
                    // dialog mode.
                    homeView.showGameUpdate(System.currentTimeMillis() - loadStart, pickDialogMode());
                }
            }
        });
    }

    /** The game package dialog's mode (Constants.BOOT_DIALOG_MODE_*) for the download info and this device. */
    private int pickDialogMode() {
        // With no download info or no download URL, there is nothing to offer, so NOUPDATE is
        // chosen.
        if (downloaderDatas == null || TextUtils.isEmpty(newPkgDlUrl)) {
            return Constants.BOOT_DIALOG_MODE_NOUPDATE;
        }
        String pkg = downloaderDatas.getGamePackageName();
        if (!TextUtils.isEmpty(pkg)) {
            try {
                // Compares version codes. If the installed code is 12 and the offered code is 12,
                // the result is OPENGAME; if the installed code is 11, it is UPDATEGAME. A package
                // that is not installed falls through to the file check.
                int installed = activity.getPackageManager().getPackageInfo(pkg, 0).versionCode;
                return installed >= downloaderDatas.getGameVersionCode()
                        ? Constants.BOOT_DIALOG_MODE_OPENGAME : Constants.BOOT_DIALOG_MODE_UPDATEGAME;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        // DownloadAsyncTask writes to a .tmp file and renames it only on completion, so a file at
        // this path is what a finished download leaves behind.
        return new File(getDownloadPath()).exists()
                ? Constants.BOOT_DIALOG_MODE_DOWNLOADED : Constants.BOOT_DIALOG_MODE_DOWNGAME;
    }

    private String getDownloadPath() {
        // pickDialogMode and dodownloadGameBySystem share this path, so the dialog sees exactly
        // what the download writes.
        return DownloadAsyncTask.DOWNLOADFOLDER + File.separator + AppUtils.parseDownloadFileName(newPkgDlUrl) + ".apk";
    }

    public void doHomePageLoadFinished() {
        if (homePageLoadListener != null) {
            homePageLoadListener.onHomeLoadFinished();
        }
    }

    public void setGongGaoData(GongGaoBean bean) {
        gongGaoBean = bean;
    }

    public void showAnnoucement() {
        // Passes whatever setGongGaoData stored last, which is null if it has not run.
        homeView.showAnnoucement(gongGaoBean);
    }

    public void setmDatas(HomeDataResult.ResultBean datas) {
        mDatas = datas;
        homeView.setQQKey(datas.getQqKey());
        // A null or empty activity URL marks the activity entry as not ready.
        if (TextUtils.isEmpty(datas.getActivityUrl())) {
            homeView.showActivityUnReady();
        }
    }

    public HomeDataResult.ResultBean getmDatas() {
        return mDatas;
    }

    public void setHomeInfoTitle(String title) {
        homeView.setGameOlTime(title);
    }

    public void setGameLogo(String url) {
        homeView.setGameLogoIcon(url);
    }

    public void setUpNewsPager(List<ArticlesBean> articles, List<ArticleCategoriesBean> categories,
                               List<SimpleVideoBean> contentCards, List<WholeNewsBean> information) {
        // The adapter is built from the articles before the pager is set up with the same list.
        homeView.initNewsAdapter(articles);
        homeView.setUpNewsPager(articles, categories, contentCards);
        homeView.initWholeNewsList(information);
    }

    public void setUpVideoView(String coverUrl, String videoUrl) {
        homeView.setUpVideoView(coverUrl, videoUrl);
    }

    public void setUpGallery(List<String> images) {
        homeView.setUpGallery(images);
    }

    public void showNetworkErrorDialog() {
        homeView.showNoNetDialog();
    }

    public void setDownloaderDatas(TCpsDownloadBean.ResultBean datas) {
        downloaderDatas = datas;
    }

    public TCpsDownloadBean.ResultBean getDownloaderDatas() {
        return downloaderDatas;
    }

    /** Downloads newPkgDlUrl to the package path; a success is reported and turns the dialog to mode 4. */
    public void dodownloadGameBySystem(Activity act, ProgressBar progressBar) {
        // Each call creates a new task and replaces the field.
        downloadTask = new DownloadAsyncTask(act, progressBar, newPkgDlUrl, getDownloadPath(), new DownloadAsyncTask.OnDownloadListener() {
            @Override
            public void onDownloadFinished(boolean success) {
                // A failure leaves downloadTask set, so the receiver can still ask for a resume.
                // The task itself shows the failure text and the retry button.
                if (success) {
                    // Clearing the field stops the receiver from posting resume events after a
                    // success.
                    downloadTask = null;
                    StatisticTools.getInstance(activity).statistic_download_success();
                    homeView.showGameUpdateDialog(Constants.BOOT_DIALOG_MODE_DOWNLOADED);
                }
            }
        });
        downloadTask.start();
        // The receiver is registered at most once, however many times the download starts.
        if (netReceiver == null) {
            // When the network comes back while a download is unfinished, ask for it again.
            netReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // CONNECTIVITY_ACTION is sticky, so registering delivers the current state at
                    // once. That first delivery is skipped, and only later reconnections while a
                    // task is held post the event.
                    if (!isInitialStickyBroadcast() && downloadTask != null && ConnectManager.isNetworkConnected(context)) {
                        EventBusTools.post(new ResumeDownloadEvent());
                    }
                }
            };
            activity.registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void stopDownloadTask() {
        if (downloadTask != null) {
            downloadTask.stop();
            downloadTask = null;
        }
        if (netReceiver != null) {
            // Unregistering here pairs with the registration in dodownloadGameBySystem.
            activity.unregisterReceiver(netReceiver);
            netReceiver = null;
        }
    }

    public void startBookingGame() {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry; in that case nothing starts. This method reads downloaderDatas, so the
        // download info must already be set.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(downloaderDatas.getGamePackageName());
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
