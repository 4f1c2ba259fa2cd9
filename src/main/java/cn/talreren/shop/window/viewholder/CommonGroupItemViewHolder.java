/*
 * Binds a group row of the address book. The name comes from the row model and the portrait from
 * the GroupEntity in data. setChecked shows or hides the check mark separately from updateView.
 */
package cn.talreren.shop.window.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.window.model.ContactsRecyclerViewInfo;

/**
 * 群组行：群头像、群名，选择模式下的勾。
 */
public class CommonGroupItemViewHolder extends BaseContactsViewHolder {
    private final ImageView portraitIv;
    private final TextView nameTv;
    private final ImageView checkIv;

    public CommonGroupItemViewHolder(@NonNull View itemView) {
        super(itemView);
        portraitIv = itemView.findViewById(R.id.portrait_iv);
        nameTv = itemView.findViewById(R.id.name_tv);
        checkIv = itemView.findViewById(R.id.check_iv);
    }

    @Override
    public void updateView(ContactsRecyclerViewInfo info) {
        nameTv.setText(info.getName());
        // The cast assumes the row was built by groupEntityToModel; any other data throws
        // ClassCastException.
        GroupEntity group = (GroupEntity) info.getData();
        ImageLoaderUtils.displayGroupPortraitImage(group.getPortraitUri(), portraitIv);
    }

    @Override
    public void setChecked(boolean checked) {
        // GONE rather than INVISIBLE, so an unchecked row gives the check mark's space back to the
        // layout.
        checkIv.setVisibility(checked ? View.VISIBLE : View.GONE);
    }
}
