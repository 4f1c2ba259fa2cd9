/*
 * Long-press menu for a saved item with "转发" (forward) and "删除" (delete) rows, reported to an
 * optional listener.
 */
package cn.talreren.shop.window.dialog;

import android.view.View;

/**
 * 收藏长按菜单：转发、删除。
 */
public class CollectLongClickDialog extends BottomMenuDialog {
    private OnButtonClickListener buttonClickListener;

    public void setButtonClickListener(OnButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    @Override
    protected void addItems() {
        addItem("转发", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rows close the menu first, then call the listener if one is set; without a
                // listener a tap only closes the menu.
                dismiss();
                if (buttonClickListener != null) {
                    buttonClickListener.onClickForward();
                }
            }
        });
        addItem("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (buttonClickListener != null) {
                    buttonClickListener.onClickDelete();
                }
            }
        });
    }

    public interface OnButtonClickListener {
        void onClickForward();

        void onClickDelete();
    }
}
