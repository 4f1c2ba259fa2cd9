/*
 * Holds the photos attached to a complaint for a RecyclerView, plus a trailing placeholder item
 * whose image URL is "add", which the user taps to add another photo. Each change to the list goes
 * through addBack(List), which appends the placeholder when it is missing and caps the total at
 * max. Row taps go to one OnItemClickListener. getImgs returns the photo URLs without the
 * placeholder.
 */
package cn.talreren.shop.window.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.R;
import cn.talreren.shop.window.model.ComplaintPhotoAdapterModel;
import cn.talreren.shop.window.viewholder.ComplaintPhotoAdapterViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ComplaintPhotoAdapter extends RecyclerView.Adapter<ComplaintPhotoAdapterViewHolder> {

    protected List<ComplaintPhotoAdapterModel> dataList = new ArrayList<>();
    /**
     * Upper bound on the item count, placeholder included.
     */
    private int max = 5;

    private OnItemClickListener onItemClickListener;

    public void addBack(List<ComplaintPhotoAdapterModel> data) {
        List<ComplaintPhotoAdapterModel> source = new ArrayList<>();

        source.addAll(data);

        boolean hadAdd = false;

        // If the list already holds a placeholder, it is kept as it is and neither appended nor
        // trimmed.
        for (ComplaintPhotoAdapterModel model : source) {
            if ("add".equals(model.getImgUrl())) {
                hadAdd = true;
                break;
            }
        }

        // Append the "add" placeholder item, keeping at most max items in total
        if (!hadAdd) {
            source.add(new ComplaintPhotoAdapterModel("add"));
            // Example with max 5: three photos plus the placeholder make 4 items, and all of them
            // stay. Five photos plus the placeholder make 6, and subList(0, 5) drops the
            // placeholder, so no add item appears once the limit is reached.
            source = source.subList(0, source.size() < max ? source.size() : max);
        }

        dataList = source;

        notifyDataSetChanged();
    }

    public void addBack(ComplaintPhotoAdapterModel model) {
        // The placeholder is stripped first, so the new photo lands before the fresh placeholder
        // that addBack(List) appends at the end.
        List<ComplaintPhotoAdapterModel> temp = new ArrayList<>();

        for (ComplaintPhotoAdapterModel item : dataList) {
            if ("add".equals(item.getImgUrl())) {
                continue;
            }

            temp.add(item);
        }

        temp.add(model);

        addBack(temp);
    }

    public List<String> getImgs() {
        List<String> imgs = new ArrayList<>();

        for (ComplaintPhotoAdapterModel item : dataList) {
            if ("add".equals(item.getImgUrl())) {
                continue;
            }

            imgs.add(item.getImgUrl());
        }

        return imgs;
    }

    public void removeData(int index) {
        // The index is a position in dataList, the same one the listeners report. After removal
        // the list goes through addBack(List), so a placeholder that was trimmed off is appended
        // again.
        dataList.remove(index);

        addBack(dataList);
    }

    @NonNull
    @Override
    public ComplaintPhotoAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_complaint_photo, parent, false);

        return new ComplaintPhotoAdapterViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull ComplaintPhotoAdapterViewHolder holder, @SuppressLint("RecyclerView") int position) {

        ComplaintPhotoAdapterModel itemData = get(position);

        holder.updateView(itemData);

        // The listeners capture the position and item as they were bound, so clicks report those
        // values until the row is bound again.
        holder.setOnImgClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onImgClick(v, position, itemData);
                }
            }
        });

        holder.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onDelClick(v, position, itemData);
                }
            }
        });

        holder.setOnAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onAddClick(v);
                }
            }
        });
    }

    public ComplaintPhotoAdapterModel get(int index) {
        return dataList.get(index);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onImgClick(View view, int position, ComplaintPhotoAdapterModel item);

        void onDelClick(View view, int position, ComplaintPhotoAdapterModel item);

        void onAddClick(View view);
    }
}
