/*
 * Content of a transfer chat message: transfer id, amount, sender id and note. The byte[]
 * constructor decodes it from JSON, and encode writes the same four keys back. writeToParcel and
 * the Parcel constructor carry it between components in the order id, amount, userId, title. The
 * tag flags make it stored and counted toward unread. TransferReceiveMessage carries the same
 * fields for the collected state.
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
 * 转账 消息（由服务端发送，发送者 userId）
 */
@MessageTag(value = "ST:GrpTransferSend", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class TransferMessage extends MessageContent {
    private static final String TAG = "TransferMessage";

    /**
     * Boxed types, so a key missing from the JSON leaves the field null rather than 0.
     */
    private Integer id;//转账id
    private Integer amount;//转账金额，单位：分
    private String userId;//转账发送者id
    private String title;//转账留言

    public TransferMessage(Integer id, Integer amount, String userId, String title) {
        this.id = id;
        this.amount = amount;
        this.userId = userId;
        this.title = title;
    }

    public static TransferMessage obtain(Integer id, Integer amount, String userId, String title) {
        return new TransferMessage(id, amount, userId, title);
    }

    public TransferMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Each key is applied only when present. optInt converts a numeric string, so amount
            // "1050" gives 1050, which is 10.50 yuan. Text that is not a number gives 0.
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
            // Only the JSONObject constructor can throw here, so on malformed data every field
            // stays null.
            MLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public static final Creator<TransferMessage> CREATOR = new Creator<TransferMessage>() {

        @Override
        public TransferMessage createFromParcel(Parcel source) {
            return new TransferMessage(source);
        }

        @Override
        public TransferMessage[] newArray(int size) {
            return new TransferMessage[size];
        }
    };

    public TransferMessage(Parcel in) {
        // The ParcelUtils int readers pair with the ParcelUtils writes in writeToParcel. The order
        // must stay id, amount, userId, title.
        this.id = ParcelUtils.readIntFromParcel(in);
        this.amount = ParcelUtils.readIntFromParcel(in);
        this.userId = in.readString();
        this.title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor above.
        ParcelUtils.writeToParcel(dest, id);
        ParcelUtils.writeToParcel(dest, amount);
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
            // put with a null value removes the key, so a null field is left out of the JSON and
            // decodes back to null.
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
        // Reached only if converting to UTF-8 bytes failed.
        return null;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Null when the decoded JSON had no amount key.
     */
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
