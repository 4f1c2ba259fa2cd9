/*
 * Adds a check state that can change to a contact row. The checkbox holder switches it between
 * NONE and CHECKED on a tap and never changes a DISABLE row.
 */
package cn.talreren.shop.window.model;

/**
 * 带勾选框的联系人行。DISABLE 表示不能勾选（例如已在群里的人）
 */
public class ContactCheckboxModel<T> extends ContactAdapterModel<T> {
    public enum CheckType {
        NONE,
        CHECKED,
        DISABLE
    }

    private CheckType checkType;

    public ContactCheckboxModel(T bean, int resId, CheckType checkType) {
        super(bean, resId);
        this.checkType = checkType;
    }

    public CheckType getCheckType() {
        return checkType;
    }

    public void setCheckType(CheckType checkType) {
        this.checkType = checkType;
    }
}
