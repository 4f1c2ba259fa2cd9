/*
 * Shows top-up records (PayOrderDTO) in a refreshable list backed by RefreshRecyclerViewAdapter's
 * dataList and get. Each row is inflated from RechargeDetailViewHolder.RES_ID and filled by
 * updateView. Taps and long presses go, with the row's position and record, to the single listener
 * the caller sets.
 */
package cn.talreren.shop.plugin.redpacket.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.talreren.shop.plugin.redpacket.adapter.viewholder.RechargeDetailViewHolder;
import cn.talreren.shop.plugin.redpacket.net.model.PayOrderDTO;
import cn.talreren.shop.window.adapter.RefreshRecyclerViewAdapter;

import java.util.List;

/**
 * 充值记录列表。
 * Pages are appended by addBack (load-more) or put in front by addFront.
 */
public class RechargeDetailAdapter extends RefreshRecyclerViewAdapter<PayOrderDTO, RechargeDetailViewHolder> {
    /**
     * Stays null until setOnItemClickListener is called; until then taps are ignored and long
     * presses return false.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * A null page is ignored. Putting rows in front shifts every existing position, so the whole
     * list is redrawn instead of just the inserted range.
     */
    @Override
    public void addFront(List<PayOrderDTO> list) {
        if (list != null) {
            dataList.addAll(0, list);
            notifyDataSetChanged();
        }
    }

    /**
     * A null page is ignored. A page of 20 after 40 rows fills positions 40 to 59.
     */
    @Override
    public void addBack(List<PayOrderDTO> list) {
        if (list != null) {
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RechargeDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(RechargeDetailViewHolder.RES_ID, parent, false);
        return new RechargeDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RechargeDetailViewHolder holder, int position) {
        final PayOrderDTO item = get(position);
        holder.updateView(item);
        holder.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v, position, item);
            }
        });
        // A long press is consumed only if a listener exists and its onLongClick returns true.
        holder.itemView.setOnLongClickListener(v -> onItemClickListener != null && onItemClickListener.onLongClick(v, position, item));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position, PayOrderDTO item);

        boolean onLongClick(View view, int position, PayOrderDTO item);
    }
}
