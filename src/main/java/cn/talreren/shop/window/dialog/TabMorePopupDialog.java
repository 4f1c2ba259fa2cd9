/*
 * Drop-down "+" menu anchored to a button. The constructor inflates the layout, routes all four
 * items to onClick, and makes the popup focusable and dismissable by outside touches.
 * showPopupWindow dims the host activity's window before showing the menu, and the dismiss
 * listener restores full opacity however the menu closes. Two items call the listener; the other
 * two start screens from the host activity.
 */
package cn.talreren.shop.window.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import cn.talreren.shop.R;
import cn.talreren.shop.window.activity.AddFriendActivity;
import cn.talreren.shop.window.activity.ScanActivity;

/**
 * 会话页右上角“+”菜单：发起聊天、创建群组（交给监听器），添加朋友、扫一扫（直接打开页面）。
 */
public class TabMorePopupDialog extends PopupWindow implements View.OnClickListener {
    /**
     * Host whose window alpha is changed, and which starts the add-friend and scan screens.
     */
    private final Activity activity;
    private final OnPopWindowItemClickListener listener;

    public TabMorePopupDialog(Activity activity, OnPopWindowItemClickListener listener) {
        // The final true makes the popup focusable, so it receives key events such as Back.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_tab_more, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.listener = listener;
        View contentView = getContentView();
        contentView.findViewById(R.id.tab_more_start_chat_tv).setOnClickListener(this);
        contentView.findViewById(R.id.tab_more_create_group_tv).setOnClickListener(this);
        contentView.findViewById(R.id.tab_more_add_friend_tv).setOnClickListener(this);
        contentView.findViewById(R.id.tab_more_scan_tv).setOnClickListener(this);
        setOutsideTouchable(true);
        // A background drawable is set so that outside touches dismiss the popup. A transparent
        // one keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.AnimationMainTitleMore);
        // Restoring alpha here, rather than in onClick, covers every way of closing, including
        // outside taps and Back.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Shows the menu below anchor, moved by the offsets, and dims the screen to alpha meanwhile.
     */
    public void showPopupWindow(ImageButton anchor, float alpha, int xOffset, int yOffset) {
        // The screen is dimmed first, then the menu is shown. For example, alpha 0.7f keeps the
        // activity at 70% opacity until the dismiss listener sets it back to 1.
        setWindowAlpha(alpha);
        showAsDropDown(anchor, xOffset, yOffset);
    }

    private void setWindowAlpha(float alpha) {
        // The window's LayoutParams are read, changed and written back with setAttributes, which
        // applies the change to the window.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first restores the window alpha before a new screen or the listener's UI
        // appears.
        dismiss();
        int id = v.getId();
        if (id == R.id.tab_more_start_chat_tv) {
            // listener is not null-checked, so callers must pass one.
            listener.onStartChatClick();
        } else if (id == R.id.tab_more_create_group_tv) {
            listener.onCreateGroupClick();
        } else if (id == R.id.tab_more_add_friend_tv) {
            activity.startActivity(new Intent(activity, AddFriendActivity.class));
        } else if (id == R.id.tab_more_scan_tv) {
            activity.startActivity(new Intent(activity, ScanActivity.class));
        }
    }

    public interface OnPopWindowItemClickListener {
        void onStartChatClick();

        void onCreateGroupClick();
    }
}
