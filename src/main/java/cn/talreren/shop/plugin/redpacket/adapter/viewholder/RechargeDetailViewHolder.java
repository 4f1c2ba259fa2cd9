/*
 * Binds one recharge order to a list row with the same three fields and tap forwarding as the
 * withdrawal row: bank name, time and amount with a 元 suffix. Views are found once in the
 * constructor, and updateView must come after it. The stored click listener is looked up on each
 * tap rather than attached to the view.
 */
package cn.talreren.shop.plugin.redpacket.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.net.model.PayOrderDTO;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.viewholder.BaseRefreshRecyclerViewHolder;

import java.util.Date;

/**
 * 充值详情 ViewHolder
 */
public class RechargeDetailViewHolder extends BaseRefreshRecyclerViewHolder<PayOrderDTO> {
    private TextView bankTv;
    private TextView moneyTv;
    private TextView timeTv;
    public static final int RES_ID = R.layout.plugin_rp_item_recharge_detail;
    private PayOrderDTO itemData;
    private View.OnClickListener clickListener;

    public RechargeDetailViewHolder(@NonNull View itemView) {
        super(itemView);
        initView(itemView);
    }

    private void initView(View itemView) {
        bankTv = itemView.findViewById(R.id.bank_tv);
        moneyTv = itemView.findViewById(R.id.money_tv);
        timeTv = itemView.findViewById(R.id.time_tv);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null check keeps taps harmless until the adapter supplies a listener.
                if(clickListener != null){
                    clickListener.onClick(view);
                }
            }
        });
    }

    @Override
    public void updateView(PayOrderDTO itemData) {
        this.itemData = itemData;
        bankTv.setText(this.itemData.getBankName());
        timeTv.setText(MyUtils.getDate(new Date(this.itemData.getTime()), "yyyy-MM-dd HH:mm:ss"));
        Integer amount = this.itemData.getAmount();
        // The integer amount goes through RedPacketUtil.fenToYuan and the unit 元 is appended, so
        // the row reads as an amount in yuan.
        moneyTv.setText(RedPacketUtil.fenToYuan(amount)+"元");
    }

    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
