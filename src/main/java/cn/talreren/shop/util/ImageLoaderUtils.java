package cn.talreren.shop.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import cn.talreren.shop.R;

/**
 * 图片加载（Glide）。
 */
public class ImageLoaderUtils {

    /**
     * A user's portrait; an empty url or a failed load shows the default portrait.
     */
    public static void displayUserPortraitImage(String url, ImageView imageView) {
        display(url, imageView, R.drawable.rc_default_portrait);
    }

    public static void displayGroupPortraitImage(String url, ImageView imageView) {
        display(url, imageView, R.drawable.rc_default_portrait);
    }

    /**
     * A picture (not a portrait): nothing is shown while it loads.
     */
    public static void displayUserDescritpionImage(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(null);
            return;
        }
        Glide.with(imageView).load(url).into(imageView);
    }

    private static void display(String url, ImageView imageView, int defaultResId) {
        if (TextUtils.isEmpty(url)) {
            Glide.with(imageView).clear(imageView);
            imageView.setImageResource(defaultResId);
            return;
        }
        Glide.with(imageView).load(url).placeholder(defaultResId).error(defaultResId).into(imageView);
    }
}
