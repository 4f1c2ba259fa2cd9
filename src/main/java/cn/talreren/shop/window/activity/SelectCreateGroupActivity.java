/*
 * Lets the user tick friends and returns their ids as id_list in a RESULT_OK intent.
 * FriendLogic.getAllFriends supplies every friendship; showFriends keeps actual friends, sorts
 * them by name spelling, inserts a title row for each new first letter and passes the rows to
 * SelectContactAdapter, which is given this activity. Tick changes come back through
 * onContactCheckboxClick, which keeps checkedIds and the count on the confirm button up to date.
 * Because showFriends rebuilds each row's state from checkedIds, a later reload keeps earlier
 * picks.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.db.entity.FriendStatus;
import cn.talreren.shop.logic.FriendLogic;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.util.CharacterParser;
import cn.talreren.shop.window.adapter.SelectContactAdapter;
import cn.talreren.shop.window.model.ContactAdapterModel;
import cn.talreren.shop.window.model.ContactCheckboxModel;
import cn.talreren.shop.window.viewholder.listener.OnContactCheckboxClickListener;

/**
 * 选择好友建群：勾选好友后确定，结果 RESULT_OK 带 id_list（选中的好友 id）。
 * list_can_not_check_id_list 中的人显示为不可勾选（如已在群里的人），不计入结果。
 */
public class SelectCreateGroupActivity extends TitleBarActivity implements OnContactCheckboxClickListener {
    /**
     * Declared as ArrayList because putStringArrayListExtra needs that type; it holds each picked
     * id at most once.
     */
    private final ArrayList<String> checkedIds = new ArrayList<>();
    private List<String> canNotCheckIds;
    private SelectContactAdapter adapter;
    private Button confirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_create_group);
        setTitle(R.string.group_select_member_title);
        canNotCheckIds = getIntent().getStringArrayListExtra("list_can_not_check_id_list");
        // A caller that passes no list gets an empty one, so the contains checks in showFriends
        // need no null test.
        if (canNotCheckIds == null) {
            canNotCheckIds = new ArrayList<>();
        }
        confirmBtn = (Button) getRightBtn();
        // The confirm label starts at zero picks.
        confirmBtn.setText(getString(R.string.group_select_confirm, 0));
        confirmBtn.setOnClickListener(v -> {
            // Confirming with nothing ticked still returns RESULT_OK with an empty id_list.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("id_list", checkedIds));
            finish();
        });
        RecyclerView contactRv = findViewById(R.id.select_contact_rv);
        contactRv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectContactAdapter(this);
        contactRv.setAdapter(adapter);
        new FriendLogic(this).getAllFriends().observe(this, result -> {
            if (result.status == DataLoadResultStatus.SUCCESS && result.data != null) {
                showFriends(result.data);
            } else if (result.status == DataLoadResultStatus.ERROR) {
                showToast(result.msg);
            }
        });
    }

    /**
     * Friends only (not pending requests), by the first letter of the shown name, each letter
     * under a title row.
     */
    private void showFriends(List<FriendShipInfo> all) {
        List<FriendShipInfo> friends = new ArrayList<>();
        for (FriendShipInfo info : all) {
            // Blacklisted friends count as friends here and can be picked; pending and ignored
            // requests are left out.
            if (info.getStatus() == FriendStatus.IS_FRIEND.getStatusCode() || info.getStatus() == FriendStatus.IN_BLACK_LIST.getStatusCode()) {
                friends.add(info);
            }
        }
        // Sorting by spelling puts friends whose names share a first letter next to each other,
        // which the title grouping below depends on.
        Collections.sort(friends, (a, b) -> CharacterParser.getSpelling(name(a)).compareTo(CharacterParser.getSpelling(name(b))));
        List<ContactAdapterModel> models = new ArrayList<>();
        String lastLetter = null;
        for (FriendShipInfo friend : friends) {
            String letter = CharacterParser.getFirstLetter(name(friend));
            // A title row is added whenever the letter changes: Amy, Anna, Bob become title A,
            // Amy, Anna, title B, Bob. A letter that reappears after another letter gets a second
            // title row.
            if (!letter.equals(lastLetter)) {
                models.add(new ContactAdapterModel<>(letter, R.layout.recycler_view_contact_title_item));
                lastLetter = letter;
            }
            String id = friend.getUser().getId();
            // Disabled wins over checked, so an id on the blocked list is never shown ticked, even
            // if it was picked before.
            ContactCheckboxModel.CheckType checkType = canNotCheckIds.contains(id) ? ContactCheckboxModel.CheckType.DISABLE
                    : checkedIds.contains(id) ? ContactCheckboxModel.CheckType.CHECKED : ContactCheckboxModel.CheckType.NONE;
            models.add(new ContactCheckboxModel<>(friend, R.layout.recycler_view_contact_checkbox, checkType));
        }
        // The empty hint appears only when no friend passed the filter, since any friend also
        // brings a title row.
        findViewById(R.id.empty_tv).setVisibility(models.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
        adapter.setData(models);
    }

    /**
     * The display name wins when set; an empty one falls back to the nickname, the same name used
     * for sorting and titles.
     */
    private static String name(FriendShipInfo info) {
        return TextUtils.isEmpty(info.getDisplayName()) ? info.getUser().getNickname() : info.getDisplayName();
    }

    /**
     * The row has already toggled its check; this keeps the picked ids in step.
     */
    @Override
    public void onContactCheckboxClick(ContactCheckboxModel contactCheckboxModel) {
        String id = ((FriendShipInfo) contactCheckboxModel.getBean()).getUser().getId();
        // Removing first and then adding only when checked means repeated clicks never leave a
        // duplicate id, and an unticked id is dropped.
        checkedIds.remove(id);
        if (contactCheckboxModel.getCheckType() == ContactCheckboxModel.CheckType.CHECKED) {
            checkedIds.add(id);
        }
        // The label always shows the current number of picked ids.
        confirmBtn.setText(getString(R.string.group_select_confirm, checkedIds.size()));
    }
}
