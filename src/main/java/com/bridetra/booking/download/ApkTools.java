/*
 * Reads facts about a downloaded package file before it is installed, and reports them.
 * beforeInstall asks the package manager for the archive's package name and reads the channel text
 * stored inside the archive through getChannelFromZip. It then sends both values to the statistics
 * tool as an install start and saves the package name in shared preferences. Read failures on the
 * archive are caught, and they turn into an empty package name or a null channel.
 */
package com.bridetra.booking.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.bridetra.applib.utils.SharedUtil;
import com.bridetra.booking.config.Constants;
import com.bridetra.booking.statistics.StaticApkInfo;
import com.bridetra.booking.statistics.StatisticTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkTools {
    /** The zip entry a package carries its channel in (UTF-8 text). */
    public static final String CHANNEL_ENTRY = "META-INF/dkchannel";

    /** Reports the install start with the package's info and keeps its package name. */
    public static void beforeInstall(Context app, String path) {
        PackageInfo packageInfo = null;
        try {
            // getPackageArchiveInfo returns null for a file it cannot parse. A runtime failure is
            // also caught here, so packageInfo stays null in both cases.
            packageInfo = app.getPackageManager().getPackageArchiveInfo(path, 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // An unparsable archive, or one with no package name, gives an empty string. The
        // statistics still receive that empty name.
        String pkgName = packageInfo != null && packageInfo.packageName != null ? packageInfo.packageName : "";
        String channel = getChannelFromZip(new File(path));
        StaticApkInfo info = new StaticApkInfo();
        info.setInstallType(StaticApkInfo.INSTALLTYPE_EMPTY);
        info.setPkgName(pkgName);
        // A missing channel entry is reported as an empty string rather than null.
        info.setChannel(channel == null ? "" : channel);
        StatisticTools.getInstance(app).statistic_install_start(info.toString());
        // Only a non-empty name overwrites the saved last-installed name, so a failed parse keeps
        // the previous value.
        if (!TextUtils.isEmpty(pkgName)) {
            SharedUtil.getInstance(app).saveString(Constants.KEY_LASTEST_INSTALLED_PKGNAME, pkgName);
        }
    }

    /** The channel in the zip entry META-INF/dkchannel (trimmed), or null when absent or unreadable. */
    public static String getChannelFromZip(File file) {
        // A null file, a missing path or a directory returns null before ZipFile is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry(CHANNEL_ENTRY);
            if (entry == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                // The loop stops at -1 at the end of the stream. With a non-empty buffer, read
                // blocks until it has at least one byte, so a return of 0 does not occur before
                // the end.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                // Trimming drops surrounding whitespace and newlines: an entry holding "abc\n"
                // yields "abc". A blank entry yields an empty string, not null.
                return new String(out.toByteArray(), "UTF-8").trim();
            }
        } catch (IOException e) {
            // Any read error, including a file that is not a zip (ZipException is an IOException),
            // yields null, just as a missing entry does.
            return null;
        }
    }
}
