/*
 * Shows a promotional image and a button for claiming a login reward. When the view is created,
 * the button is wired up and its state is taken from the static flag
 * ActiveActivity.activeForLoginFinish. If ActiveActivity.imageUrl is set, any cached bitmap for it
 * is shown first, and the image is then fetched again with Glide and cached by that URL. A tap on
 * the button first records a statistic. A logged-out user is sent to login; a logged-in user
 * triggers a claim request signed with an auth string, and a successful claim opens the
 * gift-success screen and disables the button.
 */
package com.bridetra.booking;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bridetra.applib.DemoApplication;
import com.bridetra.applib.base.BaseFragment;
import com.bridetra.applib.cache.DataCache;
import com.bridetra.booking.config.Constants;
import com.bridetra.booking.json.JSONBuilder;
import com.bridetra.booking.netresult.ActiveForLoginResult;
import com.bridetra.booking.preview.SmoothImageView;
import com.bridetra.booking.statistics.StatisticTools;
import com.bridetra.booking.tools.DKAcountHelper;
import com.bridetra.booking.tools.RouteUtils;
import com.bridetra.dknet.NetManager;
import com.bridetra.dknet.bean.BaseResult;
import com.bridetra.dknet.retrofit.DefaultSubscriber;

/**
 * Activity 登录续访Fragment
 */
public class ActiveForLoginFragment extends BaseFragment {

    /**
     * Its background is set by changeBg, which turns it black while no usable cached image exists.
     */
    private RelativeLayout rootview;
    private ImageView activeforlogin_award_iv;
    private SmoothImageView photoView;
    private ImageView fail;
    private ProgressBar loading;
    /**
     * Set to true once Glide has delivered a bitmap.
     */
    private boolean isLoaded;

    @Override
    public View onCreateView(ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated layout root is returned rather than container.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        return inflater.inflate(R.layout.fragment_activeforlogin, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initView must run first because initData reads the loading, photoView and rootview
        // fields that it assigns.
        initView(view);
        initData();
    }

    private void initView(View view) {
        rootview = (RelativeLayout) view.findViewById(R.id.rootview);
        activeforlogin_award_iv = (ImageView) view.findViewById(R.id.activeforlogin_award_iv);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        photoView = (SmoothImageView) view.findViewById(R.id.activeforlogin_siv);
        fail = (ImageView) view.findViewById(R.id.fail);

        //领取礼包
        activeforlogin_award_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is counted before the login check, so it is also counted when the user
                // is only sent to log in.
                StatisticTools.getInstance(getActivity()).statistic_ative_gift_click();
                //判断用户是否登录
                if (DKAcountHelper.isUserLogin(DemoApplication.getAppInstance())) {
                    requestAward();
                } else {
                    // The claim is not retried after login here; the user has to tap the button
                    // again.
                    DKAcountHelper.login(getActivity());
                }
            }
        });
        // The button state is set once here; updateGetUI is public and can be called again when
        // the shared flag changes.
        updateGetUI();

    }

    /**
     * 更新登录续访按钮
     */
    public void updateGetUI() {
        // The flag is static on ActiveActivity and shared with that screen: true shows the
        // finished image and blocks clicks, false shows the get image and allows them.
        if (ActiveActivity.activeForLoginFinish) {
            activeforlogin_award_iv.setImageResource(R.drawable.activeforlogin_finished);
            activeforlogin_award_iv.setClickable(false);
        } else {
            activeforlogin_award_iv.setImageResource(R.drawable.activeforlogin_get);
            activeforlogin_award_iv.setClickable(true);
        }
    }

    private void initData() {
        // With a null or empty URL, nothing is loaded and no image is shown.
        if (!TextUtils.isEmpty(ActiveActivity.imageUrl)) {
            loading.setVisibility(View.VISIBLE);
            Bitmap bitmap = DataCache.getFromCache(ActiveActivity.imageUrl, Bitmap.class);
            // A recycled bitmap cannot be drawn, so in that case it is treated as a cache miss.
            if (bitmap != null && !bitmap.isRecycled()) {
                loading.setVisibility(View.GONE);
                photoView.setImageBitmap(bitmap);
            } else {
                // On a cache miss the background turns black and the spinner stays up until Glide
                // answers.
                changeBg(Color.BLACK);
                loading.setVisibility(View.VISIBLE);
            }
            // The image is loaded even after a cache hit, which refreshes both the view and the
            // cache.
            load();
        }
    }

    /**
     * 下载图片
     */
    protected void load() {
        // The image is decoded as a Bitmap scaled with fitCenter into a SimpleTarget, so the
        // callbacks below decide when it reaches photoView.
        Glide.with(getActivity())
                .load(ActiveActivity.imageUrl)
                .asBitmap()
                .fitCenter()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                        fail.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                        // The bitmap is cached under the URL so the next initData can show it at
                        // once.
                        DataCache.setToCache(ActiveActivity.imageUrl, bitmap);

                        isLoaded = true;
                        // If SmoothImageView is animating, the bitmap is not set, but it is still
                        // cached and isLoaded is still true.
                        if (!photoView.isAnimatorRunning()) {
                            photoView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        loading.setVisibility(View.GONE);
                        // The failure icon is shown only when the cache holds no bitmap for this
                        // URL; otherwise the cached image already shown stays in view.
                        if (DataCache.getFromCache(ActiveActivity.imageUrl, Bitmap.class) == null) {
                            fail.setVisibility(View.VISIBLE);
                        }
                        fail.setImageResource(R.mipmap.image_failure);
                    }
                });
    }

    public void changeBg(int color) {
        rootview.setBackgroundColor(color);
    }

    /**
     * 是否登录 获取认证信息
     */
    private String getCurrentAuthStr() {
        // The string has the form APPID_userId_token; for example, app id 7, user 42 and token abc
        // give "7_42_abc". A logged-out user gets an empty string.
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

    private void requestAward() {
        final String url = "/api/booking/login/receive/award";
        // Sends booking info for Constants.BOOKING_ID to the claim endpoint on SERVERHOST, with
        // the auth string, and parses the reply as ActiveForLoginResult.
        NetManager.requestData(BuildConfig.SERVERHOST,
                url,
                JSONBuilder.getInstance().buildBookingInfo(getActivity(), Constants.BOOKING_ID),
                new DefaultSubscriber<ActiveForLoginResult>() {
                    @Override
                    public void onSuccess(ActiveForLoginResult t) {
                        // A null response or a null result bean changes nothing, so the button
                        // stays clickable.
                        if (t != null) {
                            ActiveForLoginResult.ResultBean resultBean = t.getResult();
                            if (resultBean != null) {
                                StatisticTools.getInstance(getActivity()).statistic_ative_gift_succ();
                                //弹窗
                                RouteUtils.gotoGetGiftSuccActivity(getActivity(),
                                        resultBean.getSuccessDesc(),
                                        resultBean.getPackageCode());

                                // Only the button changes here;
                                // ActiveActivity.activeForLoginFinish is left as it is, so a later
                                // updateGetUI call follows that flag.
                                if (activeforlogin_award_iv != null) {
                                    activeforlogin_award_iv.setImageResource(R.drawable.activeforlogin_finished);
                                    activeforlogin_award_iv.setClickable(false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e, BaseResult data) {
                        // Errors are only printed, and the button stays clickable for another try.
                        e.printStackTrace();
                    }

                }, getCurrentAuthStr(), ActiveForLoginResult.class);

    }

    @Override
    protected int getLayoutRes() {
        // This is the same layout that onCreateView inflates.
        return R.layout.fragment_activeforlogin;
    }
}
