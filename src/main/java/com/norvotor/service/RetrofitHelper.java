package com.norvotor.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.norvotor.R;
import com.norvotor.service.entity.UserBean;
import com.norvotor.ui.util.SpUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one Retrofit client. The base URL is the string resource server_url; every request
 * carries the stored user's token as header "token", read again for each request so a login or
 * logout takes effect at once.
 */
public class RetrofitHelper {
    private static RetrofitHelper instance;

    private final Context mContext;
    private final Retrofit mRetrofit;

    /**
     * Kept per application context: a new Application (e.g. the next test) gets a new client.
     */
    public static synchronized RetrofitHelper getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.mContext != app) {
            instance = new RetrofitHelper(app);
        }
        return instance;
    }

    private RetrofitHelper(Context context) {
        mContext = context;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        String token = token();
                        if (!TextUtils.isEmpty(token)) {
                            request = request.newBuilder().header("token", token).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.server_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    private String token() {
        UserBean user = SpUtils.getUserinfo(mContext);
        if (user == null || user.getData() == null) return null;
        return user.getData().getToken();
    }

    public RetrofitService getServer() {
        return mRetrofit.create(RetrofitService.class);
    }
}
