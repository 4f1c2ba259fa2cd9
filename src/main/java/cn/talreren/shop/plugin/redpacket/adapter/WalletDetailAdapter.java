/*
 * Shows wallet history, one WalletDetailAdapterModel per row, in a refreshable list whose dataList
 * and get come from RefreshRecyclerViewAdapter. Rows are inflated from
 * WalletDetailViewHolder.RES_ID and filled only by updateView, and rows take no clicks.
 */
package cn.talreren.shop.plugin.redpacket.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.talreren.shop.plugin.redpacket.adapter.viewholder.WalletDetailViewHolder;
import cn.talreren.shop.plugin.redpacket.adapter.model.WalletDetailAdapterModel;
import cn.talreren.shop.window.adapter.RefreshRecyclerViewAdapter;

import java.util.List;

/**
 * 钱包明细列表。
 * Pages are appended by addBack (load-more) or put in front by addFront.
 */
public class WalletDetailAdapter extends RefreshRecyclerViewAdapter<WalletDetailAdapterModel, WalletDetailViewHolder> {
    @Override
    public void addFront(List<WalletDetailAdapterModel> list) {
        if (list != null) {
            dataList.addAll(0, list);
            notifyDataSetChanged();
        }
    }

    /**
     * Null pages are skipped. A page of 20 after 40 rows lands at positions 40 to 59, and the
     * whole list is redrawn.
     */
    @Override
    public void addBack(List<WalletDetailAdapterModel> list) {
        if (list != null) {
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public WalletDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(WalletDetailViewHolder.RES_ID, parent, false);
        return new WalletDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WalletDetailViewHolder holder, int position) {
        holder.updateView(get(position));
    }
}
