/*
 * Loads the image for setImageURI through Glide, bound to this view, instead of decoding it on the
 * calling thread.
 */
package cn.talreren.shop.window.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 异步加载的图片：setImageURI 在后台解码（Glide），大图不阻塞界面。
 */
public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        // A null uri clears any Glide request for this view and empties the drawable, so a late
        // load cannot show an old picture.
        if (uri == null) {
            Glide.with(this).clear(this);
            setImageDrawable(null);
            return;
        }
        Glide.with(this).load(uri).into(this);
    }
}
