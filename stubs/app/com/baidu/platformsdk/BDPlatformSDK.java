// Stand-in for the platform sign-in SDK's entry point (com.baidu.platformsdk, not served here): a local
// account service. init must come before login; login answers on the main thread, by default code 0 as a full
// member with a uid and token it makes and keeps. Only a test's setNextLoginResult makes the next login answer
// otherwise (guest, -1001 failed, -1002 cancelled).
package com.baidu.platformsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class BDPlatformSDK {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILED = -1001;
    public static final int CODE_CANCEL = -1002;
    private static final BDPlatformSDK INSTANCE = new BDPlatformSDK();

    private final SecureRandom random = new SecureRandom();
    private BDPlatformSetting setting;
    private BDPlatformUser user;
    private String token;
    private int nextCode = CODE_SUCCESS;
    private boolean nextGuest;

    public static BDPlatformSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, BDPlatformSetting setting) {
        this.setting = setting;
    }

    /** Test hook: the next login answers code (and, for 0, as a guest if guest); later logins answer normally. */
    public synchronized void setNextLoginResult(int code, boolean guest) {
        nextCode = code;
        nextGuest = guest;
    }

    public synchronized void login(Context context, ICallback<Void> callback) {
        int code = setting == null ? CODE_FAILED : nextCode;
        boolean guest = nextGuest;
        nextCode = CODE_SUCCESS;
        nextGuest = false;
        if (code == CODE_SUCCESS) {
            user = new BDPlatformUser(String.valueOf(100000000 + random.nextInt(900000000)), guest);
            token = String.format("%032x", new BigInteger(128, random));
        }
        answer(callback, code, code == CODE_SUCCESS ? "success" : code == CODE_CANCEL ? "cancel" : "failed");
    }

    /** Makes the signed-in guest a full member (same uid); answers -1001 when no guest is signed in. */
    public synchronized void guestToFullMember(Context context, ICallback<Void> callback, int type) {
        if (user != null && user.isGuest()) {
            user = new BDPlatformUser(user.getUid(), false);
            answer(callback, CODE_SUCCESS, "success");
        } else {
            answer(callback, CODE_FAILED, "no guest signed in");
        }
    }

    public synchronized BDPlatformUser getLoginUserInternal(Context context) {
        return user;
    }

    public synchronized String getLoginUid(Context context) {
        return user == null ? null : user.getUid();
    }

    public synchronized String getLoginAccessToken(Context context) {
        return user == null ? null : token;
    }

    /** Device id: MD5 hex of ANDROID_ID. */
    public String getCuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((androidId == null ? "" : androidId).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(final ICallback<Void> callback, final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(code, msg, null);
            }
        });
    }
}
