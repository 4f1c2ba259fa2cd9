/*
 * Callback that receives the tapped UserChatSearchMessageModel from a message search list.
 */
package cn.talreren.shop.window.viewholder.listener;

import cn.talreren.shop.window.model.UserChatSearchMessageModel;

public interface OnSearchUserChatMsgItemClickListener {
    void onMessageRecordClick(UserChatSearchMessageModel userChatSearchMessageModel);
}
