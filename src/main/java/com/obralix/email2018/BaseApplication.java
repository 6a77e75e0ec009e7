package com.obralix.email2018;

import android.app.Application;

import com.obralix.email2018.utils.AppSettings;

import dagger.hilt.internal.GeneratedComponentManager;
import unnamed.AppComponent;

/** The app's one Application: both generations of screens reach it, and Hilt's entry points find the app component through it. */
public class BaseApplication extends Application implements GeneratedComponentManager<Object> {
    private static BaseApplication instance;
    private final AppComponent component = new AppComponent(this);

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppSettings.init(this);
    }

    @Override
    public Object generatedComponent() {
        return component;
    }
}
