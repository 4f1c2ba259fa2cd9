/*
 * Shows one withdraw record passed in the "data" extra by the detail list: the amount converted
 * from fen, the bank name with a shortened card number, the time and the order number. If the
 * extra is missing, the screen closes before any view is filled, and it sends no requests.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.net.model.WithdrawOrderDTO;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.activity.BaseActivity;

import java.util.Date;

/**
 * 零钱明细--转账的详情
 */
public class CashInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CashInfoActivity";

    private ImageView tranIv;
    private TextView fromTv, moneyTv, tranTimeTv, turnMethodTv, turnOrderTv;
    private WithdrawOrderDTO withdrawOrderDTO;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_rp_activity_cash_info);
        Intent intent = getIntent();
        // Closes without an order. The return keeps initView from reading a null withdrawOrderDTO.
        if (intent == null) {
            finish();
            return;
        }
        withdrawOrderDTO = (WithdrawOrderDTO) intent.getSerializableExtra("data");
        if (withdrawOrderDTO == null) {
            finish();
            return;
        }
        initView();
        initViewModel();
    }

    private void initView() {
        ImageView ivBack = findViewById(R.id.iv_back);
        tranIv = findViewById(R.id.tran_iv);
        fromTv = findViewById(R.id.from_tv);
        moneyTv = findViewById(R.id.money_tv);
        tranTimeTv = findViewById(R.id.tran_time_tv);
        turnMethodTv = findViewById(R.id.turn_method_tv);
        turnOrderTv = findViewById(R.id.turn_order_tv);

        ivBack.setOnClickListener(this);
        // The stored amount is in fen and is shown in yuan.
        moneyTv.setText(RedPacketUtil.fenToYuan(withdrawOrderDTO.getAmount()));
        String cardNo = withdrawOrderDTO.getCardNo();
        // Only numbers longer than five characters are cut to their last four. A 16-digit number
        // shows its final 4 digits, while a 5-character number is shown whole.
        if (MyUtils.isNotEmpty(cardNo) && cardNo.length() > 5) {
            cardNo = cardNo.substring(cardNo.length() - 4);
        }
        String from = "";
        // Without a bank name, the source line ends right after its prefix and the method field is
        // blank.
        if (MyUtils.isNotEmpty(withdrawOrderDTO.getBankName())) {
            from = withdrawOrderDTO.getBankName() + "(" + cardNo + ")";
        }
        fromTv.setText("零钱提现-来自" + from);
        // The time is treated as epoch milliseconds, and the field stays empty when it is null.
        if (withdrawOrderDTO.getTime() != null) {
            tranTimeTv.setText(MyUtils.getDate(new Date(withdrawOrderDTO.getTime()), "yyyy-MM-dd HH:mm:ss"));
        }
        turnMethodTv.setText(from);
        turnOrderTv.setText(withdrawOrderDTO.getOrderNo());
    }

    private void initViewModel() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }

    }
}
