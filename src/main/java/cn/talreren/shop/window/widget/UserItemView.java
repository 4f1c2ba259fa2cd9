/*
 * Inflates the user row layout into itself and keeps the avatar, name and divider views, so
 * callers can set them without looking them up.
 */
package cn.talreren.shop.window.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talreren.shop.R;

/**
 * 用户列表行：头像、名字和底部分隔线（黑名单列表的行布局根视图）。
 */
public class UserItemView extends LinearLayout {
    private final ImageView headerIv;
    private final TextView nameTv;
    private final View dividerV;

    public UserItemView(Context context) {
        this(context, null);
    }

    public UserItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // With this view as root, the layout's children are added directly to this LinearLayout;
        // the lookups below need those ids in view_user_item.
        LayoutInflater.from(context).inflate(R.layout.view_user_item, this);
        headerIv = findViewById(R.id.header_iv);
        nameTv = findViewById(R.id.name_tv);
        dividerV = findViewById(R.id.divider_v);
    }

    public void setName(String name) {
        nameTv.setText(name);
    }

    /**
     * Hands out the avatar view rather than setting an image here, so the caller loads the picture
     * into it.
     */
    public ImageView getHeaderImageView() {
        return headerIv;
    }

    public void setDividerVisibility(int visibility) {
        dividerV.setVisibility(visibility);
    }
}
