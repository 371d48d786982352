/*
 * Drives the launch screen, which shows a splash dialog while HomePresenter loads data and then
 * either reveals the home content or shows a download, install, launch or update dialog.
 * doActivityCreate records startLoadingTime and shows the splash. Every message that moves the
 * screen forward goes through mHandler, and the splash-dismiss and update-dialog messages are held
 * back until WHOLE_LOGOTIME has passed since that start. The "dltask_running" shared preference
 * records that a download was started, so onResumeDownloadEvent can restart it. Video navigation
 * keeps a current VideoNode and position and reports changes to other components through EventBus
 * events.
 */
package com.bridetra.booking;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bridetra.applib.DemoApplication;
import com.bridetra.applib.eventbus.EventBusTools;
import com.bridetra.applib.glide.GlideUtil;
import com.bridetra.applib.permission.PermissionUtil;
import com.bridetra.applib.utils.AppUtils;
import com.bridetra.applib.utils.ConnectManager;
import com.bridetra.applib.utils.DKImgTools;
import com.bridetra.applib.utils.ResourceUtil;
import com.bridetra.applib.utils.SharedUtil;
import com.bridetra.applib.utils.UIUtil;
import com.bridetra.applib.view.PagerSlidingTabStrip;
import com.bridetra.booking.adapter.HomeNewsFragmentPagerAdapter;
import com.bridetra.booking.bean.ArticleCategoriesBean;
import com.bridetra.booking.bean.ArticlesBean;
import com.bridetra.booking.bean.GongGaoBean;
import com.bridetra.booking.bean.SimpleVideoBean;
import com.bridetra.booking.bean.VideoNode;
import com.bridetra.booking.bean.WholeNewsBean;
import com.bridetra.booking.config.Constants;
import com.bridetra.booking.download.ApkTools;
import com.bridetra.booking.download.DownloadAsyncTask;
import com.bridetra.booking.dummy.HomeNewsData;
import com.bridetra.booking.event.RequestPlayVideoEvent;
import com.bridetra.booking.event.ResumeDownloadEvent;
import com.bridetra.booking.event.VideoEndPlayEvent;
import com.bridetra.booking.event.VideoStartPlayEvent;
import com.bridetra.booking.home.HomePresenter;
import com.bridetra.booking.interfc.OnHomePageLoadListener;
import com.bridetra.booking.json.JSONBuilder;
import com.bridetra.booking.netresult.ActiveResult;
import com.bridetra.booking.preview.ThumbViewInfo;
import com.bridetra.booking.statistics.StatisticTools;
import com.bridetra.booking.tools.ChannelReaderUtil;
import com.bridetra.booking.tools.DKAcountHelper;
import com.bridetra.booking.tools.RouteUtils;
import com.bridetra.booking.view.DKDialog;
import com.bridetra.booking.view.HomeView;
import com.bridetra.booking.view.IDownloadView;
import com.bridetra.booking.view.SplashView;
import com.bridetra.booking.widget.DKAlertDialog;
import com.bridetra.dknet.NetManager;
import com.bridetra.dknet.bean.BaseResult;
import com.bridetra.dknet.retrofit.DefaultSubscriber;
import com.tencent.stat.StatConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the home view, splash view, load listener and download view for HomePresenter. It gets
 * its screen updates through the overridden interface methods below and holds the state those
 * calls share.
 */
public class MainActivity extends AppCompatActivity implements HomeView,SplashView,OnHomePageLoadListener,IDownloadView{
    /**
     * The three message codes handled by mHandler: swap the splash image in, dismiss the splash,
     * and show the update dialog with the mode carried in the message's obj.
     */
    private static final int MSG_SHOW_SPLASH_IMG=1100;
    private static final int MSG_DISMISS_SPLASH=1101;
    private static final int MSG_SHOW_UPDATEDIALOG=1102;
    /**
     * Delay before MSG_SHOW_SPLASH_IMG replaces the first logo layer with the splash image.
     */
    private long DK_LOGOTIME=2000L;  //默认dklogo显示2秒，即单机游戏启动时logo显示时间
    private long SPLASHTIME=2000L; //默认单机示例logo显示2秒
    /**
     * Fixed when the field is initialised, so with the defaults it is 4000 ms. Changing
     * DK_LOGOTIME or SPLASHTIME later does not update it. It is the minimum time after
     * startLoadingTime before the splash is dismissed or the update dialog appears.
     */
    private long WHOLE_LOGOTIME =DK_LOGOTIME+SPLASHTIME;
    /**
     * Set only by onBackPressed while the loading overlay is visible. requestActive's success
     * handler checks it and does not open the activity page once the user has backed out.
     */
    private boolean isBackPressed=false;
    /**
     * Static, so the value is shared by every instance of this activity. onResume shows the red
     * dot while it is true, and showprize resets it.
     */
    public static boolean hasGetPrize=false;
    /**
     * Filled by setUpGallery and read by jump2GameGallery. Each call appends to it, and nothing in
     * this class clears it.
     */
    private ArrayList<ThumbViewInfo> mThumbViewInfoList=new ArrayList<ThumbViewInfo>();
    private HomeNewsFragmentPagerAdapter newsPagerAdapter;
    private ImageView noActivityCover,huodongIcon,logoImg,prize_red_iv,splashImg;
    private ViewPager  newsPager;
    private HomePresenter homePresenter;
    private PagerSlidingTabStrip tabStrip;
    private TextView gameOlTimeV;
    /**
     * mDialog is the splash dialog built in showBaiduLogo. updateDialog is rebuilt on each
     * showGameUpdateDialog call, which dismisses the previous one first.
     */
    private Dialog updateDialog,mDialog;
    private LinearLayout baiduLogoLayer,leftPart;
    /**
     * mProgresV belongs to the splash view. dlProgressBar belongs to the current update dialog and
     * is handed to the presenter so it can show download progress.
     */
    private ProgressBar mProgresV,pb_loading,dlProgressBar;
    private TextView progressTv;
    private RelativeLayout loading_rl;
    /**
     * Reassigned to the progress container of each newly built update dialog. It is also made
     * visible by the splash-image message.
     */
    private FrameLayout mProgressBarLayout;
    
