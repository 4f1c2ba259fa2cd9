/*
 * Base holder of address book rows. Subclasses bind a ContactsRecyclerViewInfo in updateView, and
 * tap and long-press listeners attach to the whole row.
 */
package cn.talreren.shop.window.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.window.model.ContactsRecyclerViewInfo;

/**
 * 通讯录列表的行。Rows that can be selected override setChecked.
 */
public abstract class BaseContactsViewHolder extends RecyclerView.ViewHolder {

    public BaseContactsViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void updateView(ContactsRecyclerViewInfo info);

    public void setOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        itemView.setOnLongClickListener(listener);
    }

    /**
     * Does nothing by default, so rows without a check mark ignore selection.
     */
    public void setChecked(boolean checked) {
    }
}
