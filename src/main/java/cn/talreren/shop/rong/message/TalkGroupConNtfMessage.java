/*
 * Carries an operator user id and the line of text to show. encode and the byte constructor turn
 * them into and out of UTF-8 JSON bytes, and writeToParcel, the Parcel constructor and CREATOR
 * pass them through a Parcel. TalkGroupConNtfMessageProvider reads message for both the chat row
 * and the summary.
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
 * 群聊中的一行提示（如群设置变更），message 为显示的文字。存储但不计未读。
 */
@MessageTag(value = "ST:GrpConNtf", flag = MessageTag.ISPERSISTED)
public class TalkGroupConNtfMessage extends MessageContent {
    private static final String TAG = "TalkGroupConNtfMessage";
    private String operatorUserId;
    /**
     * Null when the key was absent or decoding failed. The provider turns null into an empty
     * summary.
     */
    private String message;

    public TalkGroupConNtfMessage(String operatorUserId, String message) {
        this.operatorUserId = operatorUserId;
        this.message = message;
    }

    public static TalkGroupConNtfMessage obtain(String operatorUserId, String message) {
        return new TalkGroupConNtfMessage(operatorUserId, message);
    }

    /**
     * Bytes that are not JSON are logged and leave both fields null. A missing key gives null, not
     * the empty string.
     */
    public TalkGroupConNtfMessage(byte[] data) {
        try {
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            operatorUserId = jsonObj.has("operatorUserId") ? jsonObj.optString("operatorUserId") : null;
            message = jsonObj.has("message") ? jsonObj.optString("message") : null;
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "decode " + e.getMessage());
        }
    }

    /**
     * The field order here must match writeToParcel: operatorUserId first, then message.
     */
    public TalkGroupConNtfMessage(Parcel in) {
        operatorUserId = ParcelUtils.readFromParcel(in);
        message = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, operatorUserId);
        ParcelUtils.writeToParcel(dest, message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("operatorUserId", operatorUserId);
            jsonObj.put("message", message);
            // put drops null values, so a message with no operatorUserId encodes as just
            // {"message": "..."}. The method returns null on failure.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "encode " + e.getMessage());
            return null;
        }
    }

    public static final Creator<TalkGroupConNtfMessage> CREATOR = new Creator<TalkGroupConNtfMessage>() {
        @Override
        public TalkGroupConNtfMessage createFromParcel(Parcel source) {
            return new TalkGroupConNtfMessage(source);
        }

        @Override
        public TalkGroupConNtfMessage[] newArray(int size) {
            return new TalkGroupConNtfMessage[size];
        }
    };

    public String getOperatorUserId() {
        return operatorUserId;
    }

    public String getMessage() {
        return message;
    }
}