    private View splashView;
    /**
     * Baseline for disMissSplashView. It is taken after the splash dialog is shown, so the logo
     * timing counts from the moment the splash is on screen.
     */
    private long startLoadingTime;  //记录加载单机游戏的起始时间
    /**
     * Holds the key received through setQQKey. It stays null until that callback runs, and
     * joinqqgroup passes it on as it is.
     */
    private String qqGroupKey;


    /**
     * The channel is read from the APK first because doActivityCreate uses Constants.CHANNEL
     * twice: in the statistics channel and in the download-info request. The presenter must exist
     * before doActivityCreate, since that method wires it up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChannelFromApk();
        DKAcountHelper.initAccount(getApplicationContext());
        StatisticTools.getInstance(this).statistic_order_launch();
        homePresenter = new HomePresenter(this);
        doActivityCreate();
    }

    /**
     * No content view is set here. The first thing the user sees is the splash dialog. The load
     * listener is registered before loadTCpsDownloadInfo so the presenter has somewhere to report
     * the finished load.
     */
    private void doActivityCreate() {
        UIUtil.getInstance(this);
        homePresenter.setHomeView(this);
        homePresenter.setSplashView(this);
        // The statistics library gets the channel with a fixed prefix from getMTAChannel.
        StatConfig.setInstallChannel(getMTAChannel());
        initSplashView();
        showBaiduLogo();
        showGameSplash();
        // Registers with EventBus before loading starts, so video and resume-download events can
        // be received. onDestroy unregisters.
        EventBusTools.register(this);
        startLoadingTime=System.currentTimeMillis();
        homePresenter.setHomePageLoadListener(this);
        homePresenter.loadTCpsDownloadInfo(String.valueOf(BuildConfig.APPID),Constants.CHANNEL); // 加载TCps下载页的数据
    }

    /**
     * Overrides the default Constants.CHANNEL only when the APK yields a non-blank value. For
     * example, null or "  " keeps the default. A value with surrounding spaces is stored
     * untrimmed.
     */
    private void setChannelFromApk(){
        String ch=ChannelReaderUtil.getChannel(getApplicationContext());
        Log.e("MainActivity","ch="+ch);
        if (ch!=null&&!TextUtils.isEmpty(ch.trim())){
            Constants.CHANNEL=ch;
        }
    }

    /**
     * Concatenates the fixed prefix with whatever Constants.CHANNEL holds when it is called.
     */
    private String getMTAChannel() {
        return "yqlzyaoxzq"+Constants.CHANNEL;
    }

    /**
     * Binds the home layout's widgets, so that layout must already be the content view. Otherwise
     * findViewById returns null and the calls after it fail.
     */
    @Override
    public void initViews() {
        gameOlTimeV=(TextView)findViewById(R.id.game_oltime);
       logoImg=(ImageView)findViewById(R.id.game_logo);
       newsPager=(ViewPager)findViewById(R.id.viewPager);
       tabStrip=(PagerSlidingTabStrip) findViewById(R.id.tabs);
       huodongIcon=(ImageView)findViewById(R.id.game_packages);
       noActivityCover=(ImageView)findViewById(R.id.noActivityCover);
       prize_red_iv=(ImageView)findViewById(R.id.prize_red_iv);
        leftPart=(LinearLayout)findViewById(R.id.leftpart);
        loading_rl=(RelativeLayout)findViewById(R.id.loading_rl);
        pb_loading=(ProgressBar)findViewById(R.id.pb_loading);
        // A colour of 0 is fully transparent ARGB, so the tab strip draws no divider, no underline
        // and no indicator.
        tabStrip.setDividerColor(0);
        tabStrip.setUnderlineColor(0);
        tabStrip.setIndicatorColor(0);
        relayoutWidgets();
        initVideoView();
    }

