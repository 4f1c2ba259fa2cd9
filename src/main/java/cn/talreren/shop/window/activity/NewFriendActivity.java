/*
 * Lists friend requests and accepted requests that carried a message. TabContactsViewModel loads
 * every friendship; its result goes through updateRequests, which filters and sorts into the
 * requests list that the anonymous adapter reads. Accept and ignore buttons call agreeFriend and
 * ignoreFriend on the same view model, and the observer of that operation only reports errors.
 * Tapping a row opens FriendDetailActivity with the other user's id.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.db.entity.FriendStatus;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.window.vm.TabContactsViewModel;

/**
 * 新的朋友：收到的好友请求（接受、忽略），以及发出的、已忽略的和已通过的请求。点一行打开对方资料页
 */
public class NewFriendActivity extends TitleBarActivity {
    /**
     * Shared by updateRequests and the adapter; it is cleared and refilled in place, so the
     * adapter always reads the same list object.
     */
    private final List<FriendShipInfo> requests = new ArrayList<>();
    private RecyclerView.Adapter<RequestHolder> adapter;
    private TextView emptyTv;
    private TabContactsViewModel tabContactsViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.new_friend_title);
        setContentView(R.layout.activity_new_friend);
        getRightBtn().setVisibility(View.GONE);
        emptyTv = findViewById(R.id.new_friend_empty_tv);
        RecyclerView listRv = findViewById(R.id.new_friend_rv);
        listRv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<RequestHolder>() {
            @NonNull
            @Override
            public RequestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RequestHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_friend, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RequestHolder holder, int position) {
                holder.bind(requests.get(position));
            }

            @Override
            public int getItemCount() {
                return requests.size();
            }
        };
        listRv.setAdapter(adapter);

        // Scoped to this activity, so the row buttons and both observers use the one view model
        // instance.
        tabContactsViewModel = ViewModelProviders.of(this).get(TabContactsViewModel.class);
        tabContactsViewModel.getLoadAllFriendInfoResult().observe(this, result -> {
            if (result.status == DataLoadResultStatus.SUCCESS && result.data != null) {
                updateRequests(result.data);
            } else if (result.status == DataLoadResultStatus.ERROR) {
                // Loading results and other non-success, non-error states fall through both
                // branches and change nothing.
                showToast(result.msg);
            }
        });
        tabContactsViewModel.getOperateFriendResult().observe(this, result -> {
            if (result.status == DataLoadResultStatus.ERROR) {
                showToast(result.msg);
            }
        });
        // Called after both observers are registered, so the first load result reaches
        // updateRequests.
        tabContactsViewModel.loadFriendShip();
    }

    /**
     * Pending requests and accepted ones that came with a message, newest first.
     */
    private void updateRequests(List<FriendShipInfo> list) {
        requests.clear();
        for (FriendShipInfo info : list) {
            FriendStatus status = FriendStatus.getStatus(info.getStatus());
            // Sent, received and ignored requests are always kept, whatever their message.
            boolean request = status == FriendStatus.SEND_REQUEST || status == FriendStatus.RECEIVE_REQUEST
                    || status == FriendStatus.IGNORE_REQUEST;
            // Accepted friendships show up only with a non-empty message: an accepted entry whose
            // message is null or "" is dropped, while a message of only spaces still counts.
            if (request || (status == FriendStatus.IS_FRIEND && !TextUtils.isEmpty(info.getMessage()))) {
                requests.add(info);
            }
        }
        // Arguments are swapped to sort newest first: entries updated at 200 and 100 come out as
        // 200, then 100. Long.compare avoids the overflow that subtracting the two values could
        // cause.
        Collections.sort(requests, (a, b) -> Long.compare(time(b), time(a)));
        adapter.notifyDataSetChanged();
        // The empty hint is recomputed after every load, so it appears when the filter leaves
        // nothing.
        emptyTv.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static long time(FriendShipInfo info) {
        // A missing update time counts as 0, which sorts the entry after every entry that has a
        // positive time.
        return info.getUpdatedAt() == null ? 0 : info.getUpdatedAt();
    }

    private class RequestHolder extends RecyclerView.ViewHolder {
        private final ImageView headerIv;
        private final TextView nameTv;
        private final TextView messageTv;
        private final Button acceptBtn;
        private final Button ignoreBtn;
        private final TextView stateTv;

        RequestHolder(View itemView) {
            super(itemView);
            headerIv = itemView.findViewById(R.id.new_friend_header_iv);
            nameTv = itemView.findViewById(R.id.new_friend_name_tv);
            messageTv = itemView.findViewById(R.id.new_friend_message_tv);
            acceptBtn = itemView.findViewById(R.id.new_friend_accept_btn);
            ignoreBtn = itemView.findViewById(R.id.new_friend_ignore_btn);
            stateTv = itemView.findViewById(R.id.new_friend_state_tv);
        }

        void bind(FriendShipInfo info) {
            // The id is captured per bind, so the listeners below act on this row even after the
            // list changes.
            String friendId = info.getUser().getId();
            // The display name wins when set; an empty one falls back to the user's nickname.
            nameTv.setText(TextUtils.isEmpty(info.getDisplayName()) ? info.getUser().getNickname() : info.getDisplayName());
            messageTv.setText(info.getMessage());
            ImageLoaderUtils.displayUserPortraitImage(info.getUser().getPortraitUri(), headerIv);
            FriendStatus status = FriendStatus.getStatus(info.getStatus());
            // Only requests received from others get accept and ignore buttons; every other row
            // shows a state label instead.
            boolean received = status == FriendStatus.RECEIVE_REQUEST;
            acceptBtn.setVisibility(received ? View.VISIBLE : View.GONE);
            ignoreBtn.setVisibility(received ? View.VISIBLE : View.GONE);
            stateTv.setVisibility(received ? View.GONE : View.VISIBLE);
            if (status == FriendStatus.SEND_REQUEST) {
                stateTv.setText(R.string.new_friend_state_sent);
            } else if (status == FriendStatus.IGNORE_REQUEST) {
                stateTv.setText(R.string.new_friend_state_ignored);
            } else {
                stateTv.setText(R.string.new_friend_state_added);
            }
            // Listeners are set on every bind because holders are recycled; otherwise a reused row
            // would act on the id of the row it showed before.
            acceptBtn.setOnClickListener(v -> tabContactsViewModel.agreeFriend(friendId));
            ignoreBtn.setOnClickListener(v -> tabContactsViewModel.ignoreFriend(friendId));
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent(NewFriendActivity.this, FriendDetailActivity.class);
                intent.putExtra("target_id", friendId);
                startActivity(intent);
            });
        }
    }
}
