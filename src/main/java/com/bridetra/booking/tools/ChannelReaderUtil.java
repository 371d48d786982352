package com.bridetra.booking.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bridetra.booking.download.ApkTools;

import java.io.File;

public class ChannelReaderUtil {

    /** The channel written in this app's own package file, or null when there is none. */
    public static String getChannel(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || info.sourceDir == null) {
            return null;
        }
        // sourceDir is the installed package file, which ApkTools reads as a zip archive.
        return ApkTools.getChannelFromZip(new File(info.sourceDir));
    }
}
