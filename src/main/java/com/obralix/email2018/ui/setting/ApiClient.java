/*
 * Builds a new Retrofit on every call from the stored server address, so a changed
 * KEY_APP_SERVER_URL takes effect on the next call.
 */
package com.obralix.email2018.ui.setting;

import android.os.Handler;
import android.os.Looper;

import com.obralix.email2018.BaseApplication;
import com.obralix.mail.email.emailclient.R;

import io.paperdb.Paper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The client of the developer's app-info server ("more apps"). Its address is the setting
 * KEY_APP_SERVER_URL, by default the string app_server_url.
 */
public class ApiClient {
    public static Retrofit getClient() {
        String url = Paper.book().read("KEY_APP_SERVER_URL", BaseApplication.getInstance().getString(R.string.app_server_url));
        // The address must end with "/" or Retrofit's baseUrl throws; callbacks of enqueued calls
        // are posted to the main thread.
        return new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
    }
}
