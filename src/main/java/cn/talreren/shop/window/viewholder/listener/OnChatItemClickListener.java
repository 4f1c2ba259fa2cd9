/*
 * Callback that receives the conversation search result a user tapped.
 */
package cn.talreren.shop.window.viewholder.listener;

import cn.talreren.shop.window.model.SearchConversationModel;

public interface OnChatItemClickListener {
    void OnChatItemClicked(SearchConversationModel searchConversationModel);
}
