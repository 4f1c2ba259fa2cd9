/*
 * Holds the content of a transfer-refund chat message and converts it both ways. encode and the
 * byte[] constructor use a UTF-8 JSON payload; writeToParcel and the Parcel constructor, reached
 * through CREATOR, use a Parcel. All fields are boxed, so a key missing from the JSON, or a null
 * set here, stays null. Each pair must agree on JSON keys and on Parcel field order, or values
 * land in the wrong fields.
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
 * Tag ST:GrpTransferRefund. ISPERSISTED stores the message without counting it as unread.
 */
@MessageTag(value = "ST:GrpTransferRefund", flag = MessageTag.ISPERSISTED)
public class TransferRefundMessage extends MessageContent {
    private static final String TAG = "TransferRefundMessage";
    private Integer id;//转账id
    private String title;//转账留言
    private String userId;//转账发送者id
    private String targetId;//转账接收者id
    private Integer amount;//转账金额
    private Long sendTime;//发送时间
    private Long refundTime;//退回时间
    private Long expiredTime;//过期时间

    public TransferRefundMessage(Integer id, String title, String userId, String targetId, Integer amount, Long sendTime, Long refundTime, Long expiredTime) {
        this.id = id;
        this.title = title;
        this.userId = userId;
        this.targetId = targetId;
        this.amount = amount;
        this.sendTime = sendTime;
        this.refundTime = refundTime;
        this.expiredTime = expiredTime;
    }

    /**
     * Forwards all eight values unchanged with no checks, so null ids or amounts are accepted.
     */
    public static TransferRefundMessage obtain(Integer id, String title, String userId, String targetId, Integer amount, Long sendTime, Long refundTime, Long expiredTime) {
        return new TransferRefundMessage(id, title, userId, targetId, amount, sendTime, refundTime, expiredTime);
    }

    /**
     * Decoding path for a received payload: the bytes are read as UTF-8 JSON, and each field is
     * set only when its key is present, so absent keys leave that field null.
     */
    public TransferRefundMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
        }

        // Invalid JSON is logged and swallowed, leaving every field null instead of failing
        // construction.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("id")) {
                // optInt turns a numeric string such as "500" into 500 and returns 0 for a value
                // it cannot convert, so a present but malformed id or amount becomes 0, not null.
                setId(jsonObj.optInt("id"));
            }
            if (jsonObj.has("title")) {
                setTitle(jsonObj.optString("title"));
            }
            if (jsonObj.has("userId")) {
                setUserId(jsonObj.optString("userId"));
            }
            if (jsonObj.has("targetId")) {
                setTargetId(jsonObj.optString("targetId"));
            }
            if (jsonObj.has("amount")) {
                setAmount(jsonObj.optInt("amount"));
            }
            if (jsonObj.has("sendTime")) {
                // optLong treats the three time fields the same way, with 0 as the fallback.
                setSendTime(jsonObj.optLong("sendTime"));
            }
            if (jsonObj.has("refundTime")) {
                setRefundTime(jsonObj.optLong("refundTime"));
            }
            if (jsonObj.has("expiredTime")) {
                setExpiredTime(jsonObj.optLong("expiredTime"));
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, because a Parcel carries
     * no field names.
     */
    public TransferRefundMessage(Parcel in) {
        id = ParcelUtils.readIntFromParcel(in);
        title = ParcelUtils.readFromParcel(in);
        userId = ParcelUtils.readFromParcel(in);
        targetId = ParcelUtils.readFromParcel(in);
        amount = ParcelUtils.readIntFromParcel(in);
        sendTime = ParcelUtils.readLongFromParcel(in);
        refundTime = ParcelUtils.readLongFromParcel(in);
        expiredTime = ParcelUtils.readLongFromParcel(in);
    }

    /**
     * Lets Android rebuild the message from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<TransferRefundMessage> CREATOR = new Parcelable.Creator<TransferRefundMessage>() {
        @Override
        public TransferRefundMessage createFromParcel(Parcel source) {
            return new TransferRefundMessage(source);
        }

        @Override
        public TransferRefundMessage[] newArray(int size) {
            return new TransferRefundMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // This write order is the contract for the Parcel constructor; a new field has to be added
        // at the same position in both.
        ParcelUtils.writeToParcel(dest, id);
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, userId);
        ParcelUtils.writeToParcel(dest, targetId);
        ParcelUtils.writeToParcel(dest, amount);
        ParcelUtils.writeToParcel(dest, sendTime);
        ParcelUtils.writeToParcel(dest, refundTime);
        ParcelUtils.writeToParcel(dest, expiredTime);
    }

    @Override
    public byte[] encode() {
        // Keys match those the byte[] constructor checks. JSONObject.put with a null value drops
        // the key, so null fields are left out and decode back to null.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", getId()); //转账id
            jsonObj.put("title", getTitle()); //转账留言
            jsonObj.put("userId", getUserId()); //发起方id
            jsonObj.put("targetId", getTargetId()); //转账接收者id
            jsonObj.put("amount", getAmount()); // 领取单位：分
            jsonObj.put("sendTime", getSendTime()); // 发送时间
            jsonObj.put("refundTime", getRefundTime()); // 退款时间
            jsonObj.put("expiredTime", getExpiredTime()); // 过期时间
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        try {
            // Returns null only if UTF-8 is unavailable. A JSON error above is logged, and the
            // bytes of whatever was put so far are still returned.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
            return null;
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public Long getSendTime() {
        return sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    public Long getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(Long refundTime) {
        this.refundTime = refundTime;
    }

    public Long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(Long expiredTime) {
        this.expiredTime = expiredTime;
    }
}
