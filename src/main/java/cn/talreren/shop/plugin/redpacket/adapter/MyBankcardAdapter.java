/*
 * Lists the user's bank cards in a plain RecyclerView adapter that owns its own list. addBack
 * swaps in a copy of the caller's list and redraws everything. Each row is inflated from
 * MyBankcardAdapterViewHolder.RES_ID and filled by updateView, and the row's close control reports
 * its card to the listener.
 */
package cn.talreren.shop.plugin.redpacket.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.plugin.redpacket.adapter.model.MyBankcardAdapterModel;
import cn.talreren.shop.plugin.redpacket.adapter.viewholder.MyBankcardAdapterViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的银行卡列表。
 */
public class MyBankcardAdapter extends RecyclerView.Adapter<MyBankcardAdapterViewHolder> {
    /**
     * Never null: it starts empty, and addBack always assigns a new list.
     */
    private List<MyBankcardAdapterModel> dataList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /**
     * The caller hands in the whole card list each time it loads it (also after an unbind), so
     * the list shown is replaced, not extended.
     */
    public void addBack(List<MyBankcardAdapterModel> list) {
        // The copy keeps later edits to the caller's list from changing rows behind the adapter's
        // back. A null list clears the rows, so getItemCount returns 0.
        dataList = list == null ? new ArrayList<>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public MyBankcardAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(MyBankcardAdapterViewHolder.RES_ID, parent, false);
        return new MyBankcardAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyBankcardAdapterViewHolder holder, int position) {
        final MyBankcardAdapterModel item = dataList.get(position);
        holder.updateView(item);
        // Without a listener the close control does nothing. The position passed is the one the
        // row had when it was bound.
        holder.setOnCloseClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onDelClick(v, position, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public interface OnItemClickListener {
        void onDelClick(View view, int position, MyBankcardAdapterModel item);
    }
}
