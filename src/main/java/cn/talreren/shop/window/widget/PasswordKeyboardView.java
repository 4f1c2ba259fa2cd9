/*
 * Inflates a layout that holds a grid of keys and a back image. The grid is backed by a
 * PasswordKeyboardAdapter, and the view forwards clicks: key clicks go to the listener handed to
 * the adapter, and back-image clicks go to a stored listener.
 */
package cn.talreren.shop.window.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.talreren.shop.R;
import cn.talreren.shop.window.adapter.PasswordKeyboardAdapter;

public class PasswordKeyboardView extends RelativeLayout {
    private PasswordKeyboardAdapter adapter;
    private GridView keyboardGv;
    private ImageView keyboardBackIv;
    /**
     * May be null. Back clicks are ignored until a listener is set.
     */
    private View.OnClickListener keyboardBackOnClickListener;
    private Context context;

    public PasswordKeyboardView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView(null);
    }

    public PasswordKeyboardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    public PasswordKeyboardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.plugin_password_keyboard_view, this);
        keyboardBackIv = findViewById(R.id.keyboard_back_iv);
        keyboardGv = findViewById(R.id.keybord_gv);
        // The adapter is created during construction, so setOnItemClickListener can be called
        // right after the view is built.
        adapter = new PasswordKeyboardAdapter(this.context);
        keyboardGv.setAdapter(adapter);

        keyboardBackIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after construction still
                // receives clicks.
                if (null != keyboardBackOnClickListener) {
                    keyboardBackOnClickListener.onClick(v);
                }
            }
        });
    }

    public void setOnItemClickListener(PasswordKeyboardAdapter.OnItemClickListener listener) {
        // The listener goes straight to the adapter, and this view keeps no copy of it.
        adapter.setOnItemClickListener(listener);
    }

    public void setKeyboardBackOnClickListener(View.OnClickListener keyboardBackOnClickListener) {
        this.keyboardBackOnClickListener = keyboardBackOnClickListener;
    }
}
