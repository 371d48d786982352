package com.bridetra.booking.tools;

import android.content.Context;
import android.text.TextUtils;

import com.bridetra.applib.utils.SharedUtil;
import com.bridetra.booking.config.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DKUtils {
    /**
     * The last-modified time of the game's data path saved from the download info (a relative path
     * is taken under Constants.SDCARD_FOLDER), "" when there is none.
     */
    public static String getGameCacheTimes(Context context) {
        String path = SharedUtil.getInstance(context).getString(Constants.KEY_3RDCACHE_NAME);
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // An absolute path is used as saved; a relative one such as game/data becomes
        // SDCARD_FOLDER/game/data.
        File file = path.startsWith("/") ? new File(path) : new File(Constants.SDCARD_FOLDER, path);
        if (!file.exists()) {
            return "";
        }
        // A new formatter per call, as SimpleDateFormat is not thread-safe; the time is in the
        // device's default zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
    }
}
