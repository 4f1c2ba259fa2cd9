/*
 * Binds one claim record of a red packet to a list row: the claimer's avatar and name, the amount,
 * the time and a best-luck badge. It has no click handling. updateView sets all five views found
 * in the constructor on each binding.
 */
package cn.talreren.shop.plugin.redpacket.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.adapter.model.RedPacketDetailAdapterModel;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.viewholder.BaseRefreshRecyclerViewHolder;
import cn.talreren.shop.window.widget.CircleImageView;

public class RedPacketDetailViewHolder extends BaseRefreshRecyclerViewHolder<RedPacketDetailAdapterModel> {
    public static final int RES_ID = R.layout.plugin_rp_item_red_packet_detail;
    private CircleImageView userHeaderIv;
    private TextView userNameTv;
    private TextView mvpTv;
    private TextView timeTv;
    private TextView userMoneyTv;
    private RedPacketDetailAdapterModel itemData;

    public RedPacketDetailViewHolder(@NonNull View itemView) {
        super(itemView);
        initView(itemView);
    }

    private void initView(View itemView) {
        userHeaderIv= itemView.findViewById(R.id.user_header_iv);
        userNameTv= itemView.findViewById(R.id.user_name_tv);
        userMoneyTv= itemView.findViewById(R.id.user_money_tv);
        mvpTv= itemView.findViewById(R.id.mvp_tv);
        timeTv= itemView.findViewById(R.id.time_tv);
    }

    @Override
    public void updateView(RedPacketDetailAdapterModel itemData) {
        this.itemData = itemData;
        // An empty icon still triggers a load call, with null, so each binding hands the avatar
        // view to ImageLoaderUtils.
        if(MyUtils.isNotEmpty(this.itemData.getUserIcon())){
            ImageLoaderUtils.displayUserPortraitImage(this.itemData.getUserIcon(), userHeaderIv);
        } else {
            ImageLoaderUtils.displayUserPortraitImage(null, userHeaderIv);
        }
        userNameTv.setText(this.itemData.getUserName());
        // The money value is set as the model returns it, with no fenToYuan conversion as in the
        // other rows.
        userMoneyTv.setText(this.itemData.getMoney());
        // The badge is shown only for the best-luck claimer and hidden otherwise, so a reused row
        // never keeps it from an earlier item.
        if(this.itemData.isBestLuck()){
            mvpTv.setVisibility(View.VISIBLE);
        } else {
            mvpTv.setVisibility(View.GONE);
        }
        timeTv.setText( MyUtils.getDate(this.itemData.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
    }
}
