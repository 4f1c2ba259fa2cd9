/*
 * Defines the friend red-packet message content that the Rong IM SDK carries under the tag
 * ST:GrpRedpacketPrivateSend, with the ISPERSISTED and ISCOUNTED flags set on the class
 * annotation. The same seven fields move in two forms. encode and the byte[] constructor turn them
 * into and out of a UTF-8 JSON object. writeToParcel and the Parcel constructor, reached through
 * CREATOR, carry them across Android parcels. A null field is left out of the JSON and decodes
 * back to null, so any getter can return null.
 */
package cn.talreren.shop.plugin.redpacket;

import android.os.Parcel;
import android.util.Log;

import cn.talreren.shop.util.MLog;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友红包 消息
 */

@MessageTag(value = "ST:GrpRedpacketPrivateSend", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class FriendRedPacketMessage extends MessageContent {
    private static final String TAG = "FriendRedPacketMessage";

    /**
     * All fields are boxed, so a key missing from the payload stays null rather than becoming 0 or
     * an empty string.
     */
    private String title;
    private Integer redpacketId;
    private String sourceUserId;
    private String targetGroupId;
    /**
     * The chat row passes this value through RedPacketUtil.fenToYuan before showing it.
     */
    private Integer amount;
    private Long sendTime;
    private Long expiredTime;



    public FriendRedPacketMessage(String title, Integer redpacketId, String sourceUserId, String targetGroupId,
                                  Integer amount, Long sendTime, Long expiredTime) {
        this.title = title;
        this.redpacketId = redpacketId;
        this.sourceUserId = sourceUserId;
        this.targetGroupId = targetGroupId;
        this.amount = amount;
        this.sendTime = sendTime;
        this.expiredTime = expiredTime;
    }


    /**
     * Plain factory that delegates to the field constructor and adds no defaults or checks.
     */
    public static FriendRedPacketMessage obtain(String title, Integer redpacketId, String sourceUserId, String targetGroupId,
                                                Integer amount, Long sendTime,Long expiredTime) {
        return new FriendRedPacketMessage( title,  redpacketId,  sourceUserId,  targetGroupId,
                 amount,  sendTime, expiredTime);
    }

    /**
     * Inverse of encode: reads the UTF-8 JSON that encode produces back into the fields.
     */
    public FriendRedPacketMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Each has() guard keeps an absent key from overwriting the null default; for example,
            // a payload without amount leaves getAmount() null, not 0.
            if (jsonObj.has("title")) {
                setTitle(jsonObj.optString("title"));
            }
            if (jsonObj.has("redpacketId")) {
                // optInt returns 0 when the key holds something that is not a number, so an id
                // that is present but malformed reads as 0.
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
            if (jsonObj.has("sendTime")) {
                setSendTime(jsonObj.optLong("sendTime"));
            }
            if (jsonObj.has("expiredTime")) {
                setExpiredTime(jsonObj.optLong("expiredTime"));
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw in this block, so on unparseable input
            // every field stays null and the object is still created.
            MLog.e("FriendRedPacketMessage","JSONException "+e.getMessage());
        }
    }


    /**
     * Parcelable factory that Android looks up by the name CREATOR; it routes to the Parcel
     * constructor.
     */
    public static final Creator<FriendRedPacketMessage> CREATOR = new Creator<FriendRedPacketMessage>() {

        @Override
        public FriendRedPacketMessage createFromParcel(Parcel source) {
            return new FriendRedPacketMessage(source);
        }

        @Override
        public FriendRedPacketMessage[] newArray(int size) {
            return new FriendRedPacketMessage[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: title, id, source user, target group,
     * amount, send time, expiry. Reordering either side shifts every later field.
     */
    public FriendRedPacketMessage(Parcel in) {
        this.title = in.readString();
        this.redpacketId = ParcelUtils.readIntFromParcel(in);
        this.sourceUserId = in.readString();
        this.targetGroupId = in.readString();
        this.amount = ParcelUtils.readIntFromParcel(in);
        this.sendTime = ParcelUtils.readLongFromParcel(in);
        this.expiredTime = ParcelUtils.readLongFromParcel(in);
    }

    /**
     * redpacketId, amount, sendTime and expiredTime go through ParcelUtils, which also writes a
     * null one (a key the payload lacked).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        ParcelUtils.writeToParcel(dest, redpacketId);
        dest.writeString(sourceUserId);
        dest.writeString(targetGroupId);
        ParcelUtils.writeToParcel(dest, amount);
        ParcelUtils.writeToParcel(dest, sendTime);
        ParcelUtils.writeToParcel(dest, expiredTime);
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public byte[] encode() {
        // JSONObject.put with a null value removes the key instead of storing JSON null, so unset
        // fields are simply absent and decode back to null.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("title", getTitle());
            jsonObj.put("redpacketId", getRedpacketId());
            jsonObj.put("sourceUserId", getSourceUserId());
            jsonObj.put("targetGroupId", getTargetGroupId());
            jsonObj.put("amount", getAmount());
            jsonObj.put("sendTime", getSendTime());
            jsonObj.put("expiredTime", getExpiredTime());
        } catch (Exception e) {
            Log.e("FriendRedPacketMessage", e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if the platform rejects UTF-8, in which case the caller gets null instead
        // of bytes.
        return null;
    }

    private String getEmotion(String str) {
        String pattern = "\\[/u([0-9A-Fa-f]+)\\]";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        StringBuffer sb = new StringBuffer();

        while (m.find()) {
            int codePoint = Integer.parseInt(m.group(1), 16);
            m.appendReplacement(sb, String.valueOf(Character.toChars(codePoint)));
        }
        m.appendTail(sb);
        return sb.toString();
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
