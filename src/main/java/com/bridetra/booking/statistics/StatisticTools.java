package com.bridetra.booking.statistics;

import android.content.Context;

/** 统一的埋点入口：所有页面通过同一个 DKStatistics（应用 Context 上的 DKOwnerStatistics）上报 */
public class StatisticTools {
    private static DKStatistics sInstance;
    private static Context sAppContext;

    /**
     * synchronized so two threads cannot build two instances at once.
     */
    public static synchronized DKStatistics getInstance(Context context) {
        // A null context keeps the current instance; on the very first call it builds one with a
        // null context.
        Context app = context == null ? null : context.getApplicationContext();
        // A new application (e.g. a new process) gets a new instance; otherwise the one is reused.
        if (sInstance == null || (app != null && app != sAppContext)) {
            sAppContext = app;
            sInstance = new DKOwnerStatistics(app);
        }
        return sInstance;
    }
}
