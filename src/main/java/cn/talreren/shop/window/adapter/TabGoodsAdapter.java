/*
 * Adapter for the two-column goods grid, built on RefreshRecyclerViewAdapter's dataList. New pages
 * are inserted at the front or appended at the back, and every row is bound by TabGoodsViewHolder.
 */
package cn.talreren.shop.window.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.talreren.shop.window.viewholder.TabGoodsViewHolder;
import cn.talreren.shop.window.model.TabGoodsAdapterModel;

import java.util.List;

/**
 * 商品列表（两列网格）。
 * Pages are appended by addBack (load-more) or put in front by addFront.
 */
public class TabGoodsAdapter extends RefreshRecyclerViewAdapter<TabGoodsAdapterModel, TabGoodsViewHolder> {
    @Override
    public void addFront(List<TabGoodsAdapterModel> list) {
        if (list != null) {
            // The page keeps its own order at the top; for example, adding [a, b] to [c] gives [a,
            // b, c]. A null list is ignored.
            dataList.addAll(0, list);
            // The whole list is rebound, because inserting at index 0 shifts every existing
            // position.
            notifyDataSetChanged();
        }
    }

    @Override
    public void addBack(List<TabGoodsAdapterModel> list) {
        if (list != null) {
            // Load-more pages go at the end; as with addFront, a null list changes nothing.
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public TabGoodsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(TabGoodsViewHolder.RES_ID, parent, false);
        return new TabGoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TabGoodsViewHolder holder, int position) {
        holder.updateView(get(position));
    }
}
