/*
 * Carries a backend notice with five text fields. encode and the byte constructor turn it into and
 * out of UTF-8 JSON bytes for sending and storage, and writeToParcel, the Parcel constructor and
 * CREATOR pass it through a Parcel. encode and the byte constructor use the same keys, and the two
 * Parcel methods use the same field order, so a new field must be added to all four. The tag flags
 * store the message and count it as unread.
 */
package cn.talreren.shop.rong.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台系统通知（由后台发送）。time 为毫秒时间戳的十进制字符串。
 */
@MessageTag(value = "ST:CustomerSystemNotice", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class CustomerSystemNoticeMessage extends MessageContent {
    private static final String TAG = "CustomerSystemNoticeMessage";
    private String title;
    private String content;
    private String imgUrl;
    private String webUrl;
    /**
     * time stays a string, so callers parse it themselves, and a value that is not a number is
     * carried as is.
     */
    private String time;

    public CustomerSystemNoticeMessage(String title, String content, String imgUrl, String webUrl, String time) {
        this.title = title;
        this.content = content;
        this.imgUrl = imgUrl;
        this.webUrl = webUrl;
        this.time = time;
    }

    public static CustomerSystemNoticeMessage obtain(String title, String content, String imgUrl, String webUrl, String time) {
        return new CustomerSystemNoticeMessage(title, content, imgUrl, webUrl, time);
    }

    /**
     * Absent keys leave their fields null; a parse error is only logged.
     */
    public CustomerSystemNoticeMessage(byte[] data) {
        // If the bytes are not valid JSON, the exception is caught and every field stays null, so
        // a message object is still built.
        try {
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            // has() is checked first so that a missing key gives null rather than the empty string
            // optString would return.
            title = jsonObj.has("title") ? jsonObj.optString("title") : null;
            content = jsonObj.has("content") ? jsonObj.optString("content") : null;
            imgUrl = jsonObj.has("imgUrl") ? jsonObj.optString("imgUrl") : null;
            webUrl = jsonObj.has("webUrl") ? jsonObj.optString("webUrl") : null;
            time = jsonObj.has("time") ? jsonObj.optString("time") : null;
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "decode " + e.getMessage());
        }
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public CustomerSystemNoticeMessage(Parcel in) {
        title = ParcelUtils.readFromParcel(in);
        content = ParcelUtils.readFromParcel(in);
        imgUrl = ParcelUtils.readFromParcel(in);
        webUrl = ParcelUtils.readFromParcel(in);
        time = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, imgUrl);
        ParcelUtils.writeToParcel(dest, webUrl);
        ParcelUtils.writeToParcel(dest, time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null fields are left out, and
            // the byte constructor turns them back into null.
            jsonObj.put("title", title);
            jsonObj.put("content", content);
            jsonObj.put("imgUrl", imgUrl);
            jsonObj.put("webUrl", webUrl);
            jsonObj.put("time", time);
            return jsonObj.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "encode " + e.getMessage());
            // Callers get null instead of bytes when encoding fails.
            return null;
        }
    }

    /**
     * Parcelable needs this static CREATOR. It hands the Parcel to the Parcel constructor, which
     * reads the fields back in writeToParcel's order.
     */
    public static final Creator<CustomerSystemNoticeMessage> CREATOR = new Creator<CustomerSystemNoticeMessage>() {
        @Override
        public CustomerSystemNoticeMessage createFromParcel(Parcel source) {
            return new CustomerSystemNoticeMessage(source);
        }

        @Override
        public CustomerSystemNoticeMessage[] newArray(int size) {
            return new CustomerSystemNoticeMessage[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getTime() {
        return time;
    }
}
