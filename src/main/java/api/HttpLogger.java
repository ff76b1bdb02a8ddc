/*
 * Forwards each line from the OkHttp logging interceptor to Android's info log under one fixed
 * tag.
 */
package api;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        Log.i("sampleOffersWall", message);
    }
}
