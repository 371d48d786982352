/*
 * Response wrapper whose whole result is a single string.
 */
package com.bridetra.booking.netresult;

import com.bridetra.dknet.bean.BaseResult;

/** 签到领取结果，result 为礼包码 */
public class SigninSuccResult extends BaseResult {
    private String result;

    public String getResult() { return result; }
}
