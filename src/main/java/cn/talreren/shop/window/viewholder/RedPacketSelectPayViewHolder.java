/*
 * Binds one selectable payment card row: a name and a bank image taken from a BankcardInfo. The
 * constructor attaches fixed click and long-click handlers to the row. Those handlers forward to
 * listeners that the adapter can set or replace later through the setters, so a handler can change
 * without re-registering on the view. updateView is called for each bind and picks the image
 * source in this order: the portrait URI, then the card's own default resource, then a shared
 * fallback drawable.
 */
package cn.talreren.shop.window.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.R;
import cn.talreren.shop.model.BankcardInfo;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.MyUtils;

public class RedPacketSelectPayViewHolder extends RecyclerView.ViewHolder {
    public static final int RES_ID = R.layout.plugin_rp_item_pay_select;

    private BankcardInfo itemData;
    private ImageView bankIv;
    private TextView nameTv;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public RedPacketSelectPayViewHolder(@NonNull View itemView) {
        super(itemView);
        bankIv = itemView.findViewById(R.id.bank_iv);
        nameTv = itemView.findViewById(R.id.name_tv);
        // Clicks that arrive before setOnClickListener is called are dropped, because the field is
        // still null.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    // The delegate's boolean result is ignored; the event counts as consumed
                    // whenever a listener is set.
                    longClickListener.onLongClick(v);
                    return true;
                }

                // Returning false with no listener leaves the long press unhandled, so the view
                // does no long-click handling of its own.
                return false;
            }
        });
    }

    public void updateView(BankcardInfo bankcardInfo) {
        this.itemData = bankcardInfo;

        nameTv.setText(itemData.getName());
        String portraitUri = itemData.getPortraitUri();
        if (MyUtils.isEmpty(portraitUri)) {
            int defResId = itemData.getDefPortraitResId();
            // Only a positive id is used; 0 or a negative value falls back to the shared bank card
            // drawable.
            if (defResId > 0) {
                bankIv.setImageResource(defResId);
            } else {
                bankIv.setImageResource(R.drawable.rp_bankcard_img);
            }
        } else {
            ImageLoaderUtils.displayUserPortraitImage(portraitUri, bankIv);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }
}
