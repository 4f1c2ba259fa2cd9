/*
 * Search row for a conversation found by message search. The SDK result is the row's payload, and
 * the layout id is its view type. The display name and portrait URL are passed in by the caller,
 * not read from the result.
 */
package cn.talreren.shop.window.model;

import io.rong.imlib.model.SearchConversationResult;

/**
 * 搜到聊天记录的一个会话；filter 是搜索词，用来高亮
 */
public class SearchConversationModel extends SearchModel<SearchConversationResult> {
    private String filter;
    private String name;
    private String portraitUrl;

    public SearchConversationModel(SearchConversationResult bean, int type, String filter, String name, String portraitUrl) {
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
