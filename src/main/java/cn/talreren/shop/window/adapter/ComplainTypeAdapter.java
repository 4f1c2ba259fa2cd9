/*
 * Shows complaint types as rows, each with its text and a check box, and lets the user tick at
 * most one type at a time. The adapter keeps its own copy of the list given to updateData. Check
 * changes are written straight into those item objects, and getChecked reads the choice back from
 * them.
 */
package cn.talreren.shop.window.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.talreren.shop.R;
import cn.talreren.shop.window.model.ComplainTypeInfo;

import java.util.ArrayList;
import java.util.List;

public class ComplainTypeAdapter extends BaseAdapter {

    /**
     * Starts empty so the adapter can be shown before updateData supplies any items.
     */
    private List<ComplainTypeInfo> data = new ArrayList<>();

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
    public View getView(int position, View convertView, ViewGroup parent) {
        ComplainTypeInfo info = data.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_complain_type, parent, false);
        }

        TextView complainTv = convertView.findViewById(R.id.complain_tv);
        CheckBox complainCb = convertView.findViewById(R.id.complain_cb);

        complainTv.setText(info.getText());

        // A recycled row still holds the previous row's listener: drop it before setting the state.
        complainCb.setOnCheckedChangeListener(null);
        if (info.isChecked()) {
            complainCb.setChecked(true);
        } else {
            complainCb.setChecked(false);
        }

        // The listener captures this row's item, so a recycled view reports to the item it is
        // showing now.
        complainCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedChanged(buttonView, isChecked, info);
            }
        });

        return convertView;
    }

    // Single choice: checking one type unchecks all the others
    private void checkedChanged(CompoundButton buttonView, boolean isChecked, ComplainTypeInfo info) {
        // Unchecking only clears this item, so the list can end with no type checked. Items are
        // matched by id, so any item sharing this id is left as it is.
        info.setChecked(isChecked);

        if (isChecked) {
            for (ComplainTypeInfo item : data) {
                if (item.getId() == info.getId()) {
                    continue;
                }

                item.setChecked(false);
            }
        }

        // Redraws every row so the boxes cleared above show as unchecked.
        notifyDataSetChanged();
    }

    /**
     * Returns the first checked item in list order, or null when none is checked.
     */
    public ComplainTypeInfo getChecked() {
        for (ComplainTypeInfo item : data) {
            if (item.isChecked()) {
                return item;
            }
        }

        return null;
    }

    public void updateData(List<ComplainTypeInfo> data) {
        // Copying means later changes to the caller's list do not reach the adapter.
        List<ComplainTypeInfo> copy = new ArrayList<>();

        copy.addAll(data);

        this.data = copy;

        notifyDataSetChanged();
    }
}
