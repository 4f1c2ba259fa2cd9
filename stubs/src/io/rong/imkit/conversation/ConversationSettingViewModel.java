// Stand-in for the RongCloud IM SDK (not served by any registry): the settings of one conversation (do-not-disturb, clearing its messages).
package io.rong.imkit.conversation;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.rong.imkit.IMCenter;
import io.rong.imkit.model.OperationResult;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/** The notification status loads on creation; every operation reports an OperationResult (code 0 on success). */
public class ConversationSettingViewModel extends AndroidViewModel {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final MutableLiveData<Conversation.ConversationNotificationStatus> notificationStatus = new MutableLiveData<>();
    private final MutableLiveData<OperationResult> operationResult = new MutableLiveData<>();

    public ConversationSettingViewModel(@NonNull Application application, Conversation.ConversationType conversationType, String targetId) {
        super(application);
        this.conversationType = conversationType;
        this.targetId = targetId;
        RongIMClient.getInstance().getConversationNotificationStatus(conversationType, targetId,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus status) {
                        notificationStatus.setValue(status);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    public LiveData<Conversation.ConversationNotificationStatus> getNotificationStatus() {
        return notificationStatus;
    }

    public LiveData<OperationResult> getOperationResult() {
        return operationResult;
    }

    public void setNotificationStatus(Conversation.ConversationNotificationStatus status) {
        RongIMClient.getInstance().setConversationNotificationStatus(conversationType, targetId, status,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus newStatus) {
                        notificationStatus.setValue(newStatus);
                        operationResult.setValue(new OperationResult(OperationResult.Action.SET_NOTIFICATION_STATUS, 0));
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        operationResult.setValue(new OperationResult(OperationResult.Action.SET_NOTIFICATION_STATUS, errorCode.getValue()));
                    }
                });
    }

    /** Deletes the messages sent up to recordTime (all when 0). */
    public void clearMessages(long recordTime, boolean cleanRemote) {
        IMCenter.getInstance().cleanHistoryMessages(conversationType, targetId, recordTime, cleanRemote, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                operationResult.setValue(new OperationResult(OperationResult.Action.CLEAR_CONVERSATION_MESSAGES, 0));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                operationResult.setValue(new OperationResult(OperationResult.Action.CLEAR_CONVERSATION_MESSAGES, errorCode.getValue()));
            }
        });
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;
        private final Conversation.ConversationType conversationType;
        private final String targetId;

        public Factory(Application application, Conversation.ConversationType conversationType, String targetId) {
            this.application = application;
            this.conversationType = conversationType;
            this.targetId = targetId;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new ConversationSettingViewModel(application, conversationType, targetId);
        }
    }
}
