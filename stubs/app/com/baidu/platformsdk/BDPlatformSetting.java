// Stand-in for the platform sign-in SDK's init settings (com.baidu.platformsdk, not served here).
package com.baidu.platformsdk;

public class BDPlatformSetting {
    public enum Domain { DOMAIN_ONLINE, DOMAIN_DEBUG }

    int appId;
    Domain domain = Domain.DOMAIN_ONLINE;
    int orientation;

    public void setAppID(int appId) {
        this.appId = appId;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
