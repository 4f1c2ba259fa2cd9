/*
 * Carries a group red-packet receipt notice: who sent the packet, who received it, the group, the
 * amount and the receipt time. It travels in two forms. encode and the byte[] constructor convert
 * it to and from UTF-8 JSON for sending and storage, while writeToParcel, the Parcel constructor
 * and CREATOR move it through a Parcel. Both pairs must keep the same field set, and the parcel
 * pair the same order. obtain and the field constructor build an instance directly.
 */
package cn.talreren.shop.plugin.redpacket;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value identifies this content type when messages are encoded and decoded, and
 * ISPERSISTED keeps received instances in local history.
 */
@MessageTag(value = "ST:GrpRedpacketGroupReceive", flag = MessageTag.ISPERSISTED)
public class GroupRedPacketNotificationMessage extends MessageContent {
    private static final String TAG = "GroupRedPacketNotificationMessage";

    private Integer redpacketId;

    private String redpacketSender;

    private String redpacketReceiver;

    private String targetGroupId;

    private Integer amount;

    private Long receiveTime;
    /**
     * Stores the arguments as given; any of them may be null.
     */
    public GroupRedPacketNotificationMessage(Integer redpacketId, String redpacketSender, String redpacketReceiver, String targetGroupId, Integer amount, Long receiveTime) {
        this.redpacketId = redpacketId;
        this.redpacketSender = redpacketSender;
        this.redpacketReceiver = redpacketReceiver;
        this.targetGroupId = targetGroupId;
        this.amount = amount;
        this.receiveTime = receiveTime;
    }

    public static GroupRedPacketNotificationMessage obtain(Integer redpacketId, String redpacketSender, String redpacketReceiver, String targetGroupId, Integer amount, Long receiveTime) {

        return new GroupRedPacketNotificationMessage(redpacketId, redpacketSender, redpacketReceiver, targetGroupId, amount, receiveTime);

    }

    /**
     * Decodes the JSON produced by encode. A missing key leaves its field null, and a document
     * that fails to parse is logged and leaves every field null. optInt and optLong give 0 for a
     * key that is present but not numeric.
     */
    public GroupRedPacketNotificationMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("redpacketId"))
                setRedpacketId(jsonObj.optInt("redpacketId"));
            if (jsonObj.has("redpacketSender"))
                setRedpacketSender(jsonObj.optString("redpacketSender"));
            if (jsonObj.has("redpacketReceiver"))
                setRedpacketReceiver(jsonObj.optString("redpacketReceiver"));
            if (jsonObj.has("targetGroupId"))
                setTargetGroupId(jsonObj.optString("targetGroupId"));
            if (jsonObj.has("amount"))
                setAmount(jsonObj.optInt("amount"));
            if (jsonObj.has("receiveTime"))
                setReceiveTime(jsonObj.optLong("receiveTime"));
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
            return;
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later field.
     */
    public GroupRedPacketNotificationMessage(Parcel in) {
        setRedpacketId(ParcelUtils.readIntFromParcel(in));
        setRedpacketSender(ParcelUtils.readFromParcel(in));
        setRedpacketReceiver(ParcelUtils.readFromParcel(in));
        setTargetGroupId(ParcelUtils.readFromParcel(in));
        setAmount(ParcelUtils.readIntFromParcel(in));
        setReceiveTime(ParcelUtils.readLongFromParcel(in));
    }

    /**
     * Required by Parcelable so the platform can rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<GroupRedPacketNotificationMessage> CREATOR = new Parcelable.Creator<GroupRedPacketNotificationMessage>() {

        @Override
        public GroupRedPacketNotificationMessage createFromParcel(Parcel source) {
            return new GroupRedPacketNotificationMessage(source);
        }

        @Override
        public GroupRedPacketNotificationMessage[] newArray(int size) {
            return new GroupRedPacketNotificationMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.getRedpacketId());
        ParcelUtils.writeToParcel(dest, this.getRedpacketSender());
        ParcelUtils.writeToParcel(dest, this.getRedpacketReceiver());
        ParcelUtils.writeToParcel(dest, this.getTargetGroupId());
        ParcelUtils.writeToParcel(dest, this.getAmount());
        ParcelUtils.writeToParcel(dest, this.getReceiveTime());

    }


    @Override
    public byte[] encode() {
        // JSONObject.put with a null value drops the key, so null fields are left out and decode
        // back to null.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("redpacketId", redpacketId);
            jsonObj.put("redpacketSender", redpacketSender);
            jsonObj.put("redpacketReceiver", redpacketReceiver);
            jsonObj.put("targetGroupId", targetGroupId);
            jsonObj.put("amount", amount);
            jsonObj.put("receiveTime", receiveTime);
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

        try {
            // Returns null only if the UTF-8 charset is unavailable; a failed put is logged and
            // the partial object is still encoded.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
        }

        return null;
    }

    public Integer getRedpacketId() {
        return redpacketId;
    }

    public void setRedpacketId(Integer redpacketId) {
        this.redpacketId = redpacketId;
    }

    public String getRedpacketSender() {
        return redpacketSender;
    }

    public void setRedpacketSender(String redpacketSender) {
        this.redpacketSender = redpacketSender;
    }

    public String getRedpacketReceiver() {
        return redpacketReceiver;
    }

    public void setRedpacketReceiver(String redpacketReceiver) {
        this.redpacketReceiver = redpacketReceiver;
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

    public Long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(Long receiveTime) {
        this.receiveTime = receiveTime;
    }
}
