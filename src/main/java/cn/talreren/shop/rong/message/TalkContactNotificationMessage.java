/*
 * Gives the IM library's contact notification a second tag. Messages sent under that tag keep the
 * parent's fields and JSON format, and any provider that matches the parent type shows them.
 */
package cn.talreren.shop.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.message.ContactNotificationMessage;

/**
 * 本应用服务端发送的好友通知（请求、同意），与 IM 自带的联系人通知同样处理和显示。
 */
@MessageTag(value = "ST:ContactNtf", flag = MessageTag.ISPERSISTED)
public class TalkContactNotificationMessage extends ContactNotificationMessage {

    public TalkContactNotificationMessage(byte[] data) {
        super(data);
    }

    public static TalkContactNotificationMessage obtain(String operation, String sourceUserId, String targetUserId, String message) {
        // The parent's obtain fills the fields, encode turns them into JSON bytes and the byte
        // constructor parses them back, so every instance goes through the same parsing path.
        return new TalkContactNotificationMessage(ContactNotificationMessage.obtain(operation, sourceUserId, targetUserId, message).encode());
    }

    public static final Creator<TalkContactNotificationMessage> CREATOR = new Creator<TalkContactNotificationMessage>() {
        @Override
        public TalkContactNotificationMessage createFromParcel(Parcel source) {
            // The parent writes the fields; read them back through its creator.
            return new TalkContactNotificationMessage(ContactNotificationMessage.CREATOR.createFromParcel(source).encode());
        }

        @Override
        public TalkContactNotificationMessage[] newArray(int size) {
            return new TalkContactNotificationMessage[size];
        }
    };
}
