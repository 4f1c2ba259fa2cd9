/*
 * Shows who received a red packet, one RedPacketDetailAdapterModel per row, in a plain
 * RecyclerView adapter that owns its list. addBack replaces the rows with a copy of the caller's
 * list. Rows are inflated from RedPacketDetailViewHolder.RES_ID and filled by updateView, and they
 * take no clicks.
 */
package cn.talreren.shop.plugin.redpacket.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.plugin.redpacket.adapter.model.RedPacketDetailAdapterModel;
import cn.talreren.shop.plugin.redpacket.adapter.viewholder.RedPacketDetailViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包领取详情：每位领取人一行。
 */
public class RedPacketReceivedDetailAdapter extends RecyclerView.Adapter<RedPacketDetailViewHolder> {
    private List<RedPacketDetailAdapterModel> dataList = new ArrayList<>();

    /**
     * The caller builds the full receiver list from each detail it gets, so the rows are
     * replaced, not extended.
     */
    public void addBack(List<RedPacketDetailAdapterModel> list) {
        // A null list empties the rows. The copy keeps later edits to the caller's list from
        // changing rows without a notifyDataSetChanged.
        dataList = list == null ? new ArrayList<>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RedPacketDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(RedPacketDetailViewHolder.RES_ID, parent, false);
        return new RedPacketDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RedPacketDetailViewHolder holder, int position) {
        holder.updateView(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
