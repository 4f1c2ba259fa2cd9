/*
 * Content of a poke chat message with one optional line of text. It is carried as UTF-8 JSON with
 * a single content key through encode and the byte[] constructor. It also travels as a Parcel
 * through writeToParcel and CREATOR. The tag flags make it stored and counted toward unread.
 */
package cn.talreren.shop.plugin.poke;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍一拍消息，content 为附带的话。
 */
@MessageTag(value = "ST:PokeMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class PokeMessage extends MessageContent {
    private static final String TAG = "PokeMessage";
    private String content;

    public PokeMessage(String content) {
        this.content = content;
    }

    public static PokeMessage obtain(String content) {
        return new PokeMessage(content);
    }

    public PokeMessage(byte[] data) {
        try {
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            // has() keeps an absent key null rather than taking optString's empty string.
            content = jsonObj.has("content") ? jsonObj.optString("content") : null;
        } catch (JSONException | UnsupportedEncodingException e) {
            // Only the JSONObject constructor can throw here, so malformed data leaves content
            // null.
            RLog.e(TAG, "decode " + e.getMessage());
        }
    }

    public PokeMessage(Parcel in) {
        // Reads the single string that writeToParcel writes.
        content = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // A null content removes the key, so the JSON is {} and decodes back to null.
            jsonObj.put("content", content);
            return jsonObj.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "encode " + e.getMessage());
            return null;
        }
    }

    public static final Creator<PokeMessage> CREATOR = new Creator<PokeMessage>() {
        @Override
        public PokeMessage createFromParcel(Parcel source) {
            return new PokeMessage(source);
        }

        @Override
        public PokeMessage[] newArray(int size) {
            return new PokeMessage[size];
        }
    };

    /**
     * May be null, in which case PokeMessageItemProvider prints nothing after the tag.
     */
    public String getContent() {
        return content;
    }
}
