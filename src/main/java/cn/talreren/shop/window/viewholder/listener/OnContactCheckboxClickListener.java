/*
 * Callback that receives the contact checkbox model whose checkbox was tapped.
 */
package cn.talreren.shop.window.viewholder.listener;

import cn.talreren.shop.window.model.ContactCheckboxModel;

public interface OnContactCheckboxClickListener {
    void onContactCheckboxClick(ContactCheckboxModel contactCheckboxModel);
}
