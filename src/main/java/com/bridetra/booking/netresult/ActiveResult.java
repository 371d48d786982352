/*
 * Response wrapper for the booking activity page. Its nested bean holds an image URL and two
 * completion flags, read through is-style getters.
 */
package com.bridetra.booking.netresult;

import com.bridetra.dknet.bean.BaseResult;

import java.io.Serializable;

/** 预约活动展示（登录奖励 + 签到），作为 Intent extra 传给 ActiveActivity */
public class ActiveResult extends BaseResult {
    private ResultBean result;

    public ResultBean getResult() { return result; }

    public static class ResultBean implements Serializable {
        private boolean finishFlag;
        private String imageUrl;
        /**
         * Tracked separately from finishFlag. Both are Java booleans, so a value that is never set
         * reads as false.
         */
        private boolean loginAwardFinish;

        public boolean isFinishFlag() { return finishFlag; }
        public String getImageUrl() { return imageUrl; }
        public boolean isLoginAwardFinish() { return loginAwardFinish; }
    }
}
