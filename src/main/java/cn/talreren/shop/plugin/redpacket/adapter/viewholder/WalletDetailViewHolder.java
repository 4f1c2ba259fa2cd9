/*
 * Binds one wallet detail entry to a list row: a message, the creation time and the amount. It has
 * no click handling. Views are found once in the constructor, and updateView fills them for each
 * bound entry.
 */
package cn.talreren.shop.plugin.redpacket.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.adapter.model.WalletDetailAdapterModel;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.viewholder.BaseRefreshRecyclerViewHolder;

/**
 * 钱包详情 ViewHolder
 */
public class WalletDetailViewHolder extends BaseRefreshRecyclerViewHolder<WalletDetailAdapterModel> {
    private TextView msgTv;
    private TextView moneyTv;
    private TextView timeTv;
    public static final int RES_ID = R.layout.plugin_rp_item_wallet_detail;
    private WalletDetailAdapterModel itemData;

    public WalletDetailViewHolder(@NonNull View itemView) {
        super(itemView);
        initView(itemView);
    }

    private void initView(View itemView) {
        msgTv= itemView.findViewById(R.id.msg_tv);
        moneyTv= itemView.findViewById(R.id.money_tv);
        timeTv= itemView.findViewById(R.id.time_tv);
    }

    @Override
    public void updateView(WalletDetailAdapterModel itemData) {
        this.itemData = itemData;
        msgTv.setText(this.itemData.getMsg());
        // The creation time is formatted with the same 24-hour pattern the other rows use.
        timeTv.setText(MyUtils.getDate(this.itemData.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
        Integer money = this.itemData.getMoney();
        // Concatenating with an empty string turns the fenToYuan result into a String before
        // setText, whatever type that method returns.
        moneyTv.setText(""+RedPacketUtil.fenToYuan(money));
    }
}
