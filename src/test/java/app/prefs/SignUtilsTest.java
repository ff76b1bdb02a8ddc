/*
 * Checks SignUtils: md5 gives upper-case hex, and signParams adds the common fields to the
 * caller's own map and signs them.
 */
package app.prefs;

import static net.youmi.overseas.android.SdkTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SignUtilsTest {

    @Test
    public void md5IsUpperCaseHex() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", SignUtils.md5("abc"));
    }

    /** Sorted keys, form-encoded values, empty values left out, the sign key last, then MD5. */
    @Test
    public void signParamsSignsTheSortedEncodedQuery() throws Exception {
        // Only the reset that startServer performs is needed here; the server is stopped at once.
        startServer().stop();
        initSdk();
        PrefsHolder.getInstance().preferences.edit().putString("youmi_app_id", "A1").putString("youmi_token", "")
                .putString("youmi_sign_key", "K").apply();
        HashMap<String, String> params = new HashMap<>();
        params.put("zeta", "x y&z");
        params.put("Beta", "1");
        HashMap<String, String> signed = SignUtils.signParams(params);
        assertSame(params, signed);
        // locale, nonce and timestamp differ on each run, so they are read back from the map. The
        // space and & in zeta become + and %26.
        String expected = "Beta=1&app_id=A1&locale=" + signed.get("locale") + "&nonce=" + signed.get("nonce")
                + "&sign_type=MD5&timestamp=" + signed.get("timestamp") + "&version=7&zeta=x+y%26z&key=K";
        assertEquals(SignUtils.md5(expected), signed.get("sign"));
        assertEquals("", signed.get("token"));
    }
}
