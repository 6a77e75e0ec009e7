package com.obralix.email2018;

import android.app.Application;

import com.obralix.email2018.utils.AppSettings;

/** The app's one Application. */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppSettings.init(this);
    }
}
