/*
 * Lists bank cards in a RecyclerView for choosing a payment method. Each bind hands the card to
 * the view holder for display. It also sets fresh click and long-click callbacks that pass the
 * position and card to optional outer listeners. updateAndNotify swaps the whole card list, and a
 * null list counts as empty.
 */
package cn.talreren.shop.window.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.R;
import cn.talreren.shop.model.BankcardInfo;
import cn.talreren.shop.window.viewholder.RedPacketSelectPayViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RedPacketSelectPayRecyclerViewAdapter extends RecyclerView.Adapter<RedPacketSelectPayViewHolder> {
    protected List<BankcardInfo> data = new ArrayList<>();
    private boolean enableCheck = false;

    @NonNull
    @Override
    public RedPacketSelectPayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.plugin_rp_item_pay_select, parent, false);
        return new RedPacketSelectPayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RedPacketSelectPayViewHolder holder,
                                 @SuppressLint("RecyclerView") final int position) {
        final BankcardInfo itemData = data.get(position);
        // The holder fills its views from the card.
        holder.updateView(itemData);

        // Set on every bind so that a reused holder reports its current position and card, not
        // those of an earlier row.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v, position, itemData);
                }
            }
        });

        holder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    return onItemLongClickListener.onLongClick(v, position, itemData);
                }
                // With no listener set, returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    public void updateAndNotify(List<BankcardInfo> data) {
        // Stores the caller's list itself, so later changes the caller makes to that list show
        // after the next notify.
        this.data = data;
        notifyDataSetChanged();
    }

    public List<BankcardInfo> getData() {
        return data;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only recycles a holder for the
        // position it was made for; onCreateViewHolder ignores the type and inflates the same
        // layout.
        return position;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(View view, int position, BankcardInfo bankcard);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemLongClickListener onItemLongClickListener;

    public interface OnItemLongClickListener {
        boolean onLongClick(View view, int position, BankcardInfo bankcard);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
}