    /**
     * Makes the left part a square whose side is the screen height minus 73 dp and 27 dp. Where
     * dip2px maps 1 dp to 1 px, a 1080 px height gives 1080 - 73 - 27 = 980. The top margin is
     * then (int)(0.04 * 980) = 39.
     */
    private void relayoutWidgets() {
        UIUtil.getInstance(this);
        // Despite the variable name, the value is the screen height. The square therefore fits the
        // vertical space.
        int actualWidth=UIUtil.screenHeight;
        int targetLeftPartHeight=actualWidth- UIUtil.dip2px(this,73)-UIUtil.dip2px(this,27);
        LinearLayout.LayoutParams leftPartParam=(LinearLayout.LayoutParams)leftPart.getLayoutParams();
        leftPartParam.height=targetLeftPartHeight;
        leftPartParam.width=leftPartParam.height;
        leftPart.setLayoutParams(leftPartParam);
        LinearLayout imagePart=(LinearLayout)findViewById(R.id.imagepart);
        LinearLayout.LayoutParams imgPartParam=(LinearLayout.LayoutParams)imagePart.getLayoutParams();
        int topMargin=(int)(0.04f*targetLeftPartHeight);
        imgPartParam.setMargins(0,topMargin,0,0);
        imagePart.setLayoutParams(imgPartParam);
        FrameLayout gamePackagePart=(FrameLayout) findViewById(R.id.gamepackagespart);
        LinearLayout.LayoutParams packagePartParam=(LinearLayout.LayoutParams)gamePackagePart.getLayoutParams();
        // The game-package part gets the same value as a left margin. The params object is changed
        // in place.
        packagePartParam.setMargins(topMargin,0,0,0);
    }


