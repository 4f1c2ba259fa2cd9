/*
 * Binds a friend row of the address book. The name arrives already resolved in the row model, and
 * the portrait comes from the user inside the FriendShipInfo. setChecked and setDividerVisibility
 * change the check mark and divider apart from binding.
 */
package cn.talreren.shop.window.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.window.model.ContactsRecyclerViewInfo;

/**
 * 通讯录好友行：头像、名字（备注名优先），选择模式下的勾。
 */
public class ContactsFriendViewHolder extends BaseContactsViewHolder {
    private final ImageView portraitIv;
    private final TextView nameTv;
    private final ImageView checkIv;
    private final View dividerV;

    public ContactsFriendViewHolder(@NonNull View itemView) {
        super(itemView);
        portraitIv = itemView.findViewById(R.id.portrait_iv);
        nameTv = itemView.findViewById(R.id.name_tv);
        checkIv = itemView.findViewById(R.id.check_iv);
        dividerV = itemView.findViewById(R.id.divider_v);
    }

    @Override
    public void updateView(ContactsRecyclerViewInfo info) {
        nameTv.setText(info.getName());
        // The cast assumes data was set by friendShipToModel; group data or icon ids would throw.
        FriendShipInfo friendShip = (FriendShipInfo) info.getData();
        ImageLoaderUtils.displayUserPortraitImage(friendShip.getUser().getPortraitUri(), portraitIv);
    }

    @Override
    public void setChecked(boolean checked) {
        checkIv.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    public void setDividerVisibility(boolean visible) {
        // GONE also removes the divider's space from the layout.
        dividerV.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
