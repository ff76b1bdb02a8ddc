package api;

import android.content.pm.ApplicationInfo;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import net.youmi.overseas.android.YoumiOffersWallSdk;

public class ApiClient {
    public static volatile WallApi service = null;

    /**
     * Every path in WallApi is resolved against this base, unless the system property
     * youmi.api.host names another one.
     */
    private static final String HOST = "https://api.offers.example";
    /**
     * Used in seconds for each of the connect, read and write phases, so one slow call can wait 60
     * s per phase.
     */
    private static final int TIME_OUT = 60;

    private static Retrofit createRetrofit() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(System.getProperty("youmi.api.host", HOST))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        // BODY logs the full URL, headers and body of every request and response through
        // HttpLogger, tokens and keys included, so only a debuggable host app logs them.
        boolean debuggable = (YoumiOffersWallSdk.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        httpLoggingInterceptor.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS);
        return retrofitBuilder.client(okBuilder.build()).build();
    }

    /**
     * Builds the Retrofit client once on first use and returns the same proxy afterwards. The lock
     * is on WallApi.class.
     */
    public static WallApi getService() {
        if (service == null) {
            synchronized (WallApi.class) {
                if (service == null) {
                    service = createRetrofit().create(WallApi.class);
                }
            }
        }
        return service;
    }
}
