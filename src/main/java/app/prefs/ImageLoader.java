/*
 * Loads an image URL into an ImageView with Glide, showing the same default drawable both while
 * loading and when loading fails.
 */
package app.prefs;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.youmi.overseas.android.R;

public class ImageLoader {
    public static void loadImage(Context context, String url, ImageView target) {
        Glide.with(context)
                .load(url)
                .placeholder(R.mipmap.ic_loading_default)
                .error(R.mipmap.ic_loading_default)
                .into(target);
    }
}
