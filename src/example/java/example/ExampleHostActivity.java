package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import net.youmi.overseas.android.YoumiOffersWallSdk;

/**
 * Example host screen: one button that opens the offers wall for the host's user.
 */
public class ExampleHostActivity extends Activity {

    public static final String USER_ID = "example-user-1";

    public Button openButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openButton = new Button(this);
        openButton.setText("Open offers wall");
        openButton.setOnClickListener(view -> YoumiOffersWallSdk.startOffersWall(this, USER_ID));
        setContentView(openButton);
    }
}
