package example;

import android.app.Application;

import net.youmi.overseas.android.YoumiOffersWallSdk;

/**
 * Example host app: the part a host writes to embed the SDK, initialised once at start.
 */
public class ExampleHostApp extends Application {

    public static final String APP_ID = "example-app-id";

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            YoumiOffersWallSdk.init(this, APP_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
