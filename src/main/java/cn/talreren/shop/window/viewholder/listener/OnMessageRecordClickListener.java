/*
 * Callback that receives the message search result a user tapped.
 */
package cn.talreren.shop.window.viewholder.listener;

import cn.talreren.shop.window.model.SearchMessageModel;

public interface OnMessageRecordClickListener {
    void onMessageRecordClick(SearchMessageModel searchMessageModel);
}
