/*
 * Shows the current user's saved messages and lets them be forwarded, previewed or removed.
 * CollectViewModel loads the saved items, and the results arrive through LiveData observers that
 * turn them into CollectAdapterModel rows. Each later action (delete, image download, forward)
 * reports back the same way. An empty or missing target id puts the screen in browsing mode, where
 * a long press opens a forward or delete menu and forwarding goes through ForwardActivity. With a
 * target id, a tap forwards straight to that conversation after a confirm dialog. That dialog
 * needs the group or friend record the view model reads from the local database at start-up, so
 * until the record arrives no dialog is shown.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.R;
import cn.talreren.shop.common.RongErrorCode;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.MessageFavDTO;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.rong.MessageItemLongClickCollectAction;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.adapter.CollectAdapter;
import cn.talreren.shop.window.dialog.CollectLongClickDialog;
import cn.talreren.shop.window.dialog.CommonDialog;
import cn.talreren.shop.window.dialog.ForwardDialog;
import cn.talreren.shop.window.model.CollectAdapterModel;
import cn.talreren.shop.window.vm.CollectViewModel;

import io.rong.imkit.utils.StatusBarUtil;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的收藏
 */
public class CollectActivity extends TitleBarActivity implements View.OnClickListener, CollectAdapter.OnItemClickListener,
        CollectAdapter.OnItemLongClickListener, CollectAdapter.OnImageClickListener {

    private static final String TAG = CollectActivity.class.getSimpleName();
    private RecyclerView listRv;
    /**
     * Conversation type and id come from the "conversation_type" and "target_id" extras; an empty
     * target id makes the screen act in browsing mode instead of forwarding to a chat.
     */
    private Conversation.ConversationType conversationType;
    private String targetId;
    /**
     * Shown as the sender name on every row; it is read once in onCreate.
     */
    private String currentUserName;
    private CollectAdapter adapter;
    private CollectViewModel viewModel;
    /**
     * Filled by the database observers below and left null until a lookup returns a non-null
     * record; forwarding to a group or private chat shows its dialog only once the matching field
     * is set.
     */
    private GroupEntity groupEntity;
    private FriendShipInfo friendShipInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_collect);
        initStatusBar();
        // Order matters: the extras must be read before initView, which picks the click mode from
        // targetId, and before initViewModel, which uses both extras to choose the database
        // lookup.
        Intent intent = getIntent();
        if (intent != null) {
            conversationType = (Conversation.ConversationType) intent.getSerializableExtra("conversation_type");
            targetId = intent.getStringExtra("target_id");
        }
        currentUserName = ImCurrentUserUtil.getName();
        initView();
        initViewModel();
    }

    private void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    private void initView() {
        setTitle("我的收藏");
        getRightBtn().setVisibility(View.GONE);
        listRv = findViewById(R.id.list_rv);
        adapter = new CollectAdapter();
        adapter.setOnImageClickListener(this);
        listRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listRv.setAdapter(adapter);
        // Exactly one of the two item listeners is registered: long press in browsing mode, tap in
        // forward mode. The image listener set above works in both modes.
        boolean empty = MyUtils.isEmpty(targetId);
        if (empty) {
            adapter.setOnItemLongClickListener(this);
        } else {
            adapter.setOnItemClickListener(this);
        }
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(CollectViewModel.class);
        viewModel.getMessageFavResult().observe(this, new Observer<DataLoadResult<List<MessageFavDTO>>>() {
            @Override
            public void onChanged(DataLoadResult<List<MessageFavDTO>> resource) {
                // LOADING is ignored here, and any status other than success shows the view
                // model's message.
                if (resource.status == DataLoadResultStatus.SUCCESS) {
                    dataChange(resource.data);
                } else if (resource.status != DataLoadResultStatus.LOADING) {
                    ToastUtils.showToastCenter(resource.msg, Toast.LENGTH_SHORT);
                }
            }
        });
        viewModel.getDelMessageFavResult().observe(this, new Observer<DataLoadResult<Void>>() {
            @Override
            public void onChanged(DataLoadResult<Void> resource) {
                // After a successful delete, the list is requested again once the loading dialog
                // closes, so the removed item drops out through the same observer path as the
                // first load.
                if (resource.status == DataLoadResultStatus.SUCCESS) {
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            viewModel.requestMessageFav();
                            ToastUtils.showToastCenter("已取消", Toast.LENGTH_SHORT);
                        }
                    });
                } else if (resource.status == DataLoadResultStatus.LOADING) {
                    showLoadingDialog("");
                } else {
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            if (MyUtils.isNotEmpty(resource.msg)) ToastUtils.showToastCenter(resource.msg, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        viewModel.getDownloadImageResult().observe(this, new Observer<DataLoadResult<String>>() {
            @Override
            public void onChanged(DataLoadResult<String> resource) {
                // A successful download carries a local file path. It is wrapped as an image
                // message and sent down the same routes as a text item: ForwardActivity in
                // browsing mode, or the confirm dialog for the current group or private chat.
                if (resource.status == DataLoadResultStatus.SUCCESS) {
                    dismissLoadingDialog();
                    String path = resource.data;
                    ArrayList<Message> forwardMessages = new ArrayList<>();
                    ImageMessage imageMessage = ImageMessage.obtain(Uri.fromFile(new File(path)));
                    // The message only carries the content; the conversation it reaches is chosen
                    // later by ForwardActivity, or by forwardMessage with this activity's own type
                    // and target id.
                    Message message = Message.obtain("", Conversation.ConversationType.PRIVATE, imageMessage);
                    forwardMessages.add(message);
                    boolean empty = MyUtils.isEmpty(targetId);
                    if (empty) {
                        toForwardActivity(forwardMessages);
                    } else {
                        // Types are compared by their numeric value; neither branch runs when the
                        // type is missing or of another kind.
                        if (conversationType != null && Conversation.ConversationType.GROUP.getValue() == conversationType.getValue()) {
                            if (groupEntity != null) {
                                List<GroupEntity> groups = new ArrayList<>();
                                groups.add(groupEntity);
                                showForwardDialog(groups, null, forwardMessages);
                            }
                        } else if (conversationType != null && Conversation.ConversationType.PRIVATE.getValue() == conversationType.getValue()) {
                            if (friendShipInfo != null) {
                                List<FriendShipInfo> friends = new ArrayList<>();
                                friends.add(friendShipInfo);
                                showForwardDialog(null, friends, forwardMessages);
                            }
                        }
                    }
                } else if (resource.status == DataLoadResultStatus.LOADING) {
                    showLoadingDialog("");
                } else {
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            if (MyUtils.isNotEmpty(resource.msg)) ToastUtils.showToastCenter(resource.msg, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        viewModel.getForwardSuccessLiveData().observe(this, new Observer<DataLoadResult>() {
            @Override
            public void onChanged(DataLoadResult dataLoadResult) {
                // Both success and failure close the screen. A network error shows the error's own
                // message, and other failures show a fixed string.
                if (dataLoadResult.status == DataLoadResultStatus.SUCCESS) {
                    dismissLoadingDialog();
                    showToast(R.string.forward__message_success);
                    finish();
                } else if (dataLoadResult.status == DataLoadResultStatus.LOADING) {
                    showLoadingDialog("");
                } else {
                    dismissLoadingDialog();
                    if (dataLoadResult.code == RongErrorCode.NETWORK_ERROR.getCode()) {
                        showToast(dataLoadResult.msg);
                    } else {
                        showToast(R.string.select_forward_message_defeat);
                    }
                    finish();
                }
            }
        });
        viewModel.getGroupEntityResult().observe(this, new Observer<GroupEntity>() {
            @Override
            public void onChanged(GroupEntity groupEntity) {
                // Null results are ignored, so a lookup that finds nothing keeps the previous
                // value.
                if (groupEntity != null) CollectActivity.this.groupEntity = groupEntity;
            }
        });
        viewModel.getFriendShipInfoResult().observe(this, new Observer<FriendShipInfo>() {
            @Override
            public void onChanged(FriendShipInfo friendShipInfo) {
                if (friendShipInfo != null) CollectActivity.this.friendShipInfo = friendShipInfo;
            }
        });
        // The list is requested on every creation. The database lookup runs only for a group or
        // private conversation type, so other types never get a forward target.
        viewModel.requestMessageFav();
        if (conversationType != null && Conversation.ConversationType.GROUP.getValue() == conversationType.getValue()) {
            viewModel.getGroupInfoInDB(targetId);
        } else if (conversationType != null && Conversation.ConversationType.PRIVATE.getValue() == conversationType.getValue()) {
            viewModel.getFriendShipInfoFromDB(targetId);
        }
    }

    private void dataChange(List<MessageFavDTO> datas) {
        // Null data is skipped. Each DTO becomes a row with the current user as sender and its
        // timestamp, which java.util.Date reads as milliseconds.
        if (datas == null) return;
        List<CollectAdapterModel> adapterModels = new ArrayList<>();
        for (MessageFavDTO data : datas) {
            CollectAdapterModel item = new CollectAdapterModel(data.getId(), data.getContent(), data.getType(), currentUserName,
                    new Date(data.getTimestamp()));
            adapterModels.add(item);
        }
        adapter.addBack(adapterModels);
    }

    private void enterImagePreview(String url) {
        Intent intent = new Intent(CollectActivity.this, FriendRemarksImagePreviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("showMore", false);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    private void showCollectLongClickDialog(CollectAdapterModel data) {
        CollectLongClickDialog dialog = new CollectLongClickDialog();
        dialog.setButtonClickListener(new CollectLongClickDialog.OnButtonClickListener() {
            @Override
            public void onClickForward() {
                ArrayList<Message> forwardMessages = new ArrayList<>();
                // Only text and image items can be forwarded. Text goes to ForwardActivity at
                // once, while an image is first downloaded under a local name and continues in the
                // download observer.
                Integer type = data.getType();
                if (type == MessageItemLongClickCollectAction.COLLECT_TEXT) {
                    TextMessage textMessage = TextMessage.obtain(data.getContent());
                    Message message = Message.obtain("", Conversation.ConversationType.PRIVATE, textMessage);
                    forwardMessages.add(message);
                    toForwardActivity(forwardMessages);
                } else if (type == MessageItemLongClickCollectAction.COLLECT_IMAGE) {
                    String fileName = getFileName(data);
                    viewModel.downloadImg(data, fileName);
                }
            }

            @Override
            public void onClickDelete() {
                // The result arrives in the delete observer, which refreshes the list.
                viewModel.delMessageFav(data.getId());
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Opens the forward screen with the given messages.
     */
    private void toForwardActivity(ArrayList<Message> forwardMessages) {
        // A null or empty list opens nothing.
        if (forwardMessages == null || forwardMessages.size() == 0) {
            return;
        }
        Intent intent = new Intent(this, ForwardActivity.class);
        intent.putParcelableArrayListExtra("forward_message_list", forwardMessages);
        intent.putExtra("forward_use_sdk", false);
        startActivity(intent);
    }

    private String getFileName(CollectAdapterModel data) {
        String content = data.getContent();
        String destination = content;
        int i = content.indexOf("?");
        if (i > 0) destination = content.substring(0, i);
        String[] split = destination.split("\\.");
        String suffix = split[split.length - 1];
        // When the last dot-separated piece is empty, or is not in the last path segment (the
        // dot was in the host or a directory), the file name falls back to the "jpg" extension.
        if (MyUtils.isEmpty(suffix) || suffix.contains("/")) suffix = "jpg";
        return "message_fav_" + data.getId() + "." + suffix;
    }

    /**
     * 转发
     */
    private void showForwardDialog(List<GroupEntity> groups, List<FriendShipInfo> friends, List<Message> messageList) {
        ForwardDialog.Builder builder = new ForwardDialog.Builder();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("group_list", (groups == null ? null : (ArrayList<? extends Parcelable>) groups));
        bundle.putParcelableArrayList("friend_list", (friends == null ? null : (ArrayList<? extends Parcelable>) friends));
        bundle.putParcelableArrayList("forward_message_list", (ArrayList<? extends Parcelable>) messageList);
        builder.setExpandParams(bundle);
        builder.setDialogButtonClickListener(new CommonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPositiveClick(View view, Bundle expandParams) {
                viewModel.forwardMessage(conversationType, targetId, messageList);
            }

            @Override
            public void onNegativeClick(View view, Bundle expandParams) {

            }
        });
        ForwardDialog dialog = builder.build();
        dialog.show(getSupportFragmentManager(), "forward_dialog");
    }

    @Override
    public void onClick(View view, int position, CollectAdapterModel data) {
        // Taps act only in forward mode. A text item goes straight to the confirm dialog, and an
        // image item is downloaded first and continues in the download observer.
        boolean empty = MyUtils.isEmpty(targetId);
        if (empty) {
            // do nothing
        } else {
            ArrayList<Message> forwardMessages = new ArrayList<>();
            Integer type = data.getType();
            if (type == MessageItemLongClickCollectAction.COLLECT_TEXT) {
                TextMessage textMessage = TextMessage.obtain(data.getContent());
                Message message = Message.obtain("", Conversation.ConversationType.PRIVATE, textMessage);
                forwardMessages.add(message);
                if (conversationType != null && Conversation.ConversationType.GROUP.getValue() == conversationType.getValue()) {
                    if (groupEntity != null) {
                        List<GroupEntity> groups = new ArrayList<>();
                        groups.add(groupEntity);
                        showForwardDialog(groups, null, forwardMessages);
                    }
                } else if (conversationType != null && Conversation.ConversationType.PRIVATE.getValue() == conversationType.getValue()) {
                    if (friendShipInfo != null) {
                        List<FriendShipInfo> friends = new ArrayList<>();
                        friends.add(friendShipInfo);
                        showForwardDialog(null, friends, forwardMessages);
                    }
                }
            } else if (type == MessageItemLongClickCollectAction.COLLECT_IMAGE) {
                String fileName = getFileName(data);
                viewModel.downloadImg(data, fileName);
            }
        }
    }

    @Override
    public boolean onLongClick(View view, int position, CollectAdapterModel data) {
        showCollectLongClickDialog(data);
        return false;
    }

    @Override
    public void onImageClick(View view, int position, CollectAdapterModel data) {
        // Previews the image, using the item's content as its URL.
        enterImagePreview(data.getContent());
    }
}
