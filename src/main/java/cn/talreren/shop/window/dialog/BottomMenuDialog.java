/*
 * Shared base for bottom-sheet menus: a column of text rows above a Cancel row. onCreateView
 * inflates the layout, finds the menu container and then calls addItems, where subclasses call
 * addItem once per row. onStart pins the window to the bottom at full width with a transparent
 * background.
 */
package cn.talreren.shop.window.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.talreren.shop.R;

/**
 * 底部菜单对话框的共用部分：一列菜单项加“取消”。Subclasses add their items in addItems.
 */
abstract class BottomMenuDialog extends DialogFragment {
    private LinearLayout menuLl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_bottom_menu, container, false);
        // menuLl must be found before addItems runs, because addItem adds every row to it.
        menuLl = view.findViewById(R.id.bottom_menu_ll);
        view.findViewById(R.id.bottom_menu_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addItems();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    protected abstract void addItems();

    protected void addItem(String text, View.OnClickListener listener) {
        // A one-pixel divider goes before every row except the first, so two items give item,
        // divider, item.
        if (menuLl.getChildCount() > 0) {
            View divider = new View(getContext());
            divider.setBackgroundColor(getResources().getColor(R.color.divider));
            menuLl.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(16);
        item.setTextColor(getResources().getColor(R.color.text_main));
        item.setBackgroundResource(R.drawable.mine_setting_item_selector);
        item.setOnClickListener(listener);
        menuLl.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.row_height)));
    }
}
