/*
 * Response wrapper whose result is a list of rewards. Each reward has a name, a package code and a
 * receive date, all as text. The list stays null unless it is filled.
 */
package com.bridetra.booking.netresult;

import com.bridetra.dknet.bean.BaseResult;

import java.io.Serializable;
import java.util.List;

/** 用户预约/签到奖励列表 */
public class AwardResult extends BaseResult {
    private List<ResultBean> result;

    public List<ResultBean> getResult() { return result; }

    public static class ResultBean implements Serializable {
        private String rewardName;
        private String packageCode;
        private String receiveDate;

        public String getRewardName() { return rewardName; }
        public String getPackageCode() { return packageCode; }
        public String getReceiveDate() { return receiveDate; }
    }
}
