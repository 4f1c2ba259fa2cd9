/*
 * Carries a red packet sent into a group: title, packet id, sender id, group id, amount, count,
 * send time and expiry time. encode and the byte[] constructor move these fields through a UTF-8
 * JSON payload for the IM library. writeToParcel and the Parcel constructor, reached through
 * CREATOR, move them across processes. GroupRedPacketMessageDbProvider uses the title as the
 * bubble text for a packet it has not seen before. Both serialization pairs have to name and order
 * the fields alike for a message to survive the round trip.
 */
package cn.talreren.shop.plugin.redpacket;

import android.os.Parcel;
import android.util.Log;

import cn.talreren.shop.util.MLog;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flagged as both persisted and counted, so it is stored and, unlike the friend notice, also
 * counted.
 */
@MessageTag(value = "ST:GrpRedpacketGroupSend", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class GroupRedPacketMessage extends MessageContent {
    private static final String TAG = "GroupRedPacketMessage";
    private String title;
    /**
     * Numeric fields are boxed, so keys absent from a received payload leave them null.
     */
    private Integer redpacketId;
    //发包的人
    private String sourceUserId;
    private String targetGroupId;
    private Integer amount;
    private Integer count;
    private Long sendTime;
    private Long expiredTime;

    public GroupRedPacketMessage(String title, Integer redpacketId, String sourceUserId, String targetGroupId, Integer amount, Integer count, Long sendTime, Long expiredTime) {
        this.title = title;
        this.redpacketId = redpacketId;
        this.sourceUserId = sourceUserId;
        this.targetGroupId = targetGroupId;
        this.amount = amount;
        this.count = count;
        this.sendTime = sendTime;
        this.expiredTime = expiredTime;
    }

    public static GroupRedPacketMessage obtain(String title, Integer redpacketId, String sourceUserId, String targetGroupId, Integer amount, Integer count, Long sendTime, Long expiredTime) {
        return new GroupRedPacketMessage(title, redpacketId, sourceUserId, targetGroupId, amount, count, sendTime, expiredTime);
    }


    /**
     * Decodes a received payload. Each setter runs only when its key is present, and a non-numeric
     * value for a number field yields 0 or 0L from optInt and optLong.
     */
    public GroupRedPacketMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("title")) {
                setTitle(jsonObj.optString("title"));
            }

            if (jsonObj.has("redpacketId")) {
                setRedpacketId(jsonObj.optInt("redpacketId"));
            }

            if (jsonObj.has("sourceUserId")) {
                setSourceUserId(jsonObj.optString("sourceUserId"));
            }

            if (jsonObj.has("targetGroupId")) {
                setTargetGroupId(jsonObj.optString("targetGroupId"));
            }

            if (jsonObj.has("amount")) {
                setAmount(jsonObj.optInt("amount"));
            }

            if (jsonObj.has("count")) {
                setCount(jsonObj.optInt("count"));
            }
            if (jsonObj.has("sendTime")) {
                setSendTime(jsonObj.optLong("sendTime"));
            }
            if (jsonObj.has("expiredTime")) {
                setExpiredTime(jsonObj.optLong("expiredTime"));
            }

        } catch (JSONException e) {
            MLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * The three strings are read with plain readString and the numbers with ParcelUtils. Order and
     * method per field match writeToParcel exactly; mixing up either breaks every later field.
     */
    public GroupRedPacketMessage(Parcel in) {
        setTitle(in.readString());
        setRedpacketId(ParcelUtils.readIntFromParcel(in));
        setSourceUserId(in.readString());
        setTargetGroupId(in.readString());
        setAmount(ParcelUtils.readIntFromParcel(in));
        setCount(ParcelUtils.readIntFromParcel(in));
        setSendTime(ParcelUtils.readLongFromParcel(in));
        setExpiredTime(ParcelUtils.readLongFromParcel(in));
    }

    /**
     * getRedpacketId, getAmount, getCount, getSendTime and getExpiredTime go through ParcelUtils,
     * which also writes a null one (a key the payload lacked).
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getTitle());
        ParcelUtils.writeToParcel(parcel, getRedpacketId());
        parcel.writeString(getSourceUserId());
        parcel.writeString(getTargetGroupId());
        ParcelUtils.writeToParcel(parcel, getAmount());
        ParcelUtils.writeToParcel(parcel, getCount());
        ParcelUtils.writeToParcel(parcel, getSendTime());
        ParcelUtils.writeToParcel(parcel, getExpiredTime());
    }

    @Override
    public byte[] encode() {
        // org.json removes a key put with a null value, so null fields are absent from the payload
        // and decode back to null.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("title", getTitle());
            jsonObj.put("redpacketId", getRedpacketId());
            jsonObj.put("sourceUserId", getSourceUserId());
            jsonObj.put("targetGroupId", getTargetGroupId());
            jsonObj.put("amount", getAmount());
            jsonObj.put("count", getCount());
            jsonObj.put("sendTime", getSendTime());
            jsonObj.put("expiredTime", getExpiredTime());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Null is returned only when UTF-8 encoding fails.
        return null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getRedpacketId() {
        return redpacketId;
    }

    public void setRedpacketId(Integer redpacketId) {
        this.redpacketId = redpacketId;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public String getTargetGroupId() {
        return targetGroupId;
    }

    public void setTargetGroupId(String targetGroupId) {
        this.targetGroupId = targetGroupId;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    public Long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(Long expiredTime) {
        this.expiredTime = expiredTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Parcel framework entry point; it delegates to the Parcel constructor and sizes arrays of the
     * message.
     */
    public static final Creator<GroupRedPacketMessage> CREATOR = new Creator<GroupRedPacketMessage>() {
        @Override
        public GroupRedPacketMessage createFromParcel(Parcel parcel) {
            return new GroupRedPacketMessage(parcel);
        }

        @Override
        public GroupRedPacketMessage[] newArray(int i) {
            return new GroupRedPacketMessage[i];
        }
    };
}
