/*
 * Lets the user pick a gallery image or take a camera photo, copies the result into the app's
 * cache directory and hands the caller a file Uri. A caller starts selectPicture or takePicture,
 * then forwards its own onActivityResult here. The request code decides between copying content
 * and saving the camera bitmap, and the listener then gets onPhotoResult or onPhotoCancel.
 */
package cn.talreren.shop.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选取图片：相册选图（或拍照）后把图片存进应用缓存，以文件 Uri 回调。
 * Results come back with request code 2 (camera) or 3 (album).
 */
public class PhotoUtils {
    public static final int INTENT_TAKE = 2;
    public static final int INTENT_SELECT = 3;

    /**
     * Gets one callback for each forwarded result whose request code is 2 or 3.
     */
    private final OnPhotoResultListener listener;

    /**
     * type is the caller's own tag; picking works the same for every value.
     */
    public PhotoUtils(OnPhotoResultListener listener, int type) {
        this.listener = listener;
    }

    public void selectPicture(Activity activity) {
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            // The ACTION_PICK gallery chooser is tried first; if no app handles it, the generic
            // GET_CONTENT chooser is started under the same request code.
            activity.startActivityForResult(pick, INTENT_SELECT);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(getContentIntent(), INTENT_SELECT);
        }
    }

    public void selectPicture(Fragment fragment) {
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            fragment.startActivityForResult(pick, INTENT_SELECT);
        } catch (ActivityNotFoundException e) {
            fragment.startActivityForResult(getContentIntent(), INTENT_SELECT);
        }
    }

    /**
     * Starts the device's camera app; the small picture it returns is used.
     */
    public void takePicture(Fragment fragment) {
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), INTENT_TAKE);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes belong to the caller and return without any callback.
        if (requestCode != INTENT_SELECT && requestCode != INTENT_TAKE) {
            return;
        }
        Uri uri = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == INTENT_SELECT && data.getData() != null) {
                // The chosen content is copied into the cache; a copy that fails gives null, which
                // ends in onPhotoCancel.
                uri = copyToCache(activity, data.getData());
            } else if (requestCode == INTENT_TAKE && data.getExtras() != null
                    && data.getExtras().get("data") instanceof Bitmap) {
                // The camera's "data" extra is a bitmap, which is re-encoded here as a JPEG file.
                uri = saveToCache(activity, (Bitmap) data.getExtras().get("data"));
            }
        }
        // A cancelled result, missing data or a failed copy or save all reach onPhotoCancel.
        if (uri == null) {
            listener.onPhotoCancel();
        } else {
            listener.onPhotoResult(uri);
        }
    }

    private static Intent getContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    private static File newCacheFile(Context context) {
        // The file name carries the current time in milliseconds and is placed in getCacheDir().
        return new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
    }

    private static Uri copyToCache(Context context, Uri source) {
        File file = newCacheFile(context);
        try (InputStream in = context.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(file)) {
            // The provider gave no stream, so the pick is reported as a cancel.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return Uri.fromFile(file);
        } catch (IOException | SecurityException e) {
            MLog.e("PhotoUtils", "copy picture failed: " + e);
            return null;
        }
    }

    private static Uri saveToCache(Context context, Bitmap bitmap) {
        File file = newCacheFile(context);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            MLog.e("PhotoUtils", "save picture failed: " + e);
            return null;
        }
    }

    /**
     * Implemented by the screen that started the pick; the callbacks run on whichever thread calls
     * onActivityResult.
     */
    public interface OnPhotoResultListener {
        void onPhotoResult(Uri uri);

        void onPhotoCancel();
    }
}
