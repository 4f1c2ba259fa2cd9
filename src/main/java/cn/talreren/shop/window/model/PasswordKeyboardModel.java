/*
 * Fixed key of the password keypad. Both values are set by the constructor and only read through
 * getters.
 */
package cn.talreren.shop.window.model;

/**
 * 密码键盘的一个键。num 为 -1 表示没有数字：del 为 true 是删除键，否则是空白键
 */
public class PasswordKeyboardModel {
    private int num;
    private boolean del;

    public PasswordKeyboardModel(int num, boolean del) {
        this.num = num;
        this.del = del;
    }

    public int getNum() {
        return num;
    }

    public boolean isDel() {
        return del;
    }
}
