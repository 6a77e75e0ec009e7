/*
 * Retrofit implements this interface; the relative path resolves against ApiClient's base address
 * and the name is URL-encoded.
 */
package com.obralix.email2018.ui.setting;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** GET apps/{package} answers the store link of the developer's apps for that app, as JSON. */
public interface AppService {
    @GET("apps/{packageName}")
    Call<AppInfo> getAppInfo(@Path("packageName") String packageName);
}
