/*
 * Minimal generic holder. updateView receives the row's payload each time the holder is bound or
 * reused.
 */
package cn.talreren.shop.window.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 搜索、选择联系人列表的行：updateView 绑定一条数据。
 */
public abstract class BaseSearchViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseSearchViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void updateView(T itemData);
}
