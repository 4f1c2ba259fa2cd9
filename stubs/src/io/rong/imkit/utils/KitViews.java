// Stand-in for the RongCloud IM SDK (not served by any registry): small view helpers of the kit's screens, which are built in code.
package io.rong.imkit.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class KitViews {
    private KitViews() {
    }

    public static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The app's rc_default_portrait when it has one, else a grey square. */
    public static Drawable defaultPortrait(Context context) {
        int id = context.getResources().getIdentifier("rc_default_portrait", "drawable", context.getPackageName());
        return id != 0 ? context.getDrawable(id) : new ColorDrawable(Color.LTGRAY);
    }

    public static void showImage(ImageView view, Uri uri) {
        Drawable placeholder = defaultPortrait(view.getContext());
        if (uri == null) {
            view.setImageDrawable(placeholder);
        } else {
            Glide.with(view).load(uri).placeholder(placeholder).into(view);
        }
    }
}
