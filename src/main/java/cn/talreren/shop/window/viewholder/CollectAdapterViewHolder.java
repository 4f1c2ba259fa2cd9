/*
 * Binds one favorite to its row. The type decides whether the text view or the image view shows,
 * and the other is hidden on every bind, so a recycled row never keeps the previous kind. Tap,
 * long-press and image-tap listeners are attached separately. The image listener can only fire on
 * image rows, because the image view is GONE otherwise.
 */
package cn.talreren.shop.window.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.R;
import cn.talreren.shop.rong.MessageItemLongClickCollectAction;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.model.CollectAdapterModel;

/**
 * 收藏行：文字收藏显示文字，图片收藏显示图片（content 为图片地址），下方是收藏人和时间。
 */
public class CollectAdapterViewHolder extends RecyclerView.ViewHolder {
    private final TextView contentTv;
    private final ImageView imgIv;
    private final TextView nameTv;
    private final TextView timeTv;

    public CollectAdapterViewHolder(@NonNull View itemView) {
        super(itemView);
        contentTv = itemView.findViewById(R.id.content_tv);
        imgIv = itemView.findViewById(R.id.img_iv);
        nameTv = itemView.findViewById(R.id.name_tv);
        timeTv = itemView.findViewById(R.id.time_tv);
    }

    public void updateView(CollectAdapterModel model) {
        // Calling equals on COLLECT_IMAGE rather than on the type means a null type counts as text
        // instead of throwing.
        boolean isImage = MessageItemLongClickCollectAction.COLLECT_IMAGE.equals(model.getType());
        contentTv.setVisibility(isImage ? View.GONE : View.VISIBLE);
        imgIv.setVisibility(isImage ? View.VISIBLE : View.GONE);
        if (isImage) {
            ImageLoaderUtils.displayUserDescritpionImage(model.getContent(), imgIv);
        } else {
            contentTv.setText(model.getContent());
        }
        nameTv.setText(model.getName());
        // A null time sets an empty string, so a recycled row does not keep the old time.
        // Otherwise the time is shown to the minute on a 24-hour clock.
        timeTv.setText(model.getCreateTime() == null ? "" : MyUtils.getDate(model.getCreateTime(), "yyyy-MM-dd HH:mm"));
    }

    public void setOnImageClickListener(View.OnClickListener listener) {
        imgIv.setOnClickListener(listener);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        itemView.setOnLongClickListener(listener);
    }
}
