/*
 * Shows transfer records, one TransferDetailAdapterModel per row, in a refreshable list whose
 * dataList and get come from RefreshRecyclerViewAdapter. Rows are inflated from
 * TransferDetailViewHolder.RES_ID and filled only by updateView, with no click handling.
 */
package cn.talreren.shop.plugin.redpacket.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.talreren.shop.plugin.redpacket.adapter.viewholder.TransferDetailViewHolder;
import cn.talreren.shop.plugin.redpacket.adapter.model.TransferDetailAdapterModel;
import cn.talreren.shop.window.adapter.RefreshRecyclerViewAdapter;

import java.util.List;

/**
 * 转账收入/支出列表。
 * Pages are appended by addBack (load-more) or put in front by addFront.
 */
public class TransferDetailAdapter extends RefreshRecyclerViewAdapter<TransferDetailAdapterModel, TransferDetailViewHolder> {
    /**
     * Null pages are skipped. Rows put in front shift every old position, e.g. 5 new rows move old
     * row 0 to row 5, so the whole list is redrawn.
     */
    @Override
    public void addFront(List<TransferDetailAdapterModel> list) {
        if (list != null) {
            dataList.addAll(0, list);
            notifyDataSetChanged();
        }
    }

    @Override
    public void addBack(List<TransferDetailAdapterModel> list) {
        if (list != null) {
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public TransferDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(TransferDetailViewHolder.RES_ID, parent, false);
        return new TransferDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TransferDetailViewHolder holder, int position) {
        holder.updateView(get(position));
    }
}
