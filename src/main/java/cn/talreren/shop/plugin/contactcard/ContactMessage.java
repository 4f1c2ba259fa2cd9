/*
 * Content of a contact-card chat message naming one user by id, name and image URL. The IM client
 * moves it as UTF-8 JSON through encode and the byte[] constructor. Between components it travels
 * as a Parcel through writeToParcel and CREATOR. Both paths keep the field order id, name, imgUrl.
 * The tag flags make it stored and counted toward unread.
 */
package cn.talreren.shop.plugin.contactcard;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片消息：id、name、imgUrl 为名片上的用户。
 */
@MessageTag(value = "ST:ContactCard", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class ContactMessage extends MessageContent {
    private static final String TAG = "ContactMessage";
    private String id;
    private String name;
    private String imgUrl;

    public ContactMessage(String id, String name, String imgUrl) {
        this.id = id;
        this.name = name;
        this.imgUrl = imgUrl;
    }

    public static ContactMessage obtain(String id, String name, String imgUrl) {
        return new ContactMessage(id, name, imgUrl);
    }

    public ContactMessage(byte[] data) {
        try {
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            // has() keeps an absent key null, whereas optString alone would give an empty string.
            id = jsonObj.has("id") ? jsonObj.optString("id") : null;
            name = jsonObj.has("name") ? jsonObj.optString("name") : null;
            imgUrl = jsonObj.has("imgUrl") ? jsonObj.optString("imgUrl") : null;
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "decode " + e.getMessage());
        }
    }

    public ContactMessage(Parcel in) {
        // Read in the same order writeToParcel writes them: id, name, imgUrl.
        id = ParcelUtils.readFromParcel(in);
        name = ParcelUtils.readFromParcel(in);
        imgUrl = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, id);
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, imgUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null field is left out of the
            // JSON and decodes back to null.
            jsonObj.put("id", id);
            jsonObj.put("name", name);
            jsonObj.put("imgUrl", imgUrl);
            return jsonObj.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "encode " + e.getMessage());
            return null;
        }
    }

    public static final Creator<ContactMessage> CREATOR = new Creator<ContactMessage>() {
        @Override
        public ContactMessage createFromParcel(Parcel source) {
            return new ContactMessage(source);
        }

        @Override
        public ContactMessage[] newArray(int size) {
            return new ContactMessage[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

