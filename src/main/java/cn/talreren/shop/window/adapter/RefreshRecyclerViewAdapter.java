/*
 * Base adapter for a list loaded in pages: subclasses decide how a page is merged via addFront and
 * addBack, while this class holds the shared dataList, gives access by position and empties it for
 * a reload.
 */
package cn.talreren.shop.window.adapter;

import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.window.viewholder.BaseRefreshRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class RefreshRecyclerViewAdapter<T, V extends BaseRefreshRecyclerViewHolder>
        extends RecyclerView.Adapter<V> {
    protected List<T> dataList = new ArrayList<>();

    public abstract void addFront(List<T> dataList);

    public abstract void addBack(List<T> dataList);

    /**
     * Empties the list, as before a reload from the first page.
     */
    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public T get(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