    /**
     * Inflated with no parent, so the view is not part of the activity hierarchy. showBaiduLogo
     * later uses it as the dialog's content, so this method must run first.
     */
    @Override
    public void initSplashView() {
        // 组装splash view
        splashView= LayoutInflater.from(this).inflate(R.layout.dk_logoview,null);
        splashImg=(ImageView)splashView.findViewById(R.id.shanping);
        Glide.with(this).load(R.drawable.cps_9955460_20200708_2).into(splashImg);
        baiduLogoLayer=(LinearLayout)splashView.findViewById(R.id.baidulogo_layer);
        mProgresV=(ProgressBar) splashView.findViewById(R.id.progress_bar_h);
        mProgresV.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the splash in a non-cancelable, title-less dialog with the navigation bar hidden. The
     * listener re-applies full-screen flags whenever the system bars change visibility, so bars
     * the user brings up are hidden again.
     */
    @Override
    public void showBaiduLogo() {
        mDialog = new DKDialog(this, ResourceUtil.getStyleId(this,"DK.Theme.NoBackGround"));
        mDialog.setCancelable(false);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(splashView);
        mDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        mDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener(){
            public void onSystemUiVisibilityChange(int visibility){
                int uiOptions=0;
                // API 19 is the first level with SYSTEM_UI_FLAG_IMMERSIVE_STICKY. Older versions
                // fall back to LOW_PROFILE, which dims the bars instead.
                if (Build.VERSION.SDK_INT >= 19) {
                    uiOptions=View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    uiOptions= View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                mDialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
        mDialog.show();
    }

//=======================================================视频
    private FrameLayout videoParentView;
    private ImageView coverImg,playButton;
    private   View loading;

    /**
     * 初始化视频控件
     */
    private void initVideoView() {
        videoParentView=(FrameLayout)findViewById(R.id.videoparent);
        coverImg=(ImageView)findViewById(R.id.iv_thumb);
        playButton=(ImageView)findViewById(R.id.playvideobtn);
        loading=findViewById(R.id.loading);
    }

    /**
     * The flag is cleared so the stored state no longer marks a download as running after this
     * activity ends. Stopping the presenter's download task ends the download with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedUtil.getInstance(this).saveBoolean("dltask_running",false);
        GlideUtil.getInstance().pauseRequests(this);
        homePresenter.stopDownloadTask();
        // Both dialogs are dismissed and cleared so they do not outlive the destroyed activity
        // window, and no queued splash or update message reaches them.
        mHandler.removeCallbacksAndMessages(null);
        if (mDialog!=null){
            mDialog.dismiss();
            mDialog=null;
        }
        if (updateDialog!=null){
            updateDialog.dismiss();
            updateDialog=null;
        }
        EventBusTools.unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first back press while the loading overlay and spinner are both visible only hides them
     * and sets isBackPressed. A later press, or one with no overlay showing, finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (loading_rl!=null&&pb_loading!=null&&loading_rl.getVisibility()==View.VISIBLE&&pb_loading.getVisibility()==View.VISIBLE){
            //正在请求服务器判断活动
            isBackPressed=true;
            loading_rl.setVisibility(View.GONE);
            pb_loading.setVisibility(View.GONE);
        }else{
            finish();
        }
    }

    /**
     * Hides the bottom system UI again on every resume. The red dot is only switched on here;
     * showprize is what hides it.
     */
    protected void onResume() {
       super.onResume();
        UIUtil.hideBottomUIMenu(this);
       // 恢复时判断是否有红点
        if (hasGetPrize){
            if(prize_red_iv!=null){
                prize_red_iv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Builds one dialog whose title, button and click behaviour depend on the mode constant. A
     * mode that matches no branch keeps the layout's defaults. progressTv, dlProgressBar and
     * mProgressBarLayout are rebound to this dialog's views, so later progress updates go to the
     * newest dialog.
     */
    @Override
    public void showGameUpdateDialog(int dialogShowType) {
        if (updateDialog!=null) updateDialog.dismiss();
        updateDialog=new DKDialog(this, ResourceUtil.getStyleId(this,"DK.Theme.NoBackGround"));
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.setCancelable(false);
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Reacts to every back-key event, both down and up, by finishing the activity. The
                // dialog is also non-cancelable, so back never just closes it.
                if (keyCode==KeyEvent.KEYCODE_BACK){
                    finish();
                    return true;
                }else{
                    return false;
                }
            }
        });
        View dialogElement=getLayoutInflater().inflate(R.layout.dialog_game_update,null);
        final TextView actionBtn=(TextView)dialogElement.findViewById(R.id.dodownload);
        ImageView iconImg=(ImageView) dialogElement.findViewById(R.id.update_icon);
        TextView dialogTitleTv=(TextView) dialogElement.findViewById(R.id.dialog_title);
        TextView tipTv=(TextView)dialogElement.findViewById(R.id.zanweikaifang);
        progressTv=(TextView)dialogElement.findViewById(R.id.progress_downloadsize);
        ImageView closeBtn=(ImageView)dialogElement.findViewById(R.id.close_dialog);
        dlProgressBar=(ProgressBar)dialogElement.findViewById(R.id.progress_bar_h);
        mProgressBarLayout=(FrameLayout)dialogElement.findViewById(R.id.progress_bar_layout);
        // Download mode: the button first asks for storage read and write permission. Only after
        // both are granted does it set the running flag, swap the button for the progress bar and
        // start the download.
        if (dialogShowType==Constants.BOOT_DIALOG_MODE_DOWNGAME){
            // 游戏安装包下载
            StatisticTools.getInstance(this).statistic_showDownloadDialog();
            actionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticTools.getInstance(MainActivity.this).statistic_ClickDownloadGame();
                    PermissionUtil.applyAllPermission(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, true, new PermissionUtil.OnApplyPermissionListener() {
                        @Override
                        public void onAfterApplyAllPermission() {
                            // Persisting the flag lets onResumeDownloadEvent restart this download
                            // later.
                            SharedUtil.getInstance(MainActivity.this).saveBoolean("dltask_running",true);
                            if (homePresenter!=null){
                                actionBtn.setVisibility(View.INVISIBLE);
                                mProgressBarLayout.setVisibility(View.VISIBLE);
                                homePresenter.dodownloadGameBySystem(MainActivity.this,dlProgressBar);
                            }
                        }
                    });

                }
            });

        }else if (dialogShowType==Constants.BOOT_DIALOG_MODE_DOWNLOADED){
            // 下载完毕，安装新包
            SharedUtil.getInstance(this).saveBoolean("dltask_running",false);
            dialogTitleTv.setText("下载完成，准备安装");
            actionBtn.setText("马上安装");
            // Installed-package mode: the running flag is cleared before the dialog shows, so a
            // resume event will not restart the finished download.
            actionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (homePresenter!=null){
                       //  安装新包
                        DemoApplication app=DemoApplication.getAppInstance();
                        // The APK path is rebuilt at click time from the download folder and a
                        // name parsed from homePresenter.newPkgDlUrl. It therefore depends on that
                        // URL still holding the value that was downloaded.
                        String destFileName= DownloadAsyncTask.DOWNLOADFOLDER+ File.separator+ AppUtils.parseDownloadFileName(homePresenter.newPkgDlUrl)+".apk";
                        ApkTools.beforeInstall(app,destFileName);
                        AppUtils.installApk(app,destFileName);
                        updateDialog.dismiss();
                        // Finishes after handing the APK to the installer.
                        finish();
                    }
                }
            });
        }else if (dialogShowType==Constants.BOOT_DIALOG_MODE_OPENGAME){
            // 单机游戏下载完毕，准备完毕，可以启动游戏
           StatisticTools.getInstance(this).statistic_show_StartGame();
           dialogTitleTv.setText("游戏已准备好");
            actionBtn.setText("马上启动");
            // Launch mode: the game is started through the presenter, then the dialog and the
            // activity are closed.
            actionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   StatisticTools.getInstance(MainActivity.this).statistic_click_StartGame();
                    homePresenter.startBookingGame();
                    updateDialog.dismiss();
                    finish();
                }
            });
       
        }else if (dialogShowType==Constants.BOOT_DIALOG_MODE_UPDATEGAME){
            // 普通更新安装
            StatisticTools.getInstance(this).statistic_showUpdateDialog();
            actionBtn.setText("马上更新");
            // Update mode follows the same permission, flag and progress sequence as download
            // mode, with its own statistics events.
            actionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticTools.getInstance(MainActivity.this).statistic_click_updateGame();
                    PermissionUtil.applyAllPermission(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, true, new PermissionUtil.OnApplyPermissionListener() {
                        @Override
                        public void onAfterApplyAllPermission() {
                            SharedUtil.getInstance(MainActivity.this).saveBoolean("dltask_running",true);
                            if (homePresenter!=null){
                                actionBtn.setVisibility(View.INVISIBLE);
                                mProgressBarLayout.setVisibility(View.VISIBLE);
                                homePresenter.dodownloadGameBySystem(MainActivity.this,dlProgressBar);
                            }
                        }
                    });
                    
                }
            });
        }else if (dialogShowType==Constants.BOOT_DIALOG_MODE_NOUPDATE){
            // 暂无开放
            iconImg.setImageResource(R.drawable.icon_qidai);
            // Not-open mode: the progress area shows a fixed text and the presenter's not-open
            // description. The action button and title are hidden, so only the close button or
            // back can leave.
            progressTv.setText("暂未开放");
            tipTv.setVisibility(View.VISIBLE);
            tipTv.setText(homePresenter.getDownloaderDatas().getNotOpenDesc());
            mProgressBarLayout.setVisibility(View.VISIBLE);
            actionBtn.setVisibility(View.GONE);
            dialogTitleTv.setVisibility(View.GONE);
        }
        // Stops the presenter's download task before finishing, so the download does not keep
        // running after the dialog is closed.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homePresenter.stopDownloadTask();
                finish();
            }
        });
        updateDialog.setContentView(dialogElement);
        // Window attributes are set after setContentView and before show. The result is a dialog
        // centred on screen and sized to its content.
        Window dialogWindow=updateDialog.getWindow();
        WindowManager.LayoutParams lp=dialogWindow.getAttributes();
        lp.gravity= Gravity.CENTER;
        lp.width= WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
        updateDialog.show();
    }


    /**
     * The cover always shows the bundled drawable, whatever coverUrl says. On Wi-Fi a tap plays at
     * once. On other networks the first tap asks for confirmation, and later taps play directly.
     */
    @Override
    public void setUpVideoView(final String coverUrl, final String videoUrl) {
        coverImg.setImageResource(R.drawable.img_video_cover);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticTools.getInstance(MainActivity.this).statistic_Home_click_playVideo();
                if (ConnectManager.isWifi(MainActivity.this)){
                    playVideoWithUrl(coverUrl,videoUrl);
                }else{
                    if (hasShow4GTips){
                        // 非wifi且已经提示过4G播放视频
                        playVideoWithUrl(coverUrl,videoUrl);
                    }else{
                        show4GPlayVideoTip(coverUrl,videoUrl,null);
                    }
                }
            }
        });
    }
    /**
     * Kept per activity instance, so a new MainActivity asks again before playing over mobile
     * data.
     */
    private boolean hasShow4GTips=false;
    /**
     * Plays only through the confirm listener. When a VideoNode is given, it becomes the current
     * node and position only after the user confirms.
     */
    private void show4GPlayVideoTip(final String coverUrl,final String videoUrl,final VideoNode videoNode) {
        final DKAlertDialog dialog=new DKAlertDialog(this);
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    hasShow4GTips=true; // 标记已经提示过
                    if (videoNode!=null){
                        currentVideo=videoNode;
                        currentVideoPos=videoNode.getPosition();
                    }
                    playVideoWithUrl(coverUrl,videoUrl);
                }
            });
        dialog.show();
    }

    private void playVideoWithUrl( String coverUrl,String videoUrl) {
       videoParentView.setVisibility(View.VISIBLE);
        
    }


    /**
     * Index of the current video. Forward end events advance it, and requests that start a video
     * overwrite it.
     */
    int currentVideoPos=0;
    private VideoNode currentVideo;
    /**
     * 发送视频播放请求
     */

    private void sendStartPlayEvent(){
        VideoStartPlayEvent startPlayEvent=new VideoStartPlayEvent();
        currentVideo=new VideoNode(currentVideoPos);
        startPlayEvent.msg.obj=currentVideo;
        EventBusTools.post(startPlayEvent);
    }
    /**
     * 发送视频播放结束事件，同时请求下一个视频播放
     */

    private void sendPlayEndEvent(boolean isForward){
        VideoEndPlayEvent videoEndPlayEvent=new VideoEndPlayEvent();
        if (isForward){
            // 正向播放，设置指针指向下一个节点
            currentVideoPos++; //指向下一个位置
            currentVideo.setNext(new VideoNode(currentVideoPos)); //设置当前节点指向下一个节点对象
        }else{
            //反向播放
            currentVideo.setNext(null);
        }
        videoEndPlayEvent.msg.obj=currentVideo;
        EventBusTools.post(videoEndPlayEvent);
    }

    /**
     * A null or empty list changes nothing. Otherwise each URL is wrapped as a ThumbViewInfo and
     * appended.
     */
    @Override
    public void setUpGallery(List<String> urlList) {
        if (urlList==null||urlList.size()<1){
            return;
        }
        ThumbViewInfo mTVInfo;
        for (String imgUrl:urlList){
            mTVInfo = new ThumbViewInfo(imgUrl);
            mThumbViewInfoList.add(mTVInfo);
        }
    }

    @Override
    public void setGameLogoIcon(String url) {
        DKImgTools.loadImage(this,logoImg,url);
    }

    /**
     * Creates the adapter and keeps it in newsPagerAdapter. setUpNewsPager and initWholeNewsList
     * use that field, so this must be called before them.
     */
    @Override
    public HomeNewsFragmentPagerAdapter initNewsAdapter(List<ArticlesBean> articles) {
        newsPagerAdapter = new HomeNewsFragmentPagerAdapter(getSupportFragmentManager(),
               new HomeNewsData(articles));
        return newsPagerAdapter;
    }

    /**
     * Videos and titles are given to the adapter before it is attached to the pager. The tab strip
     * is attached only after the pager has its adapter.
     */
    @Override
    public void setUpNewsPager(List<ArticlesBean> list, List<ArticleCategoriesBean> titleList, List<SimpleVideoBean> videoList) {
        newsPagerAdapter.setSimpleVideos(videoList);
        newsPagerAdapter.initTitle(titleList);
        newsPager.setAdapter(newsPagerAdapter);
        tabStrip.setViewPager(newsPager);
    }

    @Override
    public void initWholeNewsList(List<WholeNewsBean> wholeNewsDatas) {
        newsPagerAdapter.setWholeNews(wholeNewsDatas);
    }

    @Override
    public void setGameOlTime(String ol) {
        gameOlTimeV.setText(ol);
    }

    /**
     * Opens the gallery at index 0 when at least one image was collected, and shows a toast
     * otherwise.
     */
    public void jump2GameGallery(View view) {
        StatisticTools.getInstance(this).statistic_Home_click_Gallery();
        if (mThumbViewInfoList!=null&&mThumbViewInfoList.size()>=1){
            RouteUtils.startGalleryActivity(this,mThumbViewInfoList,0);
        }else{
            Toast.makeText(this,"图片数据为空",Toast.LENGTH_SHORT).show();
        }
    }
       //点击加入QQ群
    public void joinqqgroup(View v) {
        StatisticTools.getInstance(this).statistic_Home_click_JoinQQgroup();
        RouteUtils.joinQQGroup(this,qqGroupKey);
    }

    /**
     * 进入礼包领取页面
     */
    public void openGameGiftBag(View view) {
        StatisticTools.getInstance(this).statistic_Home_click_GamePkg();
        if (!TextUtils.isEmpty(homePresenter.getmDatas().getActivityUrl())){
            RouteUtils.goToH5NewsView(this,homePresenter.getmDatas().getActivityUrl(),1);
        }else{
            Toast.makeText(this,"活动地址为空",Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void showGameSplash() {
        // Schedules the switch from the first logo layer to the splash image DK_LOGOTIME after the
        // splash appears.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOW_SPLASH_IMG), DK_LOGOTIME);
    }
    /**
     * A Handler created without a Looper binds to the thread that builds the activity, which is
     * the main thread. Every message here therefore touches views safely on that thread.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Hides the logo layer and its progress bar and shows the splash image. The image is
            // replaced with the stored splash URL when one exists. Any exception, such as from a
            // view not yet bound, is caught and printed.
            if (message.what==MSG_SHOW_SPLASH_IMG){
              try {
                  splashImg.setVisibility(View.VISIBLE);
                  mProgresV.setVisibility(View.GONE);
                  baiduLogoLayer.setVisibility(View.GONE);
                  String gameSplashUrl=SharedUtil.getInstance(MainActivity.this).getString("FlashScreenUrl");
                  if (!TextUtils.isEmpty(gameSplashUrl)){
                      GlideUtil.getInstance().loadImage(MainActivity.this,splashImg,gameSplashUrl,"");
                  }
                  mProgressBarLayout.setVisibility(View.VISIBLE);
              }catch (Exception ex){
                  ex.printStackTrace();
              }
            }else if (message.what==MSG_DISMISS_SPLASH){
                // Acts only while the splash dialog is still showing, so a repeated dismiss
                // message does nothing. Clearing the queue also drops any pending splash-image or
                // update-dialog message.
                if (mDialog.isShowing()){
                    mDialog.dismiss();
                    mHandler.removeCallbacksAndMessages(null);
                    // Autoplay requires a connected Wi-Fi network and a non-empty presenter video
                    // URL.
                    if(ConnectManager.isNetworkConnected(MainActivity.this)&&ConnectManager.isWifi(MainActivity.this)&&!TextUtils.isEmpty(homePresenter.videoUrl)){
                        playDefaultVideo(homePresenter.videoUrl);
                    }
                    homePresenter.doHomePageLoadFinished();
                }
            }else if (message.what==MSG_SHOW_UPDATEDIALOG){
                // The Integer stored in obj by showGameUpdate is unboxed back to the mode
                // constant.
                int updateFlag=(int)message.obj;
                showGameUpdateDialog(updateFlag);
            }
        }
    };

    @Override
    public void setQQKey(String qqKey) {
        qqGroupKey=qqKey;

    }


    /**
     * Waits out whatever remains of WHOLE_LOGOTIME. Called 1500 ms after start, it delays the
     * message by 4000 - 1500 = 2500 ms. Called at 5000 ms, it sends the message at once.
     */
    @Override
    public void disMissSplashView() {
        long now=System.currentTimeMillis();
        long duration=now-startLoadingTime;
        if (duration > WHOLE_LOGOTIME){
            mHandler.sendMessage(mHandler.obtainMessage(MSG_DISMISS_SPLASH));
        }else{
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DISMISS_SPLASH),WHOLE_LOGOTIME-duration);
        }
    }

    /**
     * 加载游戏更新
     * @param superTimeIn 从加载单机游戏开始到现在的时长
     */
    @Override
    public void showGameUpdate(long superTimeIn,int updateFlag) {
        Message message=mHandler.obtainMessage(MSG_SHOW_UPDATEDIALOG);
        message.obj=updateFlag;
        if (superTimeIn > WHOLE_LOGOTIME){
            mHandler.sendMessage(message);
        }else{
            mHandler.sendMessageDelayed(message,WHOLE_LOGOTIME-superTimeIn);
        }
    }

    @Override
    public void showNoNetDialog() {
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(MainActivity.this);
        alertDialog.setTitle("网络错误");
        alertDialog.setMessage("网络出错啦，请检查您的网络");
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    public void playDefaultVideo(String videoUrl) {
        if (ConnectManager.isWifi(MainActivity.this)){
            playVideoWithUrl(videoUrl);
        }
    }

    @Override
    public void showActivityUnReady() {
        huodongIcon.setClickable(false);
        noActivityCover.setVisibility(View.VISIBLE);
    }

    @Override
    public void playVideoWithUrl(String videoUrl) {
        playVideoWithUrl("",videoUrl);
    }

    @Override
    public void onHomeLoadFinished() {
        homePresenter.showAnnoucement();
    }

    /**
     * Posts the booking info with the current auth string. Both success and error hide the loading
     * overlay. Navigation needs a non-null result bean and no back press. For an automatic load
     * the activity must also not be finished: with finishFlag true, an auto load stays here and a
     * manual load navigates.
     */
    private void requestActive(final boolean isAutoLoad) {
        NetManager.requestData("https://api.booking.example", "/api/booking/activity/home", JSONBuilder.getInstance().buildBookingInfo(this, Constants.BOOKING_ID), new DefaultSubscriber<ActiveResult>() {
            @Override
            public void onError(Throwable e, BaseResult baseResult) {
                e.printStackTrace();
                if (loading_rl != null && pb_loading != null) {
                    loading_rl.setVisibility(View.GONE);
                    pb_loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(ActiveResult result) {
                if (result != null) {
                    ActiveResult.ResultBean resultBean = result.getResult();
                    // 自动加载时只在活动未结束时进入页面，用户已按返回键则不进入
                    if (resultBean != null && (!isAutoLoad || !resultBean.isFinishFlag()) && !isBackPressed) {
                        // 直接进入页面
                        RouteUtils.gotoActiveActivity(MainActivity.this, result);
                    }
                }
                if (loading_rl != null && pb_loading != null) {
                    loading_rl.setVisibility(View.GONE);
                    pb_loading.setVisibility(View.GONE);
                }
            }
        }, getCurrentAuthStr(), ActiveResult.class);
    }

    /**
     * Returns "<APPID>_<userId>_<token>" for a logged-in user and an empty string otherwise.
     */
    private String getCurrentAuthStr() {
        if (DKAcountHelper.isUserLogin(DemoApplication.getAppInstance())) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(BuildConfig.APPID);
            stringBuilder.append("_");
            stringBuilder.append(DKAcountHelper.getLoginUserId(DemoApplication.getAppInstance()));
            stringBuilder.append("_");
            stringBuilder.append(DKAcountHelper.getLoginUserToken(DemoApplication.getAppInstance()));
            return stringBuilder.toString();
        }
        return "";
    }
    /**
     * Clears the prize flag and red dot before the login check, so the dot disappears even when
     * the tap leads to login instead of the award page.
     */
    public void showprize(View view) {
        StatisticTools.getInstance(this).statistic_reaward_click();
        hasGetPrize=false;
        if (prize_red_iv!=null){
            prize_red_iv.setVisibility(View.GONE);
        }
        if (!DKAcountHelper.isUserLogin(DemoApplication.getAppInstance())){
            DKAcountHelper.login(this);
        }else{
        RouteUtils.gotoMyAwardActivity(this);
        }
    }
    /**
     * Runs on the main thread and ignores events without a node. If no video is current yet, the
     * requested node is adopted first so the end event has a node to report. The current video is
     * then ended with no next node before the requested one is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestPlayVideo(RequestPlayVideoEvent playVideoEvent){
        if (playVideoEvent.msg.obj!=null){
            if (currentVideo==null){
                currentVideo=(VideoNode)playVideoEvent.msg.obj;
                currentVideoPos=currentVideo.getPosition();
            }
            sendPlayEndEvent(false);
            VideoNode videoNode=(VideoNode)playVideoEvent.msg.obj;
            // The current node and position switch to the requested video only when it actually
            // starts playing, after the mobile-data prompt once the user confirms it.
            if (ConnectManager.isWifi(MainActivity.this)){
                currentVideo=videoNode;
                currentVideoPos=videoNode.getPosition();
                playVideoWithUrl(currentVideo.getCurrVideoUrl());
            }else{
                if (hasShow4GTips){
                    currentVideo=videoNode;
                    currentVideoPos=videoNode.getPosition();
                    playVideoWithUrl(currentVideo.getCurrVideoUrl());// 非wifi且已经提示过4G播放视频
                }else{
                    // 非WIFI下，且没有点击过播放按钮后，提示是否用4G播放视频
                    show4GPlayVideoTip("",videoNode.getCurrVideoUrl(),videoNode);
                }
            }
        }

    }
    
    
    /**
     * Restarts the download only when the stored flag says one was started and not yet cleared.
     * The old task is stopped first, and progress goes to the current dialog's dlProgressBar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResumeDownloadEvent(ResumeDownloadEvent resumeDownloadEvent){
        //是否弹过下载框判断
        if (SharedUtil.getInstance(this).getBoolean("dltask_running")){
            homePresenter.stopDownloadTask();
            homePresenter.dodownloadGameBySystem(MainActivity.this,dlProgressBar);
            
        }
        
    }

    @Override
    public void showLogoView() {

    }

    @Override
    public void showSplashView() {

    }

    /**
     * Builds a non-cancelable announcement dialog. The join button runs joinqqgroup and then
     * closes it. With a null bean, the layout's own title and content text stay.
     */
    @Override
    public void showAnnoucement(GongGaoBean gongGaoBean) {
        final Dialog annouceDialog=new DKDialog(this,ResourceUtil.getStyleId(this,"permission_dialog_Theme"));
        annouceDialog.setCancelable(false);
        annouceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        annouceDialog.setContentView(R.layout.dialog_game_annoucement);
        Window window=annouceDialog.getWindow();
       View entryBtn=window.findViewById(R.id.btn_annc_joinqq);
       ImageView closeView=(ImageView)window.findViewById(R.id.close_dialog);
       entryBtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               joinqqgroup(view);
               annouceDialog.dismiss();
           }
       });
       closeView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               annouceDialog.dismiss();
           }
       });
       if(gongGaoBean!=null){
           TextView anncTitle=(TextView)window.findViewById(R.id.annouce_title);
           TextView anncContent=(TextView)window.findViewById(R.id.annouce_content);
           anncTitle.setText(gongGaoBean.getTitle());
           anncContent.setText(gongGaoBean.getAnnouncement());
       }
       annouceDialog.show();
    }

    @Override
    public void updateDownloadView(int status, int progressRatio, int typeIfFinished) {
        
    }

    /**
     * The download view is dismissed by finishing the whole activity.
     */
    @Override
    public void dismissDownloadView() {
      finish();
    }
}
