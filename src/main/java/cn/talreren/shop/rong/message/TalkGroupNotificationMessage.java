/*
 * Gives the IM library's group notification a second tag while keeping the parent's four fields
 * and JSON format. obtain fills a parent message, encodes it and decodes the bytes through the
 * byte constructor. TalkGroupNotificationMessageItemProvider matches the parent type, so it shows
 * these too.
 */
package cn.talreren.shop.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.message.GroupNotificationMessage;

/**
 * 本应用服务端发送的群通知（创建、加人、踢人、退出、改名、转让…），与 IM 自带的群通知同样处理和显示。
 */
@MessageTag(value = "ST:GrpNtf", flag = MessageTag.ISPERSISTED)
public class TalkGroupNotificationMessage extends GroupNotificationMessage {

    public TalkGroupNotificationMessage(byte[] data) {
        super(data);
    }

    public static TalkGroupNotificationMessage obtain(String operatorUserId, String operation, String data, String message) {
        // Arguments follow the parent's obtain order: operator, operation, data, then message.
        return new TalkGroupNotificationMessage(GroupNotificationMessage.obtain(operatorUserId, operation, data, message).encode());
    }

    public static final Creator<TalkGroupNotificationMessage> CREATOR = new Creator<TalkGroupNotificationMessage>() {
        @Override
        public TalkGroupNotificationMessage createFromParcel(Parcel source) {
            // The parent writes the fields; read them back through its creator.
            return new TalkGroupNotificationMessage(GroupNotificationMessage.CREATOR.createFromParcel(source).encode());
        }

        @Override
        public TalkGroupNotificationMessage[] newArray(int size) {
            return new TalkGroupNotificationMessage[size];
        }
    };
}
