package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.service.AdIdProvider;
import net.youmi.overseas.android.R;
import net.youmi.overseas.android.ui.activity.YoumiOffersWallActivity;
import server.AdIdServiceStub;
import server.OffersServerStub;

/**
 * Runs the example host under Robolectric against the stand-ins: starts the offers server stand-in,
 * registers the ad-id service stand-in, clicks the host's button, lets the SDK talk to the server,
 * then prints the offers wall's title and rows and saves a PNG of the screen as
 * target/offers-wall.png. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleRun.DeviceWithStandIns.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    static OffersServerStub server;

    /**
     * The device side, set up before the host app starts: the server stand-in and its address, the
     * ad-id service stand-in, and the android id a device has. Then the host app's own onCreate.
     */
    public static class DeviceWithStandIns extends ExampleHostApp {
        @Override
        public void onCreate() {
            try {
                server = OffersServerStub.fromDataFile();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("youmi.api.host", server.url());
            Intent adIdService = new Intent(AdIdProvider.SERVICE_ACTION).setPackage(AdIdProvider.SERVICE_PACKAGE);
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(adIdService,
                    new ComponentName(AdIdProvider.SERVICE_PACKAGE, "AdIdService"), new AdIdServiceStub("example-ad-id"));
            Settings.System.putString(getContentResolver(), Settings.System.ANDROID_ID, "example-device");
            super.onCreate();
        }
    }

    @Test
    public void openTheOffersWall() throws Exception {
        try {
            ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
            host.openButton.performClick();
            Intent started = shadowOf(host).getNextStartedActivity();
            YoumiOffersWallActivity wall = Robolectric.buildActivity(YoumiOffersWallActivity.class, started).setup().get();
            long deadline = System.currentTimeMillis() + 15_000;
            while ((wall.adsListFragment == null || wall.adsListFragment.tasks.isEmpty())
                    && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            // The new-user guide would cover the list in the picture.
            if (android.app.Dialog.class.isInstance(org.robolectric.shadows.ShadowDialog.getLatestDialog())) {
                org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
            }
            View screen = wall.getWindow().getDecorView();
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);

            System.out.println("Title: " + wall.titleView.getText());
            for (int i = 0; i < wall.adsListFragment.taskList.getChildCount(); i++) {
                View row = wall.adsListFragment.taskList.getChildAt(i);
                System.out.println("Offer: " + text(row, R.id.tv_offer_name) + " | " + text(row, R.id.tv_offer_content)
                        + " | " + text(row, R.id.tv_offer_coin));
            }

            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/offers-wall.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved as " + png.getPath());
        } finally {
            server.stop();
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
