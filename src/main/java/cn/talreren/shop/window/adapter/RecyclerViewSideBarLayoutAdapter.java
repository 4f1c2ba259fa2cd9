/*
 * Base RecyclerView adapter for a list with a side index: subclasses supply the SectionIndexer
 * methods and view holders, while this class holds the list, replaces it wholesale and counts a
 * null list as empty.
 */
package cn.talreren.shop.window.adapter;

import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewSideBarLayoutAdapter<V, T extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<T> implements SectionIndexer {
    protected List<V> data = new ArrayList<>();

    public void updateAndNotify(List<V> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<V> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
