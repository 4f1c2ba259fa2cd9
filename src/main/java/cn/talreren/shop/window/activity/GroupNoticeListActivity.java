/*
 * Lists group join requests from GroupLogic.getGroupNotices and lets the user accept or refuse the
 * waiting ones. loadNotices fills the inner NoticeAdapter, whose rows call answer. After a
 * successful answer the whole list is fetched again rather than one row being patched. The
 * adapter's notices list is replaced wholesale on each load and is read by the bind and count
 * methods.
 */
package cn.talreren.shop.window.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.GroupNoticeInfo;
import cn.talreren.shop.logic.GroupLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.rong.RongManager;

/**
 * 群通知：我管理的群的入群申请（同意 / 拒绝），以及我自己的申请的状态。
 */
public class GroupNoticeListActivity extends TitleBarActivity {
    /**
     * Set in onCreate before loadNotices runs or any row can call answer.
     */
    private GroupLogic groupLogic;
    private final NoticeAdapter adapter = new NoticeAdapter();
    private TextView emptyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice_list);
        setTitle(R.string.group_notice_title);
        getRightBtn().setVisibility(View.GONE);
        groupLogic = new GroupLogic(getApplication());
        emptyTv = findViewById(R.id.empty_tv);
        RecyclerView noticeRv = findViewById(R.id.notice_rv);
        noticeRv.setLayoutManager(new LinearLayoutManager(this));
        noticeRv.setAdapter(adapter);
        loadNotices();
    }

    private void loadNotices() {
        groupLogic.getGroupNotices().observe(this, result -> {
            if (result.status == DataLoadResultStatus.SUCCESS) {
                // A null result becomes an empty list, so getItemCount and the isEmpty check never
                // see null.
                adapter.notices = result.data != null ? result.data : new ArrayList<>();
                adapter.notifyDataSetChanged();
                emptyTv.setVisibility(adapter.notices.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (result.status == DataLoadResultStatus.ERROR) {
                showToast(result.msg);
            }
        });
    }

    /**
     * The loading dialog stays up until the call reports success or error, and other statuses are
     * ignored. On success the list is reloaded so the answered row shows its new state.
     */
    private void answer(GroupNoticeInfo notice, boolean accept) {
        showLoadingDialog("");
        // Both calls take only the notice id; the flag just chooses which one runs.
        LiveData<DataLoadResult<GroupNoticeInfo>> call = accept
                ? groupLogic.acceptGroupApply(notice.getId()) : groupLogic.refuseGroupApply(notice.getId());
        call.observe(this, result -> {
            if (result.status == DataLoadResultStatus.SUCCESS) {
                dismissLoadingDialog();
                loadNotices();
            } else if (result.status == DataLoadResultStatus.ERROR) {
                dismissLoadingDialog();
                showToast(result.msg);
            }
        });
    }

    private class NoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<GroupNoticeInfo> notices = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough; the
            // child views are looked up again on every bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_group_notice, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            GroupNoticeInfo notice = notices.get(position);
            View item = holder.itemView;
            ((TextView) item.findViewById(R.id.notice_title_tv)).setText(
                    getString(R.string.group_notice_apply, notice.getRequesterNickName(), notice.getGroupNickName()));
            // Only a waiting request of someone else can be answered here; my own shows its state.
            boolean canAnswer = notice.getStatus() == GroupLogic.NOTICE_WAITING
                    && !RongManager.getInstance().getCurrentUserId().equals(notice.getRequesterId());
            View acceptBtn = item.findViewById(R.id.notice_accept_btn);
            View refuseBtn = item.findViewById(R.id.notice_refuse_btn);
            acceptBtn.setVisibility(canAnswer ? View.VISIBLE : View.GONE);
            refuseBtn.setVisibility(canAnswer ? View.VISIBLE : View.GONE);
            // Listeners are set on each bind so a recycled row always answers for the notice now
            // in it; they can only be tapped when canAnswer made the buttons visible.
            acceptBtn.setOnClickListener(v -> answer(notice, true));
            refuseBtn.setOnClickListener(v -> answer(notice, false));
            TextView statusTv = item.findViewById(R.id.notice_status_tv);
            // The status text and the two buttons are never shown together.
            statusTv.setVisibility(canAnswer ? View.GONE : View.VISIBLE);
            // Any status other than accepted or refused shows the waiting text; for example, my
            // own request that is still waiting has canAnswer false and so shows "waiting" instead
            // of buttons.
            statusTv.setText(notice.getStatus() == GroupLogic.NOTICE_ACCEPTED ? R.string.group_notice_accepted
                    : notice.getStatus() == GroupLogic.NOTICE_REFUSED ? R.string.group_notice_refused : R.string.group_notice_waiting);
        }

        @Override
        public int getItemCount() {
            return notices.size();
        }
    }
}
