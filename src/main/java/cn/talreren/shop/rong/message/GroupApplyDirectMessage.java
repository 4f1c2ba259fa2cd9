/*
 * Carries an operator user id and a data string that is itself JSON text. encode and the byte
 * constructor turn them into and out of UTF-8 JSON bytes, and writeToParcel and the Parcel
 * constructor pass them through a Parcel. The two fields go in the same order in the Parcel
 * methods and under the same keys in the JSON methods. The tag flag stores the message but does
 * not count it as unread.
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
 * 发给群主和管理员的入群申请/邀请提示，显示在群聊中。 data 为 GroupApplyMessageData 的 JSON。
 */
@MessageTag(value = "ST:GrpApplyDirect", flag = MessageTag.ISPERSISTED)
public class GroupApplyDirectMessage extends MessageContent {
    private static final String TAG = "GroupApplyDirectMessage";
    private String operatorUserId;
    /**
     * data is held as a plain string, so encode sends it as an escaped string value inside the
     * outer JSON object, not as a nested object.
     */
    private String data;

    public GroupApplyDirectMessage(String operatorUserId, String data) {
        this.operatorUserId = operatorUserId;
        this.data = data;
    }

    public static GroupApplyDirectMessage obtain(String operatorUserId, String data) {
        return new GroupApplyDirectMessage(operatorUserId, data);
    }

    /**
     * On malformed bytes both fields stay null. A missing key also gives null instead of the empty
     * string optString would return.
     */
    public GroupApplyDirectMessage(byte[] bytes) {
        try {
            JSONObject jsonObj = new JSONObject(new String(bytes, "UTF-8"));
            operatorUserId = jsonObj.has("operatorUserId") ? jsonObj.optString("operatorUserId") : null;
            data = jsonObj.has("data") ? jsonObj.optString("data") : null;
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "decode " + e.getMessage());
        }
    }

    public GroupApplyDirectMessage(Parcel in) {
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
            // put drops a null field, so decoding the bytes again gives null for it. The method
            // returns null if encoding fails.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "encode " + e.getMessage());
            return null;
        }
    }

    public static final Creator<GroupApplyDirectMessage> CREATOR = new Creator<GroupApplyDirectMessage>() {
        @Override
        public GroupApplyDirectMessage createFromParcel(Parcel source) {
            return new GroupApplyDirectMessage(source);
        }

        @Override
        public GroupApplyDirectMessage[] newArray(int size) {
            return new GroupApplyDirectMessage[size];
        }
    };

    public String getOperatorUserId() {
        return operatorUserId;
    }

    public String getData() {
        return data;
    }
}
