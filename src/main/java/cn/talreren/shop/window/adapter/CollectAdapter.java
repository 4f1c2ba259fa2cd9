/*
 * Adapts a list of CollectAdapterModel items to a RecyclerView: addBack swaps in a new list and
 * redraws, onCreateViewHolder inflates item_collect rows, and onBindViewHolder fills a
 * CollectAdapterViewHolder and attaches click, long-click and image-click handlers. Each handler
 * reads its listener field when the click happens, so listeners may be set before or after
 * binding, and an unset listener makes that click do nothing.
 */
package cn.talreren.shop.window.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.R;
import cn.talreren.shop.window.model.CollectAdapterModel;
import cn.talreren.shop.window.viewholder.CollectAdapterViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends RecyclerView.Adapter<CollectAdapterViewHolder> {

    /**
     * addBack stores the caller's list itself rather than a copy, so later changes the caller
     * makes to it change what the adapter reports.
     */
    protected List<CollectAdapterModel> dataList = new ArrayList<>();

    private OnItemClickListener listener;

    private OnItemLongClickListener longClickListener;

    private OnImageClickListener onImageClickListener;

    // 更新数据
    public void addBack(List<CollectAdapterModel> list) {
        // A null list becomes an empty one, so get and getItemCount never see null from here;
        // notifyDataSetChanged rebinds every visible row.
        dataList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    /**
     * 创建新视图
     */
    @NonNull
    @Override
    public CollectAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_collect, parent, false);
        return new CollectAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CollectAdapterViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final CollectAdapterModel itemData = get(position);
        holder.updateView(itemData);
        holder.setOnImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onImageClickListener != null) {
                    onImageClickListener.onImageClick(v, position, itemData);
                }
            }
        });
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClick(v, position, itemData);
                }
            }
        });
        holder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(longClickListener != null) {
                    return longClickListener.onLongClick(v, position, itemData);
                }
                return false;
            }
        });
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public CollectAdapterModel get(int position) {
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position, CollectAdapterModel item);
    }

    /**
     * The returned value becomes the result of the view's long-click handler, so true marks the
     * long press as consumed.
     */
    public interface OnItemLongClickListener {
        boolean onLongClick(View view, int position, CollectAdapterModel item);
    }

    public interface OnImageClickListener {
        void onImageClick(View view, int position, CollectAdapterModel item);
    }

}
