/*
 * Response wrapper whose result holds the login reward's success text and package code. The nested
 * bean is Serializable, so it can be placed in a Bundle or Intent extra.
 */
package com.bridetra.booking.netresult;

import com.bridetra.dknet.bean.BaseResult;

import java.io.Serializable;

/** 领取登录奖励 */
public class ActiveForLoginResult extends BaseResult {
    private ResultBean result;

    public ResultBean getResult() { return result; }

    public static class ResultBean implements Serializable {
        private String successDesc;
        private String packageCode;

        public String getSuccessDesc() { return successDesc; }
        public String getPackageCode() { return packageCode; }
    }
}
