/*
 * Backs a list of users in a BaseAdapter: getView inflates item_black_list rows as UserItemView
 * and fills the name and portrait from each UserSimpleInfo. updateData replaces the contents in
 * place and notifies the list.
 */
package cn.talreren.shop.window.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.talreren.shop.R;
import cn.talreren.shop.model.UserSimpleInfo;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.window.widget.UserItemView;

import java.util.ArrayList;
import java.util.List;

public class BlackListAdapter extends BaseAdapter {

    /**
     * Only ever cleared and refilled, never reassigned, so it is not null.
     */
    private List<UserSimpleInfo> data = new ArrayList<>();

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserSimpleInfo blackInfo = data.get(position);

        // Recycled rows reuse convertView, so every field, divider visibility included, is set
        // again on each call.
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_black_list, parent, false);
        }
        UserItemView blackItem = (UserItemView) convertView;
        blackItem.setName(blackInfo.getName());
        ImageLoaderUtils.displayUserPortraitImage(blackInfo.getPortraitUri(), blackItem.getHeaderImageView());
        // 如果是最后一项，去掉分隔符
        if (position != getCount()-1) {
            blackItem.setDividerVisibility(View.VISIBLE);
        } else {
            blackItem.setDividerVisibility(View.GONE);
        }
        return convertView;
    }

    public void updateData(List<UserSimpleInfo> blackList) {
        // A null list is ignored and keeps the current rows, while an empty list clears them.
        if(blackList == null) {
            return;
        }
        this.data.clear();
        this.data.addAll(blackList);
        notifyDataSetChanged();
    }
}
