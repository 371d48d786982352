/*
 * Response wrapper for the game download info. The nested bean holds a status, the download URL, a
 * background image, a data path, the package name, a version code and a text for the not-open
 * case.
 */
package com.bridetra.booking.netresult;

import com.bridetra.dknet.bean.BaseResult;

import java.io.Serializable;

/** TCps 下载信息，status 为 1 时弹出游戏包对话框 */
public class TCpsDownloadBean extends BaseResult {
    private ResultBean result;

    public ResultBean getResult() { return result; }

    public static class ResultBean implements Serializable {
        private int status;
        private String gameDownloadUrl;
        private String backgroundUrl;
        private String dataPath;
        /**
         * HomePresenter compares the installed version of this package with gameVersionCode to
         * choose between opening and updating the game.
         */
        private String gamePackageName;
        private int gameVersionCode;
        private String notOpenDesc;

        public int getStatus() { return status; }
        public String getGameDownloadUrl() { return gameDownloadUrl; }
        public String getBackgroundUrl() { return backgroundUrl; }
        public String getDataPath() { return dataPath; }
        public String getGamePackageName() { return gamePackageName; }
        public int getGameVersionCode() { return gameVersionCode; }
        public String getNotOpenDesc() { return notOpenDesc; }
    }
}
