/*
 * Row for a message found while searching inside one chat. Unlike SearchMessageModel, the keyword
 * is the last constructor argument and the portrait field is named headerUrl, so the two
 * constructors take their arguments in different orders.
 */
package cn.talreren.shop.window.model;

import io.rong.imlib.model.Message;

/**
 * 在一个会话里搜到的一条消息：发送人名字和头像，keyword 用来高亮
 */
public class UserChatSearchMessageModel extends SearchModel<Message> {
    private String name;
    private String headerUrl;
    private String keyword;

    public UserChatSearchMessageModel(Message bean, int type, String name, String headerUrl, String keyword) {
        super(bean, type);
        this.name = name;
        this.headerUrl = headerUrl;
        this.keyword = keyword;
    }

    public String getName() {
        return name;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getKeyword() {
        return keyword;
    }
}
