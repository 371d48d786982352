/*
 * Requests the booking activity data for Constants.BOOKING_ID and, once a result arrives, opens
 * the activity screen through RouteUtils. The Activity in mContext serves two purposes: it builds
 * the request body, and it is the context for navigation. Each request carries an auth string
 * built from the logged-in account.
 */
package com.bridetra.booking.model;

import android.app.Activity;

import com.bridetra.applib.DemoApplication;
import com.bridetra.booking.config.Constants;
import com.bridetra.booking.json.JSONBuilder;
import com.bridetra.booking.netresult.ActiveResult;
import com.bridetra.booking.tools.DKAcountHelper;
import com.bridetra.booking.tools.RouteUtils;
import com.bridetra.dknet.NetManager;
import com.bridetra.dknet.bean.BaseResult;
import com.bridetra.dknet.retrofit.DefaultSubscriber;

public class ActiveModel {

    public Activity mContext;

    public ActiveModel(Activity context) {
        this.mContext = context;
    }

    public void requestActive(final boolean isAuto) {
        NetManager.requestData("https://api.gamebooking.example",
                "/api/booking/activity/home", JSONBuilder.getInstance()
                .buildBookingInfo(mContext, Constants.BOOKING_ID),
                new DefaultSubscriber<ActiveResult>() {
                    @Override
                    public void onSuccess(ActiveResult result) {
                        if (null != result) {
                            ActiveResult.ResultBean resultBean = result.getResult();
                            // With isAuto true, the screen opens only while the result's finish
                            // flag is false, so a finished activity is skipped. With isAuto false,
                            // any non-null result opens the screen.
                            if (null != resultBean && (isAuto ? !resultBean.isFinishFlag() : true)) {//判断是否是自启行为
                                RouteUtils.gotoActiveActivity(mContext, result);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e, BaseResult result) {
                        e.printStackTrace();
                    }
                }, getCurrentAuthStr(), ActiveResult.class);
    }

    /**
     * Returns an empty string when no user is logged in. Otherwise it joins app id, user id and
     * token with underscores, so user 42 with token abc gives appId_42_abc.
     */
    private String getCurrentAuthStr() {
        String authStr = "";
        if (DKAcountHelper.isUserLogin(DemoApplication.getAppInstance())) {
            String appId = "YOUR_APP_ID";
            String userId = DKAcountHelper.getLoginUserId(DemoApplication.getAppInstance());
            String token = DKAcountHelper.getLoginUserToken(DemoApplication.getAppInstance());
            authStr = appId + "_" + userId + "_" + token;
        }
        return authStr;
    }

}
