/*
 * Base holder for refreshable lists. Subclasses bind one item of type T, and taps go to the whole
 * row unless a subclass redirects them.
 */
package cn.talreren.shop.window.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 刷新列表（RefreshRecyclerViewAdapter）的行：updateView 绑定一条数据。
 */
public abstract class BaseRefreshRecyclerViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseRefreshRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Called on every bind, including recycled holders, so it must set every view it changes.
     */
    public abstract void updateView(T data);

    /**
     * Row taps; holders that forward taps themselves override this.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }
}
