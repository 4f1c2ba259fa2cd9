/*
 * Binds a contacts letter-header row by showing the name of one ContactsRecyclerViewInfo in the
 * row's name_tv.
 */
package cn.talreren.shop.window.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.window.model.ContactsRecyclerViewInfo;

/**
 * 通讯录字母标题行。
 */
public class ContactsTextViewHolder extends BaseContactsViewHolder {
    private final TextView nameTv;

    public ContactsTextViewHolder(@NonNull View itemView) {
        super(itemView);
        // Looked up once here, so each rebind through updateView only sets the text.
        nameTv = itemView.findViewById(R.id.name_tv);
    }

    @Override
    public void updateView(ContactsRecyclerViewInfo info) {
        nameTv.setText(info.getName());
    }
}
