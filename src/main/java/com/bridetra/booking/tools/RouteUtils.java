/*
 * Starts each of the app's screens from one static method, packing that screen's input into Intent
 * extras under the EXTRA_ keys. The receiving screen must read the same keys, so a renamed key
 * breaks the hand-off without a compile error. Every method except joinQQGroup calls startActivity
 * on the given context directly, so they expect a context that can start an activity.
 */
package com.bridetra.booking.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.bridetra.booking.ActiveActivity;
import com.bridetra.booking.GetGiftSuccActivity;
import com.bridetra.booking.H5NewsActivity;
import com.bridetra.booking.MyAwardActivity;
import com.bridetra.booking.netresult.ActiveResult;
import com.bridetra.booking.preview.GalleryActivity;
import com.bridetra.booking.preview.ThumbViewInfo;

import java.util.ArrayList;

/**
 * 页面跳转
 */
public class RouteUtils {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_IMAGES = "imagePaths";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_ACTIVE = "activeResult";
    public static final String EXTRA_DESC = "desc";
    public static final String EXTRA_CODE = "code";

    /**
     * ArrayList and ThumbViewInfo are both Serializable, so the list goes in as one Serializable
     * extra; index is the position to show first.
     */
    public static void startGalleryActivity(Context context, ArrayList<ThumbViewInfo> list, int index) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(EXTRA_IMAGES, list);
        intent.putExtra(EXTRA_POSITION, index);
        context.startActivity(intent);
    }

    /**
     * 调起手Q加群
     */
    public static void joinQQGroup(Context context, String key) {
        Intent intent = new Intent();
        // The key is appended unencoded after the fixed, already encoded prefix, so it ends up at
        // the very end of the URI's inner query.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // The flag lets a non-Activity context such as the application start the external app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    public static void goToH5NewsView(Context context, String url, int mode) {
        Intent intent = new Intent(context, H5NewsActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_MODE, mode);
        context.startActivity(intent);
    }

    public static void gotoActiveActivity(Activity activity, ActiveResult result) {
        Intent intent = new Intent(activity, ActiveActivity.class);
        // The whole ActiveResult travels as a Serializable extra; AwardFlowTest reads it back with
        // getSerializableExtra.
        intent.putExtra(EXTRA_ACTIVE, result);
        activity.startActivity(intent);
    }

    public static void gotoMyAwardActivity(Context context) {
        context.startActivity(new Intent(context, MyAwardActivity.class));
    }

    public static void gotoGetGiftSuccActivity(Activity activity, String desc, String code) {
        Intent intent = new Intent(activity, GetGiftSuccActivity.class);
        // The gift screen shows desc and code, which it reads back under EXTRA_DESC and
        // EXTRA_CODE.
        intent.putExtra(EXTRA_DESC, desc);
        intent.putExtra(EXTRA_CODE, code);
        activity.startActivity(intent);
    }
}
