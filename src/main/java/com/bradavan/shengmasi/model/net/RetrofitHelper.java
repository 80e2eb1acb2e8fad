package com.bradavan.shengmasi.model.net;

import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.app.App;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the UserApis client once. UserApis.HOST is empty, so the base URL comes from the api_host string resource.
 */
public class RetrofitHelper {
    private static UserApis userApi;

    public static UserApis getUserApi() {
        if (userApi == null) {
            userApi = new Retrofit.Builder()
                    .baseUrl(App.getInstance().getString(R.string.api_host))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(UserApis.class);
        }
        return userApi;
    }
}
