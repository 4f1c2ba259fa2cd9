/*
 * Serves favorited messages: it loads and deletes them, downloads a favorited image, looks up a
 * group or friend in the local database, and forwards messages to another conversation. Each
 * request method sets a new source on its own OnlyOneSourceLiveData, which callers observe through
 * the getters. Forwarding works differently. Every message goes through BatchForwardHelper with
 * one shared callback, and that callback posts each success or failure to forwardSuccessLiveData.
 */
package cn.talreren.shop.window.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import cn.talreren.shop.common.BatchForwardHelper;
import cn.talreren.shop.common.RongErrorCode;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.logic.FileManager;
import cn.talreren.shop.logic.FriendLogic;
import cn.talreren.shop.logic.GroupLogic;
import cn.talreren.shop.logic.UserLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.MessageFavDTO;
import cn.talreren.shop.window.model.CollectAdapterModel;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class CollectViewModel extends AndroidViewModel {
    private UserLogic userLogic;
    private GroupLogic groupLogic;
    private FriendLogic friendLogic;
    private FileManager fileManager;

    private OnlyOneSourceLiveData<DataLoadResult<List<MessageFavDTO>>> messageFavResult = new OnlyOneSourceLiveData<>();
    private OnlyOneSourceLiveData<DataLoadResult<Void>> delMessageFavResult = new OnlyOneSourceLiveData<>();
    private OnlyOneSourceLiveData<DataLoadResult<String>> downloadImageResult = new OnlyOneSourceLiveData<>();
    private OnlyOneSourceLiveData<GroupEntity> groupEntityResult = new OnlyOneSourceLiveData<>();
    private OnlyOneSourceLiveData<FriendShipInfo> friendShipInfoResult = new OnlyOneSourceLiveData<>();
    private MutableLiveData<DataLoadResult> forwardSuccessLiveData;
    /**
     * One callback instance is shared by every forwarded message, so each send posts its own
     * result. postValue can be called from any thread. Values posted before the main thread
     * handles them collapse into the last one, so an earlier error can be hidden by a later
     * success.
     */
    private IRongCallback.ISendMediaMessageCallback callback = new IRongCallback.ISendMediaMessageCallback() {
        @Override
        public void onAttached(Message message) {

        }

        @Override
        public void onSuccess(Message message) {
            forwardSuccessLiveData.postValue(DataLoadResult.success(null));
        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            // Both network error codes map to NETWORK_ERROR, and every other code becomes
            // UNKNOWN_ERROR. Either way the result has no data and an empty message.
            if (errorCode == RongIMClient.ErrorCode.RC_NET_UNAVAILABLE || errorCode == RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID) {
                forwardSuccessLiveData.postValue(DataLoadResult.error(RongErrorCode.NETWORK_ERROR.getCode(), null, ""));
            } else {
                forwardSuccessLiveData.postValue(DataLoadResult.error(RongErrorCode.UNKNOWN_ERROR.getCode(), null, ""));
            }

        }

        @Override
        public void onProgress(Message message, int i) {

        }

        // A canceled send posts nothing, so forwardSuccessLiveData gets no result for that
        // message.
        @Override
        public void onCanceled(Message message) {

        }
    };

    public CollectViewModel(@NonNull Application application) {
        super(application);
        userLogic = new UserLogic(application);
        groupLogic = new GroupLogic(application);
        friendLogic = new FriendLogic(application);
        fileManager = new FileManager(application);
        // The callback reads this field only when a send completes, which happens after
        // construction, so assigning it here instead of at declaration still works.
        forwardSuccessLiveData = new MutableLiveData<>();
    }

    public void getGroupInfoInDB(String targetId) {
        groupEntityResult.setSource(groupLogic.getGroupInfoInDB(targetId));
    }

    public void getFriendShipInfoFromDB(String targetId) {
        friendShipInfoResult.setSource(friendLogic.getFriendShipInfoFromDB(targetId));
    }

    public void requestMessageFav() {
        messageFavResult.setSource(userLogic.getMessageFav());
    }

    public void delMessageFav(Integer id) {
        delMessageFavResult.setSource(userLogic.delMessageFav(id));
    }

    public void downloadImg(CollectAdapterModel entity, String fileName) {
        downloadImageResult.setSource(userLogic.downloadImage(entity, fileName));
    }

    /**
     * 转发消息到指定会话
     */
    public void forwardMessage(final Conversation.ConversationType conversationType, final String targetId, final List<Message> messages) {
        // An empty list sends nothing and posts no result.
        for (Message message : messages) {
            MessageContent messageContent = message.getContent();
            if (messageContent != null) {
                // Removes the attached user info from the content before it is sent to the new
                // target.
                messageContent.setUserInfo(null);
            }
            // Builds a new message addressed to targetId and conversationType around the same
            // content, instead of resending the original message.
            Message tmpMessage = Message.obtain(targetId, conversationType, messageContent);
            sendMessage(tmpMessage);
        }
    }

    private void sendMessage(Message message) {
        // Sending is handed to the BatchForwardHelper singleton, and results come back only
        // through callback.
        BatchForwardHelper.getInstance().batchSendMessage(message, callback);
    }


    public OnlyOneSourceLiveData<GroupEntity> getGroupEntityResult() {
        return groupEntityResult;
    }

    public OnlyOneSourceLiveData<FriendShipInfo> getFriendShipInfoResult() {
        return friendShipInfoResult;
    }

    public MutableLiveData<DataLoadResult> getForwardSuccessLiveData() {
        return forwardSuccessLiveData;
    }

    public OnlyOneSourceLiveData<DataLoadResult<List<MessageFavDTO>>> getMessageFavResult() {
        return messageFavResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<Void>> getDelMessageFavResult() {
        return delMessageFavResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<String>> getDownloadImageResult() {
        return downloadImageResult;
    }
}
