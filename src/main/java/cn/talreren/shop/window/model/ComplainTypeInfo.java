/*
 * Complaint reason. id and text have only getters and no constructor sets them, so checked is the
 * only value the shown code changes.
 */
package cn.talreren.shop.window.model;

/**
 * 投诉原因；checked 只在界面上用
 */
public class ComplainTypeInfo {
    private int id;
    private String text;
    private boolean checked;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
