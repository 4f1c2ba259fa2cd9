/*
 * Binds one withdrawal order to a list row, showing its bank name, its time and its amount with a
 * 元 suffix, and forwards row taps to a listener set by the adapter. The constructor looks up the
 * row's views once, and updateView fills them for each bound order. The click listener is read at
 * tap time, so it may be set before or after binding.
 */
package cn.talreren.shop.plugin.redpacket.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.net.model.WithdrawOrderDTO;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.viewholder.BaseRefreshRecyclerViewHolder;

import java.util.Date;

/**
 * 提现详情 ViewHolder
 */
public class CashDetailViewHolder extends BaseRefreshRecyclerViewHolder<WithdrawOrderDTO> {
    private TextView bankTv;
    private TextView moneyTv;
    private TextView timeTv;
    public static final int RES_ID = R.layout.plugin_rp_item_cash_detail;
    private WithdrawOrderDTO itemData;
    private View.OnClickListener clickListener;

    public CashDetailViewHolder(@NonNull View itemView) {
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
                // Taps that arrive before setOnClickListener has stored a listener are dropped
                // here.
                if(clickListener != null){
                    clickListener.onClick(view);
                }
            }
        });
    }

    @Override
    public void updateView(WithdrawOrderDTO itemData) {
        this.itemData = itemData;
        bankTv.setText(this.itemData.getBankName());
        // new Date treats getTime() as milliseconds since the epoch, and the result is formatted
        // with the 24-hour pattern.
        timeTv.setText(MyUtils.getDate(new Date(this.itemData.getTime()), "yyyy-MM-dd HH:mm:ss"));
        Integer amount = this.itemData.getAmount();
        moneyTv.setText(RedPacketUtil.fenToYuan(amount)+"元");
    }

    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
