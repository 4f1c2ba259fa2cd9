/*
 * Generic row of the contact picker. The row holder casts bean or tests it with instanceof, and
 * resId selects the layout.
 */
package cn.talreren.shop.window.model;

/**
 * 选择联系人列表的一行。resId 是这一行的布局 id，同时用作 RecyclerView 的 view type
 */
public class ContactAdapterModel<T> {
    private T bean;
    private int resId;

    public ContactAdapterModel(T bean, int resId) {
        this.bean = bean;
        this.resId = resId;
    }

    public T getBean() {
        return bean;
    }

    public int getResId() {
        return resId;
    }
}
