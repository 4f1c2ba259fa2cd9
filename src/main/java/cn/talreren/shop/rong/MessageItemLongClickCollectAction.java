/*
 * Adds a "collect" item to the RongCloud long-press menu for text and image messages in private
 * and group chats, and saves the chosen message's text or image URL as a favourite through
 * UserLogic. One eagerly built instance holds the prebuilt menu action, which the caller registers
 * with addToMessageItemLongClickAction. Tapping the item passes the extracted content to collect.
 * collect attaches the save request's LiveData to a shared MediatorLiveData, which a do-nothing
 * forever observer keeps active. Each result shows a toast, and a final result detaches that
 * source.
 */
package cn.talreren.shop.rong;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import cn.talreren.shop.R;
import cn.talreren.shop.TalkApplication;
import cn.talreren.shop.logic.FileManager;
import cn.talreren.shop.logic.UserLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ThreadManager;
import cn.talreren.shop.util.ToastUtils;

import io.rong.imkit.MessageItemLongClickAction;
import io.rong.imkit.MessageItemLongClickActionManager;
import io.rong.imkit.model.UiMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

public class MessageItemLongClickCollectAction {
    /**
     * Type codes passed to saveMessageFav to tell text favourites from image favourites.
     */
    public static final Integer COLLECT_TEXT = 1;//保存文字消息
    public static final Integer COLLECT_IMAGE = 2;//保存图片消息
    /**
     * Created when the class is first loaded, so the constructor's observeForever registration and
     * builder setup run exactly once for the whole app.
     */
    private static MessageItemLongClickCollectAction instance = new MessageItemLongClickCollectAction();

    /**
     * Shared mediator that takes each pending save request as a source, so several taps in quick
     * succession are all observed at once.
     */
    private final MediatorLiveData<DataLoadResult> triggerLiveData = new MediatorLiveData<>();
    private MessageItemLongClickAction action;
    private UserLogic userLogic;
    private FileManager fileManager;
    private volatile Observer<DataLoadResult> emptyObserver = new Observer<DataLoadResult>() {
        @Override
        public void onChanged(DataLoadResult dataLoadResult) {
            //do nothing
        }
    };

    private MessageItemLongClickCollectAction() {
        userLogic = new UserLogic(TalkApplication.getApplication());
        fileManager = new FileManager(TalkApplication.getApplication());
        //  空监听使 triggerLiveData 保持活跃，否则添加的 source 不会被监听
        triggerLiveData.observeForever(emptyObserver);
        action = new MessageItemLongClickAction.Builder()
                // 不同的长按动作，需要在 R 文件中为这个动作赋于不同的文字提示
                .titleResId(R.string.rc_dialog_item_message_collect_add)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, final UiMessage message) {
                        MessageContent content = message.getContent();
                        String collect_content = null;
                        // type stays null for other content kinds, but collect_content then also
                        // stays null, so collect is never reached with a null type.
                        Integer type = null;
                        if (content instanceof TextMessage) {
                            type = COLLECT_TEXT;
                            collect_content = ((TextMessage) content).getContent();
                        } else if (content instanceof ImageMessage) {
                            Uri url = ((ImageMessage) content).getMediaUrl();
                            // getMediaUrl may return null, in which case nothing is saved for this
                            // image.
                            if (url != null) {
                                collect_content = url.toString();
                            }
                            type = COLLECT_IMAGE;
                        }

                        // Empty text or a missing image URL skips the save silently, with no toast
                        // shown.
                        if (MyUtils.isNotEmpty(collect_content)) {
                            collect(type, collect_content);
                        }

                        // 执行消息的操作之后，判断是否需要自己处理事件拦截
                        // 返回 true，不再调用 RongCloud 后续的一系列操作。
                        // 返回 false：依然调用RongCloud SDK中后续的一系列操作
                        return false;
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UiMessage message) {
                        // 这时根据消息，来确认是否需要添加 收藏 菜单，这里是根据 会话类型 和 消息类型 一起来控制的
                        // 这里只对 私聊 和 群聊 设置。并且只对 文本消息 和 图片消息 做识别
                        if (message.getConversationType().equals(Conversation.ConversationType
                                .PRIVATE) || message.getConversationType().equals(Conversation
                                .ConversationType.GROUP)) {
                            MessageContent content = message.getContent();
                            if (content instanceof TextMessage || content instanceof ImageMessage) {
                                return true;
                            }
                        }
                        // Any other conversation type or content kind gets no collect entry in the
                        // menu.
                        return false;
                    }
                })
                .build();

    }

    /**
     * Each call passes the same prebuilt action object to the RongCloud manager.
     */
    public void addToMessageItemLongClickAction() {
        MessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(action);
    }

    private void collect(final Integer type, final String content) {
        // MediatorLiveData.addSource must run on the main thread, while the long-click callback
        // may not guarantee that, hence the hop.
        ThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                final LiveData liveData = userLogic.saveMessageFav(type, content);
                // Because triggerLiveData has an active observer, adding liveData as a source
                // makes it observed, which is what delivers the save result to this callback.
                triggerLiveData.addSource(liveData, new Observer<DataLoadResult>() {
                    @Override
                    public void onChanged(DataLoadResult dataLoadResult) {
                        // Any status other than SUCCESS or ERROR leaves the source attached so
                        // later updates still arrive; final statuses detach it to stop observing.
                        if (dataLoadResult.status == DataLoadResultStatus.SUCCESS || dataLoadResult.status == DataLoadResultStatus.ERROR) {
                            triggerLiveData.removeSource(liveData);
                        }
                        if (dataLoadResult.status == DataLoadResultStatus.SUCCESS) {
                            ToastUtils.showToastCenter("收藏成功", Toast.LENGTH_SHORT);
                        } else {
                            String msg = dataLoadResult.msg;
                            if (MyUtils.isNotEmpty(msg)) {
                                ToastUtils.showToastCenter(msg, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
            }
        });
    }

    public static MessageItemLongClickCollectAction getInstance() {
        return instance;
    }
}
