/*
 * A fallback row holder for contacts entries that have no matching row type; binding leaves the
 * inflated view exactly as it is.
 */
package cn.talreren.shop.window.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import cn.talreren.shop.window.model.ContactsRecyclerViewInfo;

/**
 * 通讯录里没有对应行类型时的占位行，什么也不显示。
 */
public class EmptyViewHolder extends BaseContactsViewHolder {

    public EmptyViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void updateView(ContactsRecyclerViewInfo info) {
    }
}
