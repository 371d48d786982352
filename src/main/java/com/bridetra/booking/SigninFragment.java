/*
 * Shows a check-in calendar and lets the user claim today's reward. Every onResume fetches the
 * check-in list. bindData fills the deadline area from the last entry and the grid from all
 * earlier entries, then copies the fields of the entry flagged as claimable today into this
 * fragment's fields. initListeners then enables or disables the claim button from those fields. A
 * click either sends the user to login or calls signIn, which posts signId and re-enables the
 * button unless the server answers with code 200. Both requests carry the auth string built by
 * getCurrentAuthStr.
 */
package com.bridetra.booking;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.applib.DemoApplication;
import com.bridetra.applib.glide.GlideUtil;
import com.bridetra.booking.config.Constants;
import com.bridetra.booking.json.JSONBuilder;
import com.bridetra.booking.netresult.SigninResult;
import com.bridetra.booking.netresult.SigninSuccResult;
import com.bridetra.booking.statistics.StatisticTools;
import com.bridetra.booking.tools.DKAcountHelper;
import com.bridetra.booking.tools.RouteUtils;
import com.bridetra.dknet.NetManager;
import com.bridetra.dknet.bean.BaseResult;
import com.bridetra.dknet.retrofit.DefaultSubscriber;

import java.util.List;

/**
 * 签到Fragment
 */
public class SigninFragment extends Fragment {
    /**
     * These four fields are only overwritten in bindData, never reset, so a later list with no
     * claimable entry keeps the values from an earlier one.
     */
    private int signId;  // 签到的ID json 传值
    /**
     * Starting at -1 means initListeners leaves the button disabled when no bound entry has sign
     * flag 1.
     */
    private int signFlag = -1; // 签到标记 当signFlag = 1 表示今天可以签到
    private int userSignFlag = -1; // 用户是否领取奖励 如果为0 则表示没有领取
    private String goodsName;//礼物名字

