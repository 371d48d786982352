package com.bridetra.applib;

import android.app.Application;

public class DemoApplication extends Application {
    public static final String KEY_OAID = "oaid";
    private static DemoApplication sInstance;

    public static DemoApplication getAppInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
