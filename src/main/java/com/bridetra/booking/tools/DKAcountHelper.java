/*
 * Keeps the Baidu platform login state for the app by configuring the SDK, running its login flow
 * and caching the returned user id and access token in shared preferences. After a successful
 * login, the callback writes both values. The static getters read them back. isUserLogin treats a
 * stored id as proof of login. initAccount configures the SDK singleton that login and the
 * id/token getters use.
 */
package com.bridetra.booking.tools;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.bridetra.applib.utils.SharedUtil;

public class DKAcountHelper {
    private static final String SP_KEY_USERID="dkuser_userid";
    private static final String SP_KEY_ACCTOKEN="dkuser_accesstoken";
    /**
     * Only the stored user id is checked, not the token, so a null or empty id means logged out
     * and any non-empty id means logged in.
     */
    public static boolean isUserLogin(Context context) {

        String uid= getLoginUserId(context);
        if(TextUtils.isEmpty(uid))
            return false;
        return  true;
    }

    public static String getLoginUserId(Context context) {
        return  SharedUtil.getInstance(context).getString(SP_KEY_USERID);
    }
    public static String getLoginUserToken(Context context){
        return  SharedUtil.getInstance(context).getString(SP_KEY_ACCTOKEN);
    }

    /** 初始化百度登录组件
     */
    public static void initAccount(Context context){
        BDPlatformSetting setting = new BDPlatformSetting();
        // app id assigned by the Baidu platform
        setting.setAppID(0);
        setting.setDomain(BDPlatformSetting.Domain.DOMAIN_ONLINE);
        setting.setOrientation(0);
        // login and the uid/token lookups all go through this same SDK singleton, which this call
        // configures with the setting built above.
        BDPlatformSDK.getInstance().init(context, setting);
    }


    /**
     * 登录
     */
    public static void login(final Context context) {
        BDPlatformSDK.getInstance().login(context, new ICallback<Void>() {
            @Override
            public void onCallback(int i, String s, Void aVoid) {
                String message = "";
                // Result code 0 means success, while -1001 and -1002 only choose a message; any
                // other code leaves the message empty, so an empty toast is shown.
                switch (i){
                    case 0:
                        BDPlatformUser user = BDPlatformSDK.getInstance().getLoginUserInternal(context);
                        // A null user falls through to the else branch. A guest's id is not stored
                        // here, only after the upgrade callback below reports 0.
                        if(user!= null && user.isGuest()){
                            message = "游客登录成功"+ user.getUid();
                            // Once the guest becomes a full member, the member is saved.
                            BDPlatformSDK.getInstance().guestToFullMember(context, new ICallback<Void>() {
                                @Override
                                public void onCallback(int i, String s, Void aVoid) {
                                    // A non-zero upgrade result stores nothing, so isUserLogin
                                    // keeps returning false for this guest.
                                    if (i == 0) {
                                        SharedUtil.getInstance(context).saveString(SP_KEY_USERID, BDPlatformSDK.getInstance().getLoginUid(context));
                                        SharedUtil.getInstance(context).saveString(SP_KEY_ACCTOKEN, BDPlatformSDK.getInstance().getLoginAccessToken(context));
                                    }
                                }
                            }, 1);
                        }else{
                            String uid = BDPlatformSDK.getInstance().getLoginUid(context);
                            String accessToken = BDPlatformSDK.getInstance().getLoginAccessToken(context);
                            // Both values are saved so later isUserLogin and getLoginUserToken
                            // calls can read them without asking the SDK.
                            SharedUtil.getInstance(context).saveString(SP_KEY_USERID, uid);
                            SharedUtil.getInstance(context).saveString(SP_KEY_ACCTOKEN, accessToken);
                            message = "登录成功";
                        }

                        break;

                    case -1001:
                        message = "登录失败";
                        break;

                    case -1002:
                        message = "取消登录";
                        break;
                }

                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }


}
