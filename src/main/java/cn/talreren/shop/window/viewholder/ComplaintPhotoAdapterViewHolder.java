/*
 * One cell of the complaint photo grid: either a chosen image with a remove button, or the add
 * cell. updateView sets all three views on every bind, so recycled cells switch kinds correctly.
 * The three click setters target different views, so only listeners on visible views can fire.
 */
package cn.talreren.shop.window.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.R;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.window.model.ComplaintPhotoAdapterModel;

/**
 * 投诉图片格：已选图片（可删除），或 imgUrl 为 "add" 的添加格。
 */
public class ComplaintPhotoAdapterViewHolder extends RecyclerView.ViewHolder {
    private final ImageView imgIv;
    private final ImageView closeIv;
    private final ImageView addIv;

    public ComplaintPhotoAdapterViewHolder(@NonNull View itemView) {
        super(itemView);
        imgIv = itemView.findViewById(R.id.img_iv);
        closeIv = itemView.findViewById(R.id.close_iv);
        addIv = itemView.findViewById(R.id.add_iv);
    }

    public void updateView(ComplaintPhotoAdapterModel model) {
        // Exact, case-sensitive match: "Add" would be loaded as an image URL.
        boolean isAdd = "add".equals(model.getImgUrl());
        addIv.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        imgIv.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        closeIv.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        if (!isAdd) {
            // Nothing is loaded for the add cell, whose image view is hidden anyway.
            ImageLoaderUtils.displayUserDescritpionImage(model.getImgUrl(), imgIv);
        }
    }

    public void setOnImgClickListener(View.OnClickListener listener) {
        imgIv.setOnClickListener(listener);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        closeIv.setOnClickListener(listener);
    }

    public void setOnAddClickListener(View.OnClickListener listener) {
        addIv.setOnClickListener(listener);
    }
}
