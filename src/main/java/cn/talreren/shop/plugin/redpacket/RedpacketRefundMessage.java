/*
 * Holds the payload of a refunded red packet or transfer carried by the RongCloud IM client. It
 * converts between three forms: plain fields, a UTF-8 JSON body and a Parcel. The byte[]
 * constructor decodes JSON and encode produces it. The Parcel constructor and writeToParcel move
 * the same fields in the same order. RedPacketRefundMessageProvider reads conversationType,
 * refundAmount, expiredTime, redpacketId, sourceUserId, targetId and amount to draw the card and
 * open details.
 */
package cn.talreren.shop.plugin.redpacket;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.talreren.shop.util.MLog;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value must match the sender's object name for this class to decode the message. ISPERSISTED
 * stores the message without counting it as unread.
 */
@MessageTag(value = "ST:GrpRedpacketRefund" ,flag = MessageTag.ISPERSISTED)
public class RedpacketRefundMessage extends MessageContent {
    private static final String TAG = "RedpacketRefundMessage";
    private String title;//标题
    private String conversationType;//会话类型
    /**
     * Boxed types let a key missing from the JSON stay null instead of becoming 0.
     */
    private Integer redpacketId;
    private String sourceUserId;
    private String targetId;//目标id
    private Integer amount;
    /**
     * Stored as a String, unlike amount, and converted to yuan only for display.
     */
    private String refundAmount;//	退款金额
    private Integer count;
    private Long sendTime;
    private Long expiredTime;


    /**
     * Only delegates to the full constructor, with arguments in the same order.
     */
    public static RedpacketRefundMessage obtain(String title, String conversationType, Integer redpacketId,
                                                String sourceUserId, String targetId, Integer amount, String refundAmount,
                                                Integer count, Long sendTime, Long expiredTime) {
        return new RedpacketRefundMessage(title,conversationType,redpacketId,sourceUserId,
                targetId,amount,refundAmount,count,sendTime,expiredTime);
    }


    public RedpacketRefundMessage(String title, String conversationType, Integer redpacketId,
                                  String sourceUserId, String targetId, Integer amount, String refundAmount,
                                  Integer count, Long sendTime, Long expiredTime) {
        this.title=title;
        this.conversationType=conversationType;
        this.redpacketId=redpacketId;
        this.sourceUserId=sourceUserId;
        this.targetId=targetId;
        this.amount=amount;
        this.refundAmount=refundAmount;
        this.count=count;
        this.sendTime=sendTime;
        this.expiredTime=expiredTime;
    }

    /**
     * Sets only the keys that are present, so each absent key leaves its field null. If the JSON
     * is malformed, the error is logged and the fields parsed before the failure are kept.
     */
    public RedpacketRefundMessage(byte[] data) {
        String jsonStr = null;
        try {
            // Every JVM must support UTF-8, so this catch is not expected to run.
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("title")) {
                setTitle(jsonObj.optString("title"));
            }
            if (jsonObj.has("conversationType")) {
                setConversationType(jsonObj.optString("conversationType"));
            }
            if (jsonObj.has("redpacketId")) {
                // optInt turns a value that can't be read as a number into 0, not null.
                setRedpacketId(jsonObj.optInt("redpacketId"));
            }
            if (jsonObj.has("sourceUserId")) {
                setSourceUserId(jsonObj.optString("sourceUserId"));
            }
            if (jsonObj.has("targetId")) {
                setTargetId(jsonObj.optString("targetId"));
            }
            if (jsonObj.has("amount")) {
                setAmount(jsonObj.optInt("amount"));
            }
            if (jsonObj.has("refundAmount")) {
                setRefundAmount(jsonObj.optString("refundAmount"));
            }
            if (jsonObj.has("count")) {
                setCount(jsonObj.optInt("count"));
            }
            if (jsonObj.has("sendTime")) {
                // optLong applies the same rule to the time fields, so an unreadable time becomes
                // 0, which is the start of the epoch.
                setSendTime(jsonObj.optLong("sendTime"));
            }
            if (jsonObj.has("expiredTime")) {
                setExpiredTime(jsonObj.optLong("expiredTime"));
            }
        } catch (JSONException e) {
            MLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        // With org.json, putting a null value removes the key, so null fields are left out of the
        // body. The byte[] constructor then reads them back as null, which keeps the round trip
        // consistent.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("title",getTitle());
            jsonObj.put("conversationType",getConversationType());
            jsonObj.put("redpacketId",getRedpacketId());
            jsonObj.put("sourceUserId",getSourceUserId());
            jsonObj.put("targetId",getTargetId());
            jsonObj.put("amount",getAmount());
            jsonObj.put("refundAmount",getRefundAmount());
            jsonObj.put("count",getCount());
            jsonObj.put("sendTime",getSendTime());
            jsonObj.put("expiredTime",getExpiredTime());

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }


        String jsonStr = jsonObj.toString();

        try {
            // Uses the same charset as the byte[] constructor, so that constructor can read the
            // bytes back.
            return jsonStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only if UTF-8 encoding fails.
        return null;
    }

    /**
     * The Parcelable contract requires this static creator so that a Parcel can rebuild the
     * message through the Parcel constructor.
     */
    public final static Parcelable.Creator<RedpacketRefundMessage> CREATOR = new Parcelable.Creator<RedpacketRefundMessage>() {

        @Override
        public RedpacketRefundMessage createFromParcel(Parcel source) {
            return new RedpacketRefundMessage(source);
        }

        @Override
        public RedpacketRefundMessage[] newArray(int size) {
            return new RedpacketRefundMessage[size];
        }
    };

    /**
     * Must read fields in exactly the order writeToParcel writes them. Changing the order in only
     * one of the two methods shifts every later field.
     */
    public RedpacketRefundMessage(Parcel in) {
        title= in.readString();
        conversationType= in.readString();
        redpacketId= ParcelUtils.readIntFromParcel(in);
        sourceUserId= in.readString();
        targetId= in.readString();
        amount= ParcelUtils.readIntFromParcel(in);
        refundAmount= in.readString();
        count= ParcelUtils.readIntFromParcel(in);
        sendTime= ParcelUtils.readLongFromParcel(in);
        expiredTime= ParcelUtils.readLongFromParcel(in);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor. The boxed numbers go
        // through ParcelUtils, just as the reads do.
        dest.writeString(title);
        dest.writeString(conversationType);
        ParcelUtils.writeToParcel(dest, redpacketId);
        dest.writeString(sourceUserId);
        dest.writeString(targetId);
        ParcelUtils.writeToParcel(dest, amount);
        dest.writeString(refundAmount);
        ParcelUtils.writeToParcel(dest, count);
        ParcelUtils.writeToParcel(dest, sendTime);
        ParcelUtils.writeToParcel(dest, expiredTime);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getConversationType() {
        return conversationType;
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType;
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

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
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
}
