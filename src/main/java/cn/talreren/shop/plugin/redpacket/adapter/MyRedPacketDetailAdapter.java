/*
 * Shows red packets the user received or sent, one MyRedPacketDetailAdapterModel per row, in a
 * refreshable list whose dataList and get come from RefreshRecyclerViewAdapter. Rows are inflated
 * from MyRedPacketDetailViewHolder.RES_ID and filled only by updateView; no click handling is
 * attached.
 */
package cn.talreren.shop.plugin.redpacket.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.talreren.shop.plugin.redpacket.adapter.viewholder.MyRedPacketDetailViewHolder;
import cn.talreren.shop.plugin.redpacket.adapter.model.MyRedPacketDetailAdapterModel;
import cn.talreren.shop.window.adapter.RefreshRecyclerViewAdapter;

import java.util.List;

/**
 * 我收到/发出的红包列表。
 * Pages are appended by addBack (load-more) or put in front by addFront.
 */
public class MyRedPacketDetailAdapter extends RefreshRecyclerViewAdapter<MyRedPacketDetailAdapterModel, MyRedPacketDetailViewHolder> {
    /**
     * Null pages are skipped. A page of 3 put in front of 10 rows moves old row 0 to row 3, so the
     * whole list is redrawn.
     */
    @Override
    public void addFront(List<MyRedPacketDetailAdapterModel> list) {
        if (list != null) {
            dataList.addAll(0, list);
            notifyDataSetChanged();
        }
    }

    @Override
    public void addBack(List<MyRedPacketDetailAdapterModel> list) {
        if (list != null) {
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public MyRedPacketDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(MyRedPacketDetailViewHolder.RES_ID, parent, false);
        return new MyRedPacketDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyRedPacketDetailViewHolder holder, int position) {
        holder.updateView(get(position));
    }
}
