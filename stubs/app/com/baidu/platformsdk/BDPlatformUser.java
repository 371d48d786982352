// Stand-in for the platform sign-in SDK's signed-in user (com.baidu.platformsdk, not served here).
package com.baidu.platformsdk;

public class BDPlatformUser {
    private final String uid;
    private final boolean guest;

    BDPlatformUser(String uid, boolean guest) {
        this.uid = uid;
        this.guest = guest;
    }

    public String getUid() {
        return uid;
    }

    public boolean isGuest() {
        return guest;
    }
}
