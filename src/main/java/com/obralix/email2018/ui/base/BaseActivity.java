/*
 * Shared parent of the app's activities. Its static fields hold one passcode session for the whole
 * process: sessionTime records the last refresh and sessionUnlocked records whether the passcode
 * was entered. Subclasses decide when to call refreshSession and setSessionUnlocked. It also
 * offers fragment transactions, activity launching, toolbar setup, toasts and an ad check.
 */
package com.obralix.email2018.ui.base;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.helper.PreferenceUtils;
import com.obralix.email2018.utils.AppSettings;
import com.obralix.email2018.utils.NetworkUtils;
import com.obralix.email2018.utils.ToastUtils;

/**
 * The base of the app's screens: fragment and navigation helpers, and the passcode session. The
 * session lasts while the app's screens keep starting within SESSION_TIMEOUT of each other; it is
 * unlocked once the passcode is entered, and stays so while the app moves between its own screens
 * (KEY_APP_IS_UNLOCKED is true).
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long SESSION_TIMEOUT = 5 * 60 * 1000L;
    /**
     * A value of 0 means the session was never refreshed or was just locked, and isSessionActive
     * treats that as active.
     */
    private static long sessionTime;
    private static boolean sessionUnlocked;

    protected boolean isStopped;
    protected AlertDialog currentDialog;

    @Override
    protected void onStop() {
        isStopped = true;
        super.onStop();
    }

    public void addFragment(int containerId, Fragment fragment) {
        // commit throws IllegalStateException if it runs after the activity has saved its state.
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    public void replaceFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    /** False once the app has been away longer than SESSION_TIMEOUT. */
    protected boolean isSessionActive() {
        // For example, refreshed at 1000 ms and checked at 300999 ms gives 299999 < 300000, so the
        // session is active; at 301000 ms it is not.
        return sessionTime == 0 || System.currentTimeMillis() - sessionTime < SESSION_TIMEOUT;
    }

    protected boolean isAppUnlocked() {
        // Both the static flag and the stored KEY_APP_IS_UNLOCKED preference must be true. The
        // static flag starts false in each new process, so a fresh process is always locked.
        return sessionUnlocked && (Boolean) PreferenceUtils.get(this, "KEY_APP_IS_UNLOCKED", false);
    }

    protected void refreshSession() {
        sessionTime = System.currentTimeMillis();
    }

    /** Locking also ends the session, so the next start begins a new one. */
    protected void setSessionUnlocked(boolean unlocked) {
        sessionUnlocked = unlocked;
        if (!unlocked) {
            sessionTime = 0;
        }
    }

    public void openActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    public void openActivityForResult(Class<?> activity, int requestCode) {
        startActivityForResult(new Intent(this, activity), requestCode);
    }

    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /** Ads are for users who are not Pro, when online. */
    protected boolean canShowAds() {
        // Both conditions are checked on every call, so a change in Pro status or in the network
        // shows up at once.
        return !AppSettings.isProUser() && NetworkUtils.isNetworkAvailable(this);
    }

    public void showMessage(String message) {
        ToastUtils.show(message);
    }
}
