/*
 * A singleton that asks a config server for a domain's mail settings. Each call reads the server
 * URL from Paper storage, falling back to a string resource. It then builds a fresh Retrofit
 * client with a Gson converter and sends the request asynchronously. Replies are posted to the
 * main looper. A non-2xx answer or a missing body becomes onFailure with the domain and HTTP code,
 * and a transport error becomes onFailure with the exception's text.
 */
package com.obralix.email2018.data.remote;

import android.os.Handler;
import android.os.Looper;

import com.obralix.email2018.BaseApplication;
import com.obralix.email2018.data.model.ServerConfig;
import com.obralix.email2018.data.remote.callback.ResultCallback;
import com.obralix.mail.email.emailclient.R;

import io.paperdb.Paper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Looks up a mail domain's IMAP and SMTP settings on the config server: GET config?domain=...
 * answers a ServerConfig as JSON. The server's address is the setting KEY_CONFIG_SERVER_URL, by
 * default the string config_server_url.
 */
public class ConfigRepository {
    private static final ConfigRepository instance = new ConfigRepository();

    interface ConfigService {
        @GET("config")
        Call<ServerConfig> getConfig(@Query("domain") String domain);
    }

    public static ConfigRepository getInstance() {
        return instance;
    }

    public void getServerConfig(String domain, ResultCallback<ServerConfig> callback) {
        // The URL is read on every call, so a changed setting takes effect on the next lookup
        // without a restart.
        String url = Paper.book().read("KEY_CONFIG_SERVER_URL", BaseApplication.getInstance().getString(R.string.config_server_url));
        // The callback executor posts to the main looper, which is why callers receive results on
        // the UI thread and may touch views directly.
        new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build()
                .create(ConfigService.class).getConfig(domain).enqueue(new Callback<ServerConfig>() {
                    @Override
                    public void onResponse(Call<ServerConfig> call, Response<ServerConfig> response) {
                        // A successful status with an empty body also counts as a failure. For
                        // example, a 404 for example.com yields "No settings for example.com
                        // (404)".
                        if (response.isSuccessful() && response.body() != null) {
                            callback.onSuccess(response.body());
                        } else {
                            callback.onFailure("No settings for " + domain + " (" + response.code() + ")");
                        }
                    }

                    @Override
                    public void onFailure(Call<ServerConfig> call, Throwable t) {
                        callback.onFailure(t.toString());
                    }
                });
    }
}
