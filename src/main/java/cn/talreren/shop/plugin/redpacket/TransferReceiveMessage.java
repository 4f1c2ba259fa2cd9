/*
 * Content of the message marking a transfer as collected. It has the same id, amount, sender id
 * and note as TransferMessage and uses the same JSON keys. Its tag flag is only ISPERSISTED, so
 * unlike TransferMessage it is stored but does not add to the unread count. JSON goes through
 * encode and the byte[] constructor, and Parcel through writeToParcel and CREATOR.
 */
package cn.talreren.shop.plugin.redpacket;

import android.os.Parcel;
import android.util.Log;

import cn.talreren.shop.util.MLog;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转账已收取 消息（由服务端在收款时发送，userId 为转账发送者）
 */
@MessageTag(value = "ST:GrpTransferReceive", flag = MessageTag.ISPERSISTED)
public class TransferReceiveMessage extends MessageContent {
    private static final String TAG = "TransferReceiveMessage";

    /**
     * Boxed types, so an absent JSON key leaves the field null.
     */
    private Integer id;//转账id
    private Integer amount;//转账金额，单位：分
    private String userId;//转账发送者id
    private String title;//转账留言

    public TransferReceiveMessage(Integer id, Integer amount, String userId, String title) {
        this.id = id;
        this.amount = amount;
        this.userId = userId;
        this.title = title;
    }

    public static TransferReceiveMessage obtain(Integer id, Integer amount, String userId, String title) {
        return new TransferReceiveMessage(id, amount, userId, title);
    }

    public TransferReceiveMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Keys are applied only when present. optInt turns "200" into 200 and non-numeric text
            // into 0.
            if (jsonObj.has("id")) {
                setId(jsonObj.optInt("id"));
            }
            if (jsonObj.has("amount")) {
                setAmount(jsonObj.optInt("amount"));
            }
            if (jsonObj.has("userId")) {
                setUserId(jsonObj.optString("userId"));
            }
            if (jsonObj.has("title")) {
                setTitle(jsonObj.optString("title"));
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor throws here, so malformed data leaves every field
            // null.
            MLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public static final Creator<TransferReceiveMessage> CREATOR = new Creator<TransferReceiveMessage>() {

        @Override
        public TransferReceiveMessage createFromParcel(Parcel source) {
            return new TransferReceiveMessage(source);
        }

        @Override
        public TransferReceiveMessage[] newArray(int size) {
            return new TransferReceiveMessage[size];
        }
    };

    public TransferReceiveMessage(Parcel in) {
        // Reads back what writeToParcel writes, in the same order: two plain ints, then userId and
        // title.
        this.id = in.readInt();
        this.amount = in.readInt();
        this.userId = in.readString();
        this.title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id and amount are written as plain ints unboxed from the Integer fields. The constructor
        // above reads them back in this order.
        dest.writeInt(id);
        dest.writeInt(amount);
        dest.writeString(userId);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // A null value makes put drop the key, so the field decodes back to null.
            jsonObj.put("id", getId());
            jsonObj.put("amount", getAmount());
            jsonObj.put("userId", getUserId());
            jsonObj.put("title", getTitle());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if the UTF-8 conversion failed.
        return null;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The transfer note, which is null when the decoded JSON had no title key.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
