/*
 * Lists the user's rewards. onCreate builds the views and the RecyclerView adapter, then fetches
 * the reward list under a full-screen spinner. An empty or failed result shows a no-data view with
 * a button to get more rewards. That button fetches the activity home data under a second spinner,
 * opens the activity screen and sets a flag so that returning here reloads the list. Pressing back
 * while the second spinner shows hides it and sets isBackPressed, which stops the pending response
 * from navigating.
 */
package com.bridetra.booking;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.applib.DemoApplication;
import com.bridetra.applib.utils.UIUtil;
import com.bridetra.booking.adapter.AwardAdapter;
import com.bridetra.booking.config.Constants;
import com.bridetra.booking.json.JSONBuilder;
import com.bridetra.booking.model.ActiveModel;
import com.bridetra.booking.netresult.ActiveResult;
import com.bridetra.booking.netresult.AwardResult;
import com.bridetra.booking.tools.DKAcountHelper;
import com.bridetra.booking.tools.RouteUtils;
import com.bridetra.dknet.NetManager;
import com.bridetra.dknet.bean.BaseResult;
import com.bridetra.dknet.retrofit.DefaultSubscriber;

import java.util.List;

/**
 * 我的礼包页面
 */
public class MyAwardActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout award_usedr_ll;
    private TextView award_usedr_tv;
    private LinearLayout award_close_ll;
    private ImageView award_close_iv;
    private RecyclerView award_rv;
    private LinearLayout award_nodata;
    private ImageView award_reaward;
    private RelativeLayout loading_rl;
    private ProgressBar loading;

    private AwardAdapter awardAdapter;

    /**
     * Once true, every later onResume fetches the list again; only onCreate resets it to false.
     */
    private boolean isClickGetMoreAward = false;
    /**
     * Created in onCreate and used here only as a null check that gates the get-more click.
     */
    private ActiveModel activeModel;
    /**
     * Set when back dismisses the pb_loading overlay and read by the requestActive callbacks to
     * suppress navigation; each get-more click clears it.
     */
    private boolean isBackPressed = false;
    /**
     * This overlay covers requestActive only; loading_rl and loading cover requestAward.
     */
    private RelativeLayout pb_loading_rl;
    private ProgressBar pb_loading;

    @Override
    protected void onResume() {
        super.onResume();
        UIUtil.hideBottomUIMenu(this);
        // onResume also runs right after onCreate, but the flag is still false then, so the list
        // is not fetched twice.
        if (isClickGetMoreAward) {
            // The no-data view is hidden before the refetch; requestAward then shows its own
            // overlay.
            award_nodata.setVisibility(View.GONE);
            requestAward();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_award);
        isClickGetMoreAward = false;
        activeModel = new ActiveModel(this);
        initView();
        initAdapter();
        // initView and initAdapter must run first because the request callbacks use award_rv,
        // awardAdapter and the loading views.
        requestAward();
    }

    @Override
    public void onBackPressed() {
        // When both overlay views are visible, back only hides them and marks the press; the
        // request keeps running but will not navigate. A second back press finishes the activity.
        if (pb_loading_rl != null && pb_loading != null) {
            if (pb_loading_rl.getVisibility() == View.VISIBLE && pb_loading.getVisibility() == View.VISIBLE) {
                isBackPressed = true;
                pb_loading_rl.setVisibility(View.GONE);
                pb_loading.setVisibility(View.GONE);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            // The row and its text share one handler, which opens the instructions page through
            // RouteUtils.goToH5NewsView.
            case R.id.award_usedr_ll:
            case R.id.award_usedr_tv:
                String url = "http://img.booking.example/promo/instruction1.html";
                if (!TextUtils.isEmpty(url)) {
                    //打开礼包用户说明
                    RouteUtils.goToH5NewsView(this, url, 1);
                }
                break;
            // The close row and its icon both finish the activity.
            case R.id.award_close_ll:
            case R.id.award_close_iv:
                finish();
                break;
            case R.id.award_reaward:
                //去领取更多的礼包
                if (activeModel != null) {
                    // The flag is set before the request, so coming back from the activity screen
                    // makes onResume refresh the list.
                    isClickGetMoreAward = true;
                    // This clears any earlier back-press cancel so that this request's response
                    // can navigate.
                    isBackPressed = false;
                    if (pb_loading_rl != null && pb_loading != null) {
                        pb_loading_rl.setVisibility(View.VISIBLE);
                        pb_loading.setVisibility(View.VISIBLE);
                    }
                    // With isAuto false, the activity screen opens whenever the response has a
                    // result bean and back was not pressed.
                    requestActive(false);
                }
                break;
        }
    }

    private void initView() {
        award_usedr_ll = (LinearLayout) findViewById(R.id.award_usedr_ll);
        award_usedr_tv = (TextView) findViewById(R.id.award_usedr_tv);
        award_close_ll = (LinearLayout) findViewById(R.id.award_close_ll);
        award_close_iv = (ImageView) findViewById(R.id.award_close_iv);
        award_rv = (RecyclerView) findViewById(R.id.award_rv);
        award_nodata = (LinearLayout) findViewById(R.id.award_nodata);
        award_reaward = (ImageView) findViewById(R.id.award_reaward);
        loading_rl = (RelativeLayout) findViewById(R.id.loading_rl);
        loading = (ProgressBar) findViewById(R.id.loading);
        pb_loading_rl = (RelativeLayout) findViewById(R.id.pb_loading_rl);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

        award_usedr_ll.setOnClickListener(this);
        award_usedr_tv.setOnClickListener(this);
        award_close_ll.setOnClickListener(this);
        award_close_iv.setOnClickListener(this);
        award_reaward.setOnClickListener(this);
    }

    private void initAdapter() {
        // The adapter starts with no data; requestAward fills it through setDatas.
        awardAdapter = new AwardAdapter(this, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        award_rv.setLayoutManager(layoutManager);
        award_rv.setAdapter(awardAdapter);
    }

    private void requestAward() {
        // The overlay is shown on every fetch, including the refreshes triggered from onResume.
        loading_rl.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        final String url = "/api/booking/user/reward/list";
        NetManager.requestData(BuildConfig.SERVERHOST,
                url,
                JSONBuilder.getInstance().buildBookingInfo(this, Constants.BOOKING_ID),
                new DefaultSubscriber<AwardResult>() {
                    @Override
                    public void onSuccess(AwardResult t) {
                        if (t != null) {
                            List<AwardResult.ResultBean> resultBeanList = t.getResult();
                            // A null or empty list shows the no-data view with its get-more button
                            // instead of the RecyclerView.
                            if (resultBeanList != null && resultBeanList.size() > 0) {
                                awardAdapter.setDatas(resultBeanList);
                                award_rv.setVisibility(View.VISIBLE);
                                award_nodata.setVisibility(View.GONE);
                            } else {
                                award_rv.setVisibility(View.GONE);
                                award_nodata.setVisibility(View.VISIBLE);
                            }
                            // The overlay is hidden on every success path; errors below hide it
                            // too.
                            loading_rl.setVisibility(View.GONE);
                            loading.setVisibility(View.GONE);
                        } else {
                            award_rv.setVisibility(View.GONE);
                            award_nodata.setVisibility(View.VISIBLE);
                            loading_rl.setVisibility(View.GONE);
                            loading.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e, BaseResult data) {
                        // An error is shown the same way as an empty list.
                        e.printStackTrace();
                        award_rv.setVisibility(View.GONE);
                        award_nodata.setVisibility(View.VISIBLE);
                        loading_rl.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                    }

                }, getCurrentAuthStr(), AwardResult.class);
    }

    /**
     * 请求活动首页信息
     *
     * @param isAuto 是否自动流程，自动流程仅在任务未全部完成时打开活动页
     */
    public void requestActive(final boolean isAuto) {
        // For example, isAuto true with finishFlag true does not navigate, while isAuto true with
        // finishFlag false opens the activity screen unless back was pressed; isAuto false opens
        // it whenever back was not pressed.
        final String url = "/api/booking/activity/home";
        NetManager.requestData(BuildConfig.SERVERHOST,
                url,
                JSONBuilder.getInstance().buildBookingInfo(this, Constants.BOOKING_ID),
                new DefaultSubscriber<ActiveResult>() {
                    @Override
                    public void onSuccess(ActiveResult t) {
                        // A null response or null result bean skips navigation, but the overlay
                        // below is still hidden.
                        if (t != null) {
                            ActiveResult.ResultBean resultBean = t.getResult();
                            if (resultBean != null) {
                                //全部任务完成
                                boolean isAllTaskFinished = resultBean.isFinishFlag();
                                if (isAuto) {
                                    if (!isAllTaskFinished && !isBackPressed) {
                                        RouteUtils.gotoActiveActivity(MyAwardActivity.this, t);
                                    }
                                } else {
                                    //走主动点击流程
                                    if (!isBackPressed) {
                                        RouteUtils.gotoActiveActivity(MyAwardActivity.this, t);
                                    }
                                }
                            }
                        }
                        // This runs outside the null checks, so the overlay is cleared after every
                        // successful response.
                        if (pb_loading_rl != null && pb_loading != null) {
                            pb_loading_rl.setVisibility(View.GONE);
                            pb_loading.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e, BaseResult data) {
                        e.printStackTrace();
                        // On error the overlay is hidden and no navigation happens.
                        if (pb_loading_rl != null && pb_loading != null) {
                            pb_loading_rl.setVisibility(View.GONE);
                            pb_loading.setVisibility(View.GONE);
                        }
                    }
                }, getCurrentAuthStr(), ActiveResult.class);
    }

    /**
     * 是否登录 获取认证信息
     */
    private String getCurrentAuthStr() {
        // The string has the form APPID_userId_token; for example, app id 7, user 42 and token abc
        // give "7_42_abc". A logged-out user gets an empty string, which is sent as is.
        if (DKAcountHelper.isUserLogin(DemoApplication.getAppInstance())) {
            StringBuilder builder = new StringBuilder();
            builder.append(BuildConfig.APPID)
                    .append("_")
                    .append(DKAcountHelper.getLoginUserId(DemoApplication.getAppInstance()))
                    .append("_")
                    .append(DKAcountHelper.getLoginUserToken(DemoApplication.getAppInstance()));
            return builder.toString();
        } else {
            return "";
        }
    }

}
