/*
 * Carries the notice that one user has taken another user's red packet: packet id, sender and
 * receiver ids, group id, amount and receive time. The same six fields travel two ways. encode and
 * the byte[] constructor turn them into and out of a UTF-8 JSON payload for the IM library.
 * writeToParcel and the Parcel constructor, reached through CREATOR, move them between processes.
 * Each pair must treat the fields alike, and the parcel pair must also keep them in the same
 * order. obtain is the factory callers use to build an outgoing notice.
 */
package cn.talreren.shop.plugin.redpacket;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered under this type name and flagged only as persisted, so it is stored but, unlike the
 * group red packet message, not flagged as counted.
 */
@MessageTag(value = "ST:GrpRedpacketPrivateReceive", flag = MessageTag.ISPERSISTED)
public class FriendRedPacketNotificationMessage extends MessageContent {
    private  final static  String TAG="FriendRedPacketNotificationMessage";
    /**
     * All fields are boxed, so a key missing from a received payload leaves its field null rather
     * than 0.
     */
    private Integer redpacketId;
    //发包的人
    private String redpacketSender;
    //收包的人
    private String redpacketReceiver;
    private String targetGroupId;
    private  Integer amount;

    private  Long receiveTime;

    public FriendRedPacketNotificationMessage(Integer redpacketId, String redpacketSender, String redpacketReceiver,String targetGroupId,Integer amount, Long receiveTime) {
        this.redpacketId = redpacketId;
        this.redpacketSender = redpacketSender;
        this.redpacketReceiver = redpacketReceiver;
        this.targetGroupId=targetGroupId;
        this.amount=amount;
        this.receiveTime = receiveTime;
    }

    public static FriendRedPacketNotificationMessage obtain(Integer redpacketId, String redpacketSender, String redpacketReceiver,String targetGroupId,Integer amount, Long receiveTime){
        return new FriendRedPacketNotificationMessage(redpacketId,redpacketSender,redpacketReceiver,targetGroupId,amount,receiveTime);
    }

    /**
     * Builds the message from a received payload; each field is set only when its key is present,
     * so an absent key leaves that field null.
     */
    public FriendRedPacketNotificationMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("FriendRedPacketNotificationMessage", "UnsupportedEncodingException ", e);
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("redpacketId")) {
                // optInt gives 0 when the value can't be read as a number, so a non-numeric id
                // arrives as 0, not null; the same holds for amount and, through optLong, for
                // receiveTime.
                setRedpacketId(jsonObj.optInt("redpacketId"));
            }
            if (jsonObj.has("redpacketSender")) {
                setRedpacketSender(jsonObj.optString("redpacketSender"));
            }
            if (jsonObj.has("redpacketReceiver")) {
                setRedpacketReceiver(jsonObj.optString("redpacketReceiver"));
            }
            if (jsonObj.has("targetGroupId")) {
                setTargetGroupId(jsonObj.optString("targetGroupId"));
            }
            if (jsonObj.has("amount")) {
                setAmount(jsonObj.optInt("amount"));
            }
            if (jsonObj.has("receiveTime")) {
                setReceiveTime(jsonObj.optLong("receiveTime"));
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with the same ParcelUtils
     * kind per field; adding or moving a field needs the same change in both places, or every
     * later field is misread.
     */
    public FriendRedPacketNotificationMessage(Parcel in) {
        setRedpacketId(ParcelUtils.readIntFromParcel(in));
        setRedpacketSender(ParcelUtils.readFromParcel(in));
        setRedpacketReceiver(ParcelUtils.readFromParcel(in));
        setTargetGroupId(ParcelUtils.readFromParcel(in));
        setAmount(ParcelUtils.readIntFromParcel(in));
        setReceiveTime(ParcelUtils.readLongFromParcel(in));
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelUtils.writeToParcel(parcel, getRedpacketId());
        ParcelUtils.writeToParcel(parcel, getRedpacketSender());
        ParcelUtils.writeToParcel(parcel, getRedpacketReceiver());
        ParcelUtils.writeToParcel(parcel, getTargetGroupId());
        ParcelUtils.writeToParcel(parcel, getAmount());
        ParcelUtils.writeToParcel(parcel, getReceiveTime());
    }

    @Override
    public byte[] encode() {
        // org.json drops a key whose value is null, so a null field is left out of the payload and
        // comes back null through the byte[] constructor.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("redpacketId", getRedpacketId());
            jsonObj.put("redpacketSender", getRedpacketSender());
            jsonObj.put("redpacketReceiver", getRedpacketReceiver());
            jsonObj.put("targetGroupId", getTargetGroupId());
            jsonObj.put("amount", getAmount());
            jsonObj.put("receiveTime", getReceiveTime());
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
        }
        // Reached only when UTF-8 encoding fails; the caller then gets null instead of a payload.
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the Android parcel framework rebuild the message through the Parcel constructor and
     * size arrays of it.
     */
    public static final Creator<FriendRedPacketNotificationMessage> CREATOR = new Creator<FriendRedPacketNotificationMessage>() {
        @Override
        public FriendRedPacketNotificationMessage createFromParcel(Parcel parcel) {
            return new FriendRedPacketNotificationMessage(parcel);
        }

        @Override
        public FriendRedPacketNotificationMessage[] newArray(int i) {
            return new FriendRedPacketNotificationMessage[i];
        }
    };
}
