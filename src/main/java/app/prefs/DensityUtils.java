package app.prefs;

import android.content.Context;

public class DensityUtils {
    /**
     * Rounds to the nearest pixel, e.g. 14 dp at density 3 gives 42 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
