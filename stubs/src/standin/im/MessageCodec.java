// Stand-in for the RongCloud IM SDK (not served by any registry): the message-type registry and codec.
package standin.im;

import android.util.Log;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Content travels as its tag plus the bytes of encode(); a reader rebuilds it through the registered
 * class's (byte[]) constructor. Types that were never registered cannot be read (the content is null).
 * Registrations live for the process: ImServer.reset() keeps them.
 */
public final class MessageCodec {
    private static final String TAG = "MessageCodec";
    private static final Map<String, Class<? extends MessageContent>> TYPES = new ConcurrentHashMap<>();

    static {
        register(TextMessage.class);
        register(ImageMessage.class);
        register(GroupNotificationMessage.class);
        register(ContactNotificationMessage.class);
    }

    private MessageCodec() {
    }

    public static void register(Class<? extends MessageContent> type) {
        TYPES.put(tagOf(type).value(), type);
    }

    public static MessageTag tagOf(Class<?> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        return tag;
    }

    /** The content rebuilt from its bytes, or null when its type is unknown or its decoding throws. */
    public static MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type = objectName == null ? null : TYPES.get(objectName);
        if (type == null || data == null) {
            // A type that was never registered yields null content in this stub. The RongCloud SDK
            // instead hands such a message over with UnknownMessage as its content.
            return null;
        }
        try {
            return type.getConstructor(byte[].class).newInstance((Object) data);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "decoding " + objectName + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, type.getName() + " has no public (byte[]) constructor", e);
        }
        return null;
    }
}
