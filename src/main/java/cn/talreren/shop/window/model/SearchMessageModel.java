/*
 * Search row for one message from the messaging SDK. The caller supplies the sender name and
 * portrait URL alongside the Message, and the row's layout id is its view type.
 */
package cn.talreren.shop.window.model;

import io.rong.imlib.model.Message;

/**
 * 搜到的一条消息；filter 是搜索词，用来高亮
 */
public class SearchMessageModel extends SearchModel<Message> {
    private String filter;
    private String name;
    private String portraitUrl;

    public SearchMessageModel(Message bean, int type, String filter, String name, String portraitUrl) {
        super(bean, type);
        this.filter = filter;
        this.name = name;
        this.portraitUrl = portraitUrl;
    }

    public String getFilter() {
        return filter;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }
}