    private GridView gd_signin;
    private TextView tv_duration_time, tv_deadline_date, tv_deadline_prize, tv_get_gift;
    private ImageView iv_deadline_prize, iv_deadline_get_yet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signin, container, false);
        gd_signin = (GridView) view.findViewById(R.id.gd_signin);
        tv_duration_time = (TextView) view.findViewById(R.id.tv_duration_time);
        tv_deadline_date = (TextView) view.findViewById(R.id.tv_deadline_date);
        iv_deadline_prize = (ImageView) view.findViewById(R.id.iv_deadline_prize);
        tv_deadline_prize = (TextView) view.findViewById(R.id.tv_deadline_prize);
        tv_get_gift = (TextView) view.findViewById(R.id.tv_get_gift);
        iv_deadline_get_yet = (ImageView) view.findViewById(R.id.iv_deadline_get_yet);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume refreshes the grid and button state after returning from the
        // login screen or the gift screen.
        requestData();
    }

    private void initListeners() {
        // signFlag = 1 表示今天可以签到 userSignFlag = 0 表示没有领取奖励
        if (signFlag == 1 && userSignFlag == 0) {
            tv_get_gift.setEnabled(true);
            tv_get_gift.setBackgroundResource(R.drawable.bg_get_gift_button);
            tv_get_gift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the user is not logged in the button stays enabled, so after login the
                    // resume refetch rebinds the list and the user can tap again.
                    if (!DKAcountHelper.isUserLogin(DemoApplication.getAppInstance())) {
                        DKAcountHelper.login(getActivity());
                    } else {
                        signIn();
                        // Disabled before the reply arrives so a second tap cannot send another
                        // claim while the first is in flight; signIn's callbacks re-enable it on
                        // failure.
                        tv_get_gift.setEnabled(false);
                        tv_get_gift.setBackgroundResource(R.drawable.bg_get_gift_yet_button);

                        StatisticTools.getInstance(getActivity()).statistic_SignIn_click();
                    }
                }
            });
        } else {
            tv_get_gift.setEnabled(false);
            tv_get_gift.setBackgroundResource(R.drawable.bg_get_gift_yet_button);
        }
    }

    // 签到列表接口
    private void requestData() {
        NetManager.requestData(Constants.SERVER_HOST, Constants.API_BOOKING_CHECKIN_LIST,
                JSONBuilder.getInstance().buildBookingInfo(getActivity(), Constants.BOOKING_ID),
                new DefaultSubscriber<SigninResult>() {
                    @Override
                    public void onSuccess(SigninResult response) {
                        // The reply can arrive after the fragment has detached, when getActivity
                        // is null and the views and image loading have no context, so the result
                        // is dropped.
                        if (getActivity() == null)
                            return;
                        // A null or empty list leaves the previous views and fields unchanged;
                        // this check also guarantees bindData can read both the first and the last
                        // element.
                        if (response.getResult() != null && !response.getResult().isEmpty()) {
                            bindData(response.getResult());
                        }
                    }

                    @Override
                    public void onError(Throwable t, BaseResult response) {
                        t.printStackTrace();
                    }
                }, getCurrentAuthStr(), SigninResult.class);
    }

    // 签到领取接口
    private void signIn() {
        NetManager.requestData(Constants.SERVER_HOST, Constants.API_BOOKING_CHECKIN,
                JSONBuilder.getInstance().buildSignInfo(getActivity(), Constants.BOOKING_ID, String.valueOf(signId)),
                new DefaultSubscriber<SigninSuccResult>() {
                    @Override
                    public void onSuccess(SigninSuccResult response) {
                        // Only code 200 counts as claimed. Any other code, and a detached
                        // fragment, fall into the else branch, which re-enables the button.
                        if (getActivity() != null && response.getCode() == 200) {

                            StatisticTools.getInstance(getActivity()).statistic_SignIn_click_Succ();

                            // The button stays disabled because today's reward is now taken;
                            // goodsName was copied from the claimable entry in bindData.
                            tv_get_gift.setEnabled(false);
                            tv_get_gift.setBackgroundResource(R.drawable.bg_get_gift_yet_button);
                            //领取成功,弹框
                            RouteUtils.gotoGetGiftSuccActivity(getActivity(), goodsName, response.getResult());
                        } else {
                            tv_get_gift.setEnabled(true);
                            tv_get_gift.setBackgroundResource(R.drawable.bg_get_gift_button);
                        }
                    }

                    @Override
                    public void onError(Throwable t, BaseResult response) {
                        t.printStackTrace();

                        // A network or parse failure restores the enabled button so the user can
                        // retry.
                        tv_get_gift.setEnabled(true);
                        tv_get_gift.setBackgroundResource(R.drawable.bg_get_gift_button);
                    }
                }, getCurrentAuthStr(), SigninSuccResult.class);
    }

    // 绑定数据
    private void bindData(List<SigninResult.SigninBean> response) {
        // The last entry is the final-day prize shown in the deadline area, not in the grid.
        SigninResult.SigninBean lastDays = response.get(response.size() - 1);
        // A null last entry leaves the deadline area showing whatever it held before.
        if (lastDays != null) {
            tv_deadline_date.setText(lastDays.getSignDate());
            GlideUtil.getInstance().loadImage(getActivity(), iv_deadline_prize, lastDays.getRewardIcon(), "");
            tv_deadline_prize.setText(lastDays.getRewardContent());
            // A user sign flag of 0 hides the already-claimed mark; any other value shows it.
            if (lastDays.getUserSignFlag() == 0) {
                iv_deadline_get_yet.setVisibility(View.GONE);
            } else {
                iv_deadline_get_yet.setVisibility(View.VISIBLE);
            }
        }

        // The activity duration text is read from the first entry's comment only.
        tv_duration_time.setText(response.get(0).getComment());
        // A new adapter is built on each bind and holds the same list, so the grid always reflects
        // the latest response.
        SigninAdapter mAdapter = new SigninAdapter(getActivity(), response);
        gd_signin.setAdapter(mAdapter);

        // The loop does not break, so if several entries have sign flag 1 the last one wins; for
        // example, flags [0,1,0,1] copy index 3.
        for (int i = 0; i < response.size(); i++) {
            if (response.get(i).getSignFlag() == 1) { // 今天能签到
                signId = response.get(i).getId();
                signFlag = response.get(i).getSignFlag();
                goodsName = response.get(i).getRewardName();

                userSignFlag = response.get(i).getUserSignFlag();
            }
        }

        // Must run after the loop because it decides the button state from the fields just copied.
        initListeners();
    }

    // 签到list的adapter
    public class SigninAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private Context mContext;
        private List<SigninResult.SigninBean> mDatas;

        public SigninAdapter(Context context, List<SigninResult.SigninBean> signDatas) {
            this.mContext = context;
            this.layoutInflater = LayoutInflater.from(context);
            this.mDatas = signDatas;
        }

        @Override
        public int getCount() {
            // The last entry is left out of the grid; for example, 8 entries give cells 0 to 6,
            // and a one-entry list gives an empty grid.
            return mDatas.size() - 1;
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // The cell layout is inflated once per recycled view and its holder stored in the tag,
            // so scrolling reuses views without repeated findViewById calls.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_gradview_sign_in, null);
                holder = new ViewHolder();
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.iv_prize = (ImageView) convertView.findViewById(R.id.iv_prize);
                holder.tv_prize = (TextView) convertView.findViewById(R.id.tv_prize);
                holder.iv_prize_get_yet = (ImageView) convertView.findViewById(R.id.iv_prize_get_yet);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SigninResult.SigninBean data = mDatas.get(position);
            // A null entry returns the recycled view unchanged, so it still shows the previous
            // cell's contents.
            if (data == null)
                return convertView;

            holder.tv_date.setText(data.getSignDate());

            GlideUtil.getInstance().loadImage(mContext, holder.iv_prize, data.getRewardIcon(), "");
            holder.tv_prize.setText(data.getRewardContent());
            // Same rule as the deadline area: 0 hides the claimed mark and any other value shows
            // it.
            if (data.getUserSignFlag() == 0) {
                holder.iv_prize_get_yet.setVisibility(View.GONE);
            } else {
                holder.iv_prize_get_yet.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView tv_date;
            ImageView iv_prize;
            TextView tv_prize;
            ImageView iv_prize_get_yet;
        }
    }

    private String getCurrentAuthStr() {
        String token = "";
        // When the user is not logged in, both requests send an empty auth string.
        if (DKAcountHelper.isUserLogin(DemoApplication.getAppInstance())) {
            String userId = DKAcountHelper.getLoginUserId(DemoApplication.getAppInstance());
            token = DKAcountHelper.getLoginUserToken(DemoApplication.getAppInstance());
            // Joins the fixed prefix, user id and token with underscores; for example, user id 42
            // with token abc gives "YOUR_APP_ID_42_abc".
            token = "YOUR_APP_ID_" + userId + "_" + token;
        }
        return token;
    }

}
