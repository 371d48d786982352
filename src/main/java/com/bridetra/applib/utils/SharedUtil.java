package com.bridetra.applib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's key-value store: a missing string reads "", a missing boolean false. */
public class SharedUtil {
    private static SharedUtil sInstance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private SharedUtil(Context appContext) {
        this.appContext = appContext;
        this.prefs = appContext.getSharedPreferences("dk_shared", Context.MODE_PRIVATE);
    }

    public static synchronized SharedUtil getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.appContext != app) {
            sInstance = new SharedUtil(app);
        }
        return sInstance;
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
