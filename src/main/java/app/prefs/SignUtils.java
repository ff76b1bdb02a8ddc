/*
 * Adds the common request fields to a query map and signs it. The entries are sorted by key,
 * joined as key=value&, ended with the stored sign key and hashed with MD5 into an uppercase hex
 * string placed under sign.
 */
package app.prefs;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.youmi.overseas.android.mvp.model.Constants;

public class SignUtils {
    /**
     * Modifies and returns the given map, or a new map when given null. A fresh timestamp and
     * nonce on each call make the signature differ between calls with otherwise equal parameters.
     */
    public static HashMap<String, String> signParams(HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("app_id", PrefsHolder.getInstance().preferences.getString("youmi_app_id", ""));
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("nonce", UUID.randomUUID().toString());
        params.put("sign_type", "MD5");
        params.put("token", PrefsHolder.getInstance().preferences.getString("youmi_token", ""));
        params.put("locale", Locale.getDefault().getLanguage());
        params.put("version", String.valueOf(Constants.SDK_VERSION_NUM));
        String sign;
        try {
            ArrayList<Map.Entry<String, String>> arrayList = new ArrayList<>(params.entrySet());
            // Sorting gives a fixed order the server can rebuild. Entries with an empty key or an
            // empty encoded value are left out, so {b=2, a=1, c=} becomes a=1&b=2& followed by
            // key= and the sign key.
            Collections.sort(arrayList, new EntryKeyComparator());
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<Map.Entry<String, String>> iterator = arrayList.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    Map.Entry<String, String> item = iterator.next();
                    if (!TextUtils.isEmpty(item.getKey())) {
                        String key = item.getKey();
                        // Values are URL-encoded as UTF-8 before hashing; a null value makes
                        // encode throw, which leaves sign null.
                        String value = URLEncoder.encode(item.getValue(), "UTF-8");
                        if (!TextUtils.isEmpty(value)) {
                            stringBuilder.append(key);
                            stringBuilder.append("=");
                            stringBuilder.append(value);
                            stringBuilder.append("&");
                        }
                    }
                } else {
                    stringBuilder.append("key=");
                    stringBuilder.append(PrefsHolder.getInstance().preferences.getString("youmi_sign_key", ""));
                    sign = md5(stringBuilder.toString());
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception leaves sign null, and the map still receives a sign entry holding that
            // null.
            sign = null;
        }
        params.put("sign", sign);
        return params;
    }

    public static String md5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(string.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : messageDigest.digest()) {
                // Masking with 0xFF turns the signed byte into 0 to 255, and the loop pads each
                // byte to two hex digits, so byte 0x0A becomes 0a before the final uppercasing.
                String hexString = Integer.toHexString(b & 0xFF);
                while (hexString.length() < 2) {
                    hexString = "0" + hexString;
                }
                stringBuilder.append(hexString);
            }
            return stringBuilder.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
