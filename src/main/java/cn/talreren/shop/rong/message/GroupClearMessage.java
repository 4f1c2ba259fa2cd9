/*
 * Carries one millisecond timestamp, clearTime. encode and the byte constructor write and read it
 * as JSON {"clearTime": n} in UTF-8 bytes, and the Parcel methods as a single long. A flag of 0
 * sets neither the persisted nor the counted bit.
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
 * 群定时清理：收到后清除该会话 clearTime（毫秒）之前的消息。状态消息，不存储。
 */
@MessageTag(value = "ST:GrpClear", flag = 0)
public class GroupClearMessage extends MessageContent {
    private static final String TAG = "GroupClearMessage";
    private long clearTime;

    public GroupClearMessage(long clearTime) {
        this.clearTime = clearTime;
    }

    public static GroupClearMessage obtain(long clearTime) {
        return new GroupClearMessage(clearTime);
    }

    public GroupClearMessage(byte[] data) {
        try {
            // optLong gives 0 when the key is missing or not a number, and a parse error also
            // leaves 0, so 0 marks a message that could not be read. For example, bytes
            // {"clearTime":1000} give 1000.
            clearTime = new JSONObject(new String(data, "UTF-8")).optLong("clearTime");
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "decode " + e.getMessage());
        }
    }

    public GroupClearMessage(Parcel in) {
        // Reads the single long that writeToParcel writes.
        clearTime = ParcelUtils.readLongFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, clearTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        try {
            // A long value cannot drop the key, so every successful result contains clearTime.
            // Only a failure returns null.
            return new JSONObject().put("clearTime", clearTime).toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "encode " + e.getMessage());
            return null;
        }
    }

    public static final Creator<GroupClearMessage> CREATOR = new Creator<GroupClearMessage>() {
        @Override
        public GroupClearMessage createFromParcel(Parcel source) {
            return new GroupClearMessage(source);
        }

        @Override
        public GroupClearMessage[] newArray(int size) {
            return new GroupClearMessage[size];
        }
    };

    public long getClearTime() {
        return clearTime;
    }

    @Override
    public String toString() {
        // Prints the timestamp as its raw millisecond number.
        return "GroupClearMessage{clearTime=" + clearTime + "}";
    }
}
