/*
 * Header row of the contact picker, filled from the bean as either a string resource or plain
 * text.
 */
package cn.talreren.shop.window.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.window.model.ContactAdapterModel;

/**
 * 选择联系人列表的标题行：bean 是文字，或文字的资源 id。
 */
public class ContactTitleViewHolder extends BaseSearchViewHolder<ContactAdapterModel> {
    private final TextView titleTv;

    public ContactTitleViewHolder(@NonNull View itemView) {
        super(itemView);
        titleTv = itemView.findViewById(R.id.name_tv);
    }

    @Override
    public void updateView(ContactAdapterModel itemData) {
        Object bean = itemData.getBean();
        // An Integer is treated as a string resource id. setText(int) throws
        // Resources.NotFoundException for a number that is not one.
        if (bean instanceof Integer) {
            titleTv.setText((Integer) bean);
        } else {
            // null gives an empty title, so a recycled row does not keep old text.
            titleTv.setText(bean == null ? "" : bean.toString());
        }
    }
}
