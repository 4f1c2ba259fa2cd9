/*
 * Supplies the twelve keys of a numeric password pad to an AdapterView: digits 1 to 9, then a
 * blank key, 0 and a delete key, in that order. getView inflates or reuses a cell and shows either
 * the digit or the delete area. It also rebinds a click callback on each holder, so taps reach the
 * single OnItemClickListener with the key's position and model.
 */
package cn.talreren.shop.window.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talreren.shop.R;
import cn.talreren.shop.window.model.PasswordKeyboardModel;

import java.util.ArrayList;
import java.util.List;

public class PasswordKeyboardAdapter extends BaseAdapter {
    private List<PasswordKeyboardModel> list = new ArrayList<>();
    private Context context;

    public PasswordKeyboardAdapter(Context context) {
        this.context = context;
        // Positions 0 to 8 hold digits 1 to 9; for example, position 4 is digit 5.
        for (int index = 1; index <= 9; index++) {
            list.add(new PasswordKeyboardModel(index, false));
        }
        // A num of -1 with del false marks the blank key at position 9; the same num with del true
        // marks the delete key at position 11.
        list.add(new PasswordKeyboardModel(-1, false));
        list.add(new PasswordKeyboardModel(0, false));
        list.add(new PasswordKeyboardModel(-1, true));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rp_item_password_keyboard, null);
            holder = new ViewHolder(convertView);
            holder.contentTv = convertView.findViewById(R.id.content_tv);
            holder.delRl = convertView.findViewById(R.id.del_rl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PasswordKeyboardModel model = list.get(position);
        // Digits are zero and up; a negative num means the blank or the delete key.
        if (model.getNum() >= 0) {
            holder.contentTv.setText(model.getNum() + "");
            holder.contentTv.setVisibility(View.VISIBLE);
            holder.delRl.setVisibility(View.GONE);
        } else {
            // The blank key hides its text with INVISIBLE rather than GONE, so the cell keeps its
            // size.
            holder.contentTv.setText("");
            holder.contentTv.setVisibility(View.INVISIBLE);
            if (model.isDel()) {
                holder.contentTv.setVisibility(View.GONE);
                holder.delRl.setVisibility(View.VISIBLE);
            }
        }
        // The callback is replaced on every bind because holders are reused, so the captured
        // position and model always match the row now shown.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the blank key also reach the listener, with num -1 and del false.
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v, position, model);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView contentTv;
        RelativeLayout delRl;
        private View.OnClickListener clickListener;

        private ViewHolder(View view) {
            // The root view gets one listener when the holder is created, and it forwards to
            // whatever clickListener was set last.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
        }

        public void setOnClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
        }
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(View v, int index, PasswordKeyboardModel model);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
