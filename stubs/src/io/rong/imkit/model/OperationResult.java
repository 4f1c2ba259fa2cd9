// Stand-in for the RongCloud IM SDK (not served by any registry): outcome of a conversation-setting operation.
package io.rong.imkit.model;

public class OperationResult {
    public enum Action {
        CLEAR_CONVERSATION_MESSAGES, SET_NOTIFICATION_STATUS
    }

    public final Action mAction;
    /** 0 on success, else the error code. */
    public final int mResultCode;

    public OperationResult(Action action, int resultCode) {
        mAction = action;
        mResultCode = resultCode;
    }
}
