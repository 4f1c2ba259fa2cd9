/*
 * Wraps another adapter so that fixed header views come before its rows and fixed footer views
 * come after them. Positions are shifted by the header count, the fixed rows use view types in two
 * high ranges, and any change in the inner adapter is forwarded as a full refresh. Adding a view
 * notifies nothing. Views must therefore be added before the wrapper is set on a list, or the add
 * must be followed by notifyDataSetChanged.
 */
package cn.talreren.shop.window.widget.refreshrecyclerview.wrapper;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 给任意 Adapter 加上头部和尾部视图；内层 Adapter 的数据变化会转发为整表刷新。
 * Header and footer rows span the full width of a grid.
 */
public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header i has view type 100000 + i and footer j has 200000 + j. The inner adapter's types
     * must stay out of these ranges, or its rows would be taken for fixed ones.
     */
    private static final int BASE_HEADER = 100000;
    private static final int BASE_FOOTER = 200000;

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private final RecyclerView.Adapter innerAdapter;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
        // Inner positions are offset by the header count here, so every change, whatever its
        // range, becomes a full refresh rather than a shifted range notification.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
    }

    public void addFootView(View view) {
        footerViews.add(view);
    }

    public int getHeadersCount() {
        return headerViews.size();
    }

    public int getFootersCount() {
        return footerViews.size();
    }

    private int getRealItemCount() {
        return innerAdapter.getItemCount();
    }

    private boolean isHeaderOrFooter(int position) {
        // E.g. 1 header, 10 rows and 1 footer: positions 0 and 11 are fixed, and 1 to 10 belong to
        // the inner adapter as 0 to 9.
        return position < getHeadersCount() || position >= getHeadersCount() + getRealItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeadersCount()) {
            return BASE_HEADER + position;
        }
        if (position >= getHeadersCount() + getRealItemCount()) {
            // With 1 header and 10 rows, position 11 gives 200000 + 11 - 1 - 10 = 200000, footer
            // 0.
            return BASE_FOOTER + position - getHeadersCount() - getRealItemCount();
        }
        return innerAdapter.getItemViewType(position - getHeadersCount());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View fixed = null;
        // The range checks map a type back to its view; a type in neither range goes to the inner
        // adapter.
        if (viewType >= BASE_HEADER && viewType < BASE_HEADER + headerViews.size()) {
            fixed = headerViews.get(viewType - BASE_HEADER);
        } else if (viewType >= BASE_FOOTER && viewType < BASE_FOOTER + footerViews.size()) {
            fixed = footerViews.get(viewType - BASE_FOOTER);
        }
        if (fixed == null) {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
        // Each fixed view is a single instance. A holder made again after a refresh would
        // otherwise add a view that still has a parent, which Android rejects.
        if (fixed.getParent() instanceof ViewGroup) {
            ((ViewGroup) fixed.getParent()).removeView(fixed);
        }
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(fixed) {
        };
        // Not recyclable, so the one view isn't pooled and handed to another position.
        holder.setIsRecyclable(false);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Fixed rows carry no data and are never bound.
        if (!isHeaderOrFooter(position)) {
            innerAdapter.onBindViewHolder(holder, position - getHeadersCount());
        }
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + getRealItemCount() + getFootersCount();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup inner = gridLayoutManager.getSpanSizeLookup();
            // Takes effect only if a GridLayoutManager is already set when the adapter attaches.
            // Fixed rows take the whole span, and inner rows keep the previous lookup's size at
            // their inner position.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderOrFooter(position)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return inner == null ? 1 : inner.getSpanSize(position - getHeadersCount());
                }
            });
        }
    }
}
