/*
 * Binds an entry row such as new friends: an icon from the resource id in data, the name, and a
 * badge shown only when showUnread is set and the count is positive.
 */
package cn.talreren.shop.window.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.window.model.ContactsRecyclerViewInfo;

/**
 * 通讯录功能入口行（新的朋友、群组）：图标（data 为图标资源 id）、名字、未读数。
 */
public class ContactsFunViewHolder extends BaseContactsViewHolder {
    private final ImageView iconIv;
    private final TextView nameTv;
    private final TextView unreadTv;
    private final View dividerV;

    public ContactsFunViewHolder(@NonNull View itemView) {
        super(itemView);
        iconIv = itemView.findViewById(R.id.icon_iv);
        nameTv = itemView.findViewById(R.id.name_tv);
        unreadTv = itemView.findViewById(R.id.unread_tv);
        dividerV = itemView.findViewById(R.id.divider_v);
    }

    @Override
    public void updateView(ContactsRecyclerViewInfo info) {
        nameTv.setText(info.getName());
        if (info.getData() instanceof Integer) {
            iconIv.setImageResource((Integer) info.getData());
        } else {
            // Cleared rather than left alone, so a recycled row does not keep another entry's
            // icon.
            iconIv.setImageDrawable(null);
        }
        if (info.isShowUnread() && info.getUnreadNum() > 0) {
            // Counts above 99 are capped: 5 shows "5", 99 shows "99", and 100 shows "99+".
            unreadTv.setText(info.getUnreadNum() > 99 ? "99+" : String.valueOf(info.getUnreadNum()));
            unreadTv.setVisibility(View.VISIBLE);
        } else {
            // Hidden both when showUnread is false and when the count is zero or negative.
            unreadTv.setVisibility(View.GONE);
        }
    }

    public void setDividerVisibility(boolean visible) {
        dividerV.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
