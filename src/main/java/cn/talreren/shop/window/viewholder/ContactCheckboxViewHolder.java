/*
 * Picker row for a friend or a group, with a check mark. updateView keeps the bound model and
 * draws it. The click listener, set once in the constructor, flips the model's own state, redraws
 * and notifies the listener, so the choice lives in the model and survives recycling. DISABLE rows
 * ignore taps and are drawn selected but faded.
 */
package cn.talreren.shop.window.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.window.model.ContactAdapterModel;
import cn.talreren.shop.window.model.ContactCheckboxModel;
import cn.talreren.shop.window.viewholder.listener.OnContactCheckboxClickListener;

/**
 * 选择联系人的勾选行（好友或群组）。点击在“选中/未选中”间切换并通知监听器；DISABLE 的行不能点。
 */
public class ContactCheckboxViewHolder extends BaseSearchViewHolder<ContactAdapterModel> {
    private final ImageView checkIv;
    private final ImageView portraitIv;
    private final TextView nameTv;
    /**
     * Last bound model, read by the click handler; null until the first bind.
     */
    private ContactCheckboxModel model;

    public ContactCheckboxViewHolder(@NonNull View itemView, final OnContactCheckboxClickListener listener) {
        super(itemView);
        checkIv = itemView.findViewById(R.id.check_iv);
        portraitIv = itemView.findViewById(R.id.portrait_iv);
        nameTv = itemView.findViewById(R.id.name_tv);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before any bind, or on disabled rows, are ignored, so the listener never
                // receives a DISABLE model.
                if (model == null || model.getCheckType() == ContactCheckboxModel.CheckType.DISABLE) {
                    return;
                }
                // NONE becomes CHECKED and CHECKED becomes NONE; DISABLE never gets this far.
                model.setCheckType(model.getCheckType() == ContactCheckboxModel.CheckType.CHECKED
                        ? ContactCheckboxModel.CheckType.NONE : ContactCheckboxModel.CheckType.CHECKED);
                showCheckType();
                if (listener != null) {
                    listener.onContactCheckboxClick(model);
                }
            }
        });
    }

    @Override
    public void updateView(ContactAdapterModel itemData) {
        // The cast assumes every row given to this holder is a ContactCheckboxModel; a plain
        // ContactAdapterModel throws.
        model = (ContactCheckboxModel) itemData;
        Object bean = itemData.getBean();
        if (bean instanceof FriendShipInfo) {
            FriendShipInfo friend = (FriendShipInfo) bean;
            // Uses the display name if it is not empty, else the nickname, the same rule as
            // friendShipToModel.
            nameTv.setText(TextUtils.isEmpty(friend.getDisplayName()) ? friend.getUser().getNickname() : friend.getDisplayName());
            ImageLoaderUtils.displayUserPortraitImage(friend.getUser().getPortraitUri(), portraitIv);
        } else if (bean instanceof GroupEntity) {
            GroupEntity group = (GroupEntity) bean;
            nameTv.setText(group.getName());
            ImageLoaderUtils.displayGroupPortraitImage(group.getPortraitUri(), portraitIv);
        }
        // A bean of any other type leaves the previous name and portrait in place, but the check
        // mark is still redrawn.
        showCheckType();
    }

    private void showCheckType() {
        ContactCheckboxModel.CheckType type = model.getCheckType();
        // Only NONE shows the empty icon, so a DISABLE row shows the selected icon at 0.4 alpha.
        checkIv.setImageResource(type == ContactCheckboxModel.CheckType.NONE ? R.drawable.rb_n : R.drawable.rb_s);
        checkIv.setAlpha(type == ContactCheckboxModel.CheckType.DISABLE ? 0.4f : 1f);
    }
}
