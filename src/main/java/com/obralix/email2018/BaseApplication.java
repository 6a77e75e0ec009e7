/*
 * Keeps a static reference to the running Application and builds the app component once per
 * process, before onCreate runs. On start it initialises the settings and then schedules the
 * periodic and mail background work, and it gives WorkManager a default configuration when asked.
 */
package com.obralix.email2018;

import android.app.Application;

import androidx.work.Configuration;

import com.obralix.email2018.utils.AppSettings;

import dagger.hilt.internal.GeneratedComponentManager;
import unnamed.AppComponent;
import unnamed.CoreMailWork;
import unnamed.PeriodicWork;

/** The app's one Application: both generations of screens reach it, and Hilt's entry points find the app component through it. */
public class BaseApplication extends Application implements GeneratedComponentManager<Object>, Configuration.Provider {
    private static BaseApplication instance;
    private final AppComponent component = new AppComponent(this);

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before AppSettings.init and the scheduling, so anything they reach through
        // getInstance gets this object rather than null.
        instance = this;
        AppSettings.init(this);
        PeriodicWork.schedule(this);
        CoreMailWork.schedule(this);
    }

    @Override
    public Object generatedComponent() {
        return component;
    }

    /** WorkManager starts on first use with its defaults. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
