// Stand-in for the RongCloud IM SDK (not served by any registry): an image message.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** The media url is where receivers load the image from; sending sets it from the local uri when unset. */
@MessageTag(value = "IM:Image", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {
    private Uri thumbUri;
    private Uri localUri;
    private Uri mediaUrl;
    private boolean full;

    private ImageMessage(Uri thumbUri, Uri localUri, boolean full) {
        this.thumbUri = thumbUri;
        this.localUri = localUri;
        this.full = full;
    }

    public static ImageMessage obtain(Uri localUri) {
        return new ImageMessage(localUri, localUri, false);
    }

    public static ImageMessage obtain(Uri thumbUri, Uri localUri, boolean isFull) {
        return new ImageMessage(thumbUri, localUri, isFull);
    }

    public ImageMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            thumbUri = parse(json.optString("thumbUri", null));
            localUri = parse(json.optString("localUri", null));
            mediaUrl = parse(json.optString("mediaUrl", null));
            full = json.optBoolean("full");
        } catch (JSONException e) {
            Log.e("ImageMessage", "bad data", e);
        }
    }

    private static Uri parse(String uri) {
        return uri == null ? null : Uri.parse(uri);
    }

    private static String text(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    /**
     * The JSON here holds the three uris as text plus the full flag, while the SDK's ImageMessage
     * sends the thumbnail itself as base64 text and the remote address under its own keys, so
     * bytes from one are not interchangeable with the other.
     */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("thumbUri", text(thumbUri));
            json.put("localUri", text(localUri));
            json.put("mediaUrl", text(mediaUrl));
            json.put("full", full);
        } catch (JSONException e) {
            Log.e("ImageMessage", "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getThumbUri() {
        return thumbUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, text(thumbUri));
        ParcelUtils.writeToParcel(dest, text(localUri));
        ParcelUtils.writeToParcel(dest, text(mediaUrl));
        ParcelUtils.writeToParcel(dest, full ? 1 : 0);
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel in) {
            Uri thumb = parse(ParcelUtils.readFromParcel(in));
            Uri local = parse(ParcelUtils.readFromParcel(in));
            Uri media = parse(ParcelUtils.readFromParcel(in));
            Integer full = ParcelUtils.readIntFromParcel(in);
            ImageMessage message = new ImageMessage(thumb, local, full != null && full == 1);
            message.mediaUrl = media;
            return message;
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
