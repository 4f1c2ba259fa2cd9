/*
 * Base row of the search lists. getData returns the payload, and getType returns the layout id
 * given at construction.
 */
package cn.talreren.shop.window.model;

/**
 * 搜索结果列表的一行。type 是这一行的布局 id，同时用作 RecyclerView 的 view type
 */
public class SearchModel<T> {
    private T bean;
    private int type;

    public SearchModel(T bean, int type) {
        this.bean = bean;
        this.type = type;
    }

    public T getData() {
        return bean;
    }

    public int getType() {
        return type;
    }
}
