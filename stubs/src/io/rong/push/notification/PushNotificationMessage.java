// Stand-in for the RongCloud IM SDK (not served by any registry): what a push carries.
package io.rong.push.notification;

public class PushNotificationMessage {
    public enum PushSourceType {
        /** Sent by the app's operators, not from a conversation. */
        FROM_ADMIN,
        FROM_MESSAGE
    }

    /**
     * The SDK's class also carries the push title, content and conversation type.
     */
    private final String targetId;
    private final PushSourceType sourceType;

    public PushNotificationMessage(String targetId, PushSourceType sourceType) {
        this.targetId = targetId;
        this.sourceType = sourceType;
    }

    public String getTargetId() {
        return targetId;
    }

    public PushSourceType getSourceType() {
        return sourceType;
    }
}
