/*
 * Binds one entry of the user's red packet history to a list row: the other party's avatar and
 * name, the creation time and the amount. Views are found once in the constructor, and updateView
 * fills them for each entry. Row taps are forwarded to a listener the adapter stores through
 * setOnClickListener, which is read on every tap.
 */
package cn.talreren.shop.plugin.redpacket.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.adapter.model.MyRedPacketDetailAdapterModel;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.viewholder.BaseRefreshRecyclerViewHolder;
import cn.talreren.shop.window.widget.CircleImageView;

/**
 * 我的红包详情 ViewHolder
 */
public class MyRedPacketDetailViewHolder extends BaseRefreshRecyclerViewHolder<MyRedPacketDetailAdapterModel> {
    private CircleImageView headerIv;
    private TextView nameTv;
    private TextView moneyTv;
    private TextView timeTv;
    public static final int RES_ID = R.layout.plugin_rp_item_my_red_packet_detail;
    private View.OnClickListener clickListener;

    public MyRedPacketDetailViewHolder(@NonNull View itemView) {
        super(itemView);
        initView(itemView);
    }

    private void initView(View itemView) {
        headerIv = itemView.findViewById(R.id.header_iv);
        nameTv = itemView.findViewById(R.id.name_tv);
        moneyTv = itemView.findViewById(R.id.money_tv);
        timeTv = itemView.findViewById(R.id.time_tv);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null){
                    clickListener.onClick(view);
                }
            }
        });
    }

    @Override
    public void updateView(MyRedPacketDetailAdapterModel data) {
        String headerImg = data.getHeaderImg();
        // Both branches call the image loader, the empty case with null, so every binding makes a
        // load call and what to show for a missing avatar is left to ImageLoaderUtils.
        if(MyUtils.isNotEmpty(headerImg)){
            ImageLoaderUtils.displayUserPortraitImage(headerImg, headerIv);
        } else {
            ImageLoaderUtils.displayUserPortraitImage(null, headerIv);
        }
        nameTv.setText(data.getName());
        timeTv.setText(MyUtils.getDate(data.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        Integer money = data.getMoney();
        // Unlike the cash and recharge rows, no unit suffix is appended to the converted amount.
        moneyTv.setText(RedPacketUtil.fenToYuan(money));
    }

    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
