/*
 * Response wrapper listing sign-in days. Each entry has an id, date text, reward icon, reward
 * content and reward name, two int flags and a comment.
 */
package com.bridetra.booking.netresult;

import com.bridetra.dknet.bean.BaseResult;

import java.io.Serializable;
import java.util.List;

/** 签到列表 */
public class SigninResult extends BaseResult {
    private List<SigninBean> result;

    public List<SigninBean> getResult() { return result; }

    public static class SigninBean implements Serializable {
        private int id;
        /**
         * The date is kept as plain text, and nothing here parses it.
         */
        private String signDate;
        private String rewardIcon;
        private String rewardContent;
        private String rewardName;
        /**
         * Only the value 1 is described for either flag. An int that is never set reads as 0.
         */
        private int userSignFlag; // 1 已领取
        private int signFlag;     // 1 今天，可以签到
        private String comment;

        public int getId() { return id; }
        public String getSignDate() { return signDate; }
        public String getRewardIcon() { return rewardIcon; }
        public String getRewardContent() { return rewardContent; }
        public String getRewardName() { return rewardName; }
        public int getUserSignFlag() { return userSignFlag; }
        public int getSignFlag() { return signFlag; }
        public String getComment() { return comment; }
    }
}
