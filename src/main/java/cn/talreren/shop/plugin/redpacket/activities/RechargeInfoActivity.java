/*
 * Displays one payment order passed in as a serialized PayOrderDTO under the "data" extra: its
 * amount, bank and card source, time and order number. onCreate checks the extra, then initView
 * fills each text field once from the order; nothing is reloaded later, and the back button is the
 * only interaction, closing the screen.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.net.model.PayOrderDTO;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.activity.BaseActivity;

import java.util.Date;

public class RechargeInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RechargeInfoActivity";

    private TextView moneyTv;
    private ImageView tranIv;
    private TextView fromTv;
    private TextView tranTimeTv;
    private TextView turnMethodTv;
    private TextView turnOrderTv;
    private PayOrderDTO payOrderDTO;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_rp_activity_recharge_info);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // If the extra is missing the cast yields null and the check below closes the screen; an
        // object of another Serializable type would throw a ClassCastException here.
        payOrderDTO = (PayOrderDTO) intent.getSerializableExtra("data");

        if (payOrderDTO == null) {
            finish();
            return;
        }

        initView();
        initViewModel();
    }

    private void initView() {
        ImageView leftBackIv = findViewById(R.id.iv_back);
        tranIv = findViewById(R.id.tran_iv);
        fromTv = findViewById(R.id.from_tv);
        moneyTv = findViewById(R.id.money_tv);
        tranTimeTv = findViewById(R.id.tran_time_tv);
        turnMethodTv = findViewById(R.id.turn_method_tv);
        turnOrderTv = findViewById(R.id.turn_order_tv);

        leftBackIv.setOnClickListener(this);

        moneyTv.setText(RedPacketUtil.fenToYuan(payOrderDTO.getAmount()));

        String name = "";

        String cardNo = payOrderDTO.getCardNo();
        // Only numbers longer than five characters are cut to their last four, so "1234567890"
        // becomes "7890" while a five-character number is shown whole.
        if (MyUtils.isNotEmpty(cardNo) && cardNo.length() > 5) {
            cardNo = cardNo.substring(cardNo.length() - 4);
        }

        // Without a bank name, name stays empty, so both the source line and the method field show
        // no bank or card, even when a card number exists.
        if (MyUtils.isNotEmpty(payOrderDTO.getBankName())) {
            name = payOrderDTO.getBankName() + "(" +cardNo +")";
        }

        fromTv.setText("零钱充值-来自" + name);

        // The time is read as epoch milliseconds; when it is absent the time field keeps its
        // layout text.
        if (payOrderDTO.getTime() != null) {
            tranTimeTv.setText(MyUtils.getDate(new Date(payOrderDTO.getTime()), "yyyy-MM-dd HH:mm:ss"));
        }

        turnMethodTv.setText(name);

        turnOrderTv.setText(payOrderDTO.getOrderNo());
    }

    private void initViewModel() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back :
                finish();

                break;
        }
    }
}
