/*
 * Shows a contact picker in a RecyclerView whose rows are either section titles or contacts with
 * checkboxes. Each model's getResId value is both the row's view type and the layout to inflate,
 * so onCreateViewHolder picks the holder class from that layout id. Checkbox holders receive the
 * listener given to the constructor, and title holders get none.
 */
package cn.talreren.shop.window.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.R;
import cn.talreren.shop.window.model.ContactAdapterModel;
import cn.talreren.shop.window.viewholder.BaseSearchViewHolder;
import cn.talreren.shop.window.viewholder.ContactCheckboxViewHolder;
import cn.talreren.shop.window.viewholder.ContactTitleViewHolder;
import cn.talreren.shop.window.viewholder.listener.OnContactCheckboxClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：选择联系人适配器
 */
public class SelectContactAdapter extends RecyclerView.Adapter<BaseSearchViewHolder<ContactAdapterModel>> {
    private List<ContactAdapterModel> dataList = new ArrayList<>();
    private OnContactCheckboxClickListener contactCheckboxClickListener;

    public SelectContactAdapter(OnContactCheckboxClickListener contactCheckboxClickListener) {
        this.contactCheckboxClickListener = contactCheckboxClickListener;
    }

    public void setData(List<ContactAdapterModel> dataList) {
        // Replaces the list wholesale; a null list gives a count of zero.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseSearchViewHolder<ContactAdapterModel> onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        BaseSearchViewHolder viewHolder = null;
        // The view type is inflated directly as a layout resource, which works because
        // getItemViewType returns the model's layout id.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        switch (viewType) {
            case R.layout.recycler_view_contact_title_item:
                viewHolder = new ContactTitleViewHolder(view);
                break;
            case R.layout.recycler_view_contact_checkbox:
                viewHolder = new ContactCheckboxViewHolder(view, contactCheckboxClickListener);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseSearchViewHolder<ContactAdapterModel> holder, int position) {
        // The holder fills the title or checkbox row from the model.
        holder.updateView(dataList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a model whose resId is R.layout.recycler_view_contact_title_item yields
        // that id as its type, so title holders are recycled only among title rows.
        return dataList != null ? dataList.get(position).getResId() : 0;
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }
}
