/*
 * Carries the same two fields, an operator user id and a data string of JSON, under its own tag,
 * so on receipt it is a different type from the direct group-apply message. encode and the byte
 * constructor share the keys, and writeToParcel and the Parcel constructor share the field order,
 * so all four change together. The tag flag stores the message without counting it as unread.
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
 * 入群申请通知，显示在会话 __group_apply__ 中。 data 为 GroupApplyMessageData 的 JSON。
 */
@MessageTag(value = "ST:GrpApply", flag = MessageTag.ISPERSISTED)
public class GroupApplyMessage extends MessageContent {
    private static final String TAG = "GroupApplyMessage";
    private String operatorUserId;
    private String data;

    public GroupApplyMessage(String operatorUserId, String data) {
        this.operatorUserId = operatorUserId;
        this.data = data;
    }

    public static GroupApplyMessage obtain(String operatorUserId, String data) {
        return new GroupApplyMessage(operatorUserId, data);
    }

    /**
     * Invalid JSON is logged and leaves both fields null. has() keeps an absent key null rather
     * than the empty string optString returns.
     */
    public GroupApplyMessage(byte[] bytes) {
        try {
            JSONObject jsonObj = new JSONObject(new String(bytes, "UTF-8"));
            operatorUserId = jsonObj.has("operatorUserId") ? jsonObj.optString("operatorUserId") : null;
            data = jsonObj.has("data") ? jsonObj.optString("data") : null;
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "decode " + e.getMessage());
        }
    }

    /**
     * Reads operatorUserId and then data, matching writeToParcel. Swapping the order on either
     * side would swap the two values.
     */
    public GroupApplyMessage(Parcel in) {
        operatorUserId = ParcelUtils.readFromParcel(in);
        data = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, operatorUserId);
        ParcelUtils.writeToParcel(dest, data);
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
            jsonObj.put("data", data);
            // Null fields are left out by put. On failure the method returns null instead of
            // bytes.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "encode " + e.getMessage());
            return null;
        }
    }

    /**
     * The static Parcelable creator, which rebuilds the message through the Parcel constructor.
     */
    public static final Creator<GroupApplyMessage> CREATOR = new Creator<GroupApplyMessage>() {
        @Override
        public GroupApplyMessage createFromParcel(Parcel source) {
            return new GroupApplyMessage(source);
        }

        @Override
        public GroupApplyMessage[] newArray(int size) {
            return new GroupApplyMessage[size];
        }
    };

    public String getOperatorUserId() {
        return operatorUserId;
    }

    public String getData() {
        return data;
    }
}
