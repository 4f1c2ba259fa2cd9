/*
 * Wallet home screen that shows the current user's balance and opens the other wallet screens.
 * onCreate sets up the status bar, title and click listeners, then registers an observer on the
 * current user info from UserInfoViewModel. onStart asks for that info each time the screen
 * becomes visible, so the balance is loaded again after returning from the recharge or cash
 * screens. The observer converts the balance with RedPacketUtil.fenToYuan, the same conversion the
 * transfer screen uses for amounts.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.window.activity.TitleBarActivity;
import cn.talreren.shop.window.model.UserInfoDto;
import cn.talreren.shop.window.vm.UserInfoViewModel;

import io.rong.imkit.utils.StatusBarUtil;

public class WalletActivity extends TitleBarActivity implements View.OnClickListener{
    private Button czBtn;
    private Button txBtn;
    private TextView moneyTv;
    private LinearLayout transferDetailLl;
    private LinearLayout walletDetailLl;
    private LinearLayout setPayPasswordLl;
    private LinearLayout rechargeLl;
    private LinearLayout cashLl;
    private LinearLayout redPacketDetailLl;

    /**
     * Created in onCreate, which the Android lifecycle always runs before onStart uses it.
     */
    private UserInfoViewModel userInfoViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_rp_activity_my_wallet);
        initStatusBar();
        initView();
        initViewModel();
    }

    private void initStatusBar(){
        // Makes the root view fit the system windows, so content starts below the status bar,
        // which is tinted white.
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    private void initView(){
        setTitle(R.string.wallet_title);
        // The title bar's right button has no use on this screen, so it is hidden.
        getRightBtn().setVisibility(View.GONE);

        czBtn = findViewById(R.id.cz_btn);
        txBtn = findViewById(R.id.tx_btn);
        moneyTv = findViewById(R.id.money_tv);
        transferDetailLl = findViewById(R.id.transfer_detail_ll);
        walletDetailLl = findViewById(R.id.wallet_detail_ll);
        setPayPasswordLl = findViewById(R.id.set_pay_password_ll);
        rechargeLl = findViewById(R.id.recharge_ll);
        cashLl = findViewById(R.id.cash_ll);
        redPacketDetailLl = findViewById(R.id.red_packet_detail_ll);

        czBtn.setOnClickListener(this);
        txBtn.setOnClickListener(this);
        transferDetailLl.setOnClickListener(this);
        walletDetailLl.setOnClickListener(this);
        setPayPasswordLl.setOnClickListener(this);
        rechargeLl.setOnClickListener(this);
        cashLl.setOnClickListener(this);
        redPacketDetailLl.setOnClickListener(this);
    }

    private void initViewModel(){
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);

        userInfoViewModel.getCurrentUserInfoResult()
                .observe(this, result -> {
            if(result.status == DataLoadResultStatus.SUCCESS){
                UserInfoDto userInfoDto = result.data;
                Integer balance = userInfoDto.getBalance();
                // A missing balance leaves the previous text rather than showing zero.
                if(balance != null){
                    moneyTv.setText(RedPacketUtil.fenToYuan(balance));
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate refreshes the balance each time the user comes
        // back, for example after a recharge.
        userInfoViewModel.requestCurrentUserInfo();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each listener id opens exactly one screen with no extras. Recharge and cash each have
        // two entries: the cz_btn and tx_btn buttons open the action screens, and recharge_ll and
        // cash_ll open their detail lists.
        switch (v.getId()){
            case R.id.cz_btn:
                //充值
                intent = new Intent(this, RechargeByHnapayActivity.class);
                startActivity(intent);
                break;
            case R.id.tx_btn:
                //提现
                intent = new Intent(this, CashActivity.class);
                startActivity(intent);
                break;
            case R.id.transfer_detail_ll:
                //转账明细
                intent = new Intent(this, TransferDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.wallet_detail_ll:
                //零钱明细
                intent = new Intent(this, WalletDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.set_pay_password_ll:
                //设置支付密码
                intent = new Intent(this, PayPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.recharge_ll:
                //充值明细
                intent = new Intent(this, RechargeDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.cash_ll:
                //提现明细
                intent = new Intent(this, CashDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.red_packet_detail_ll:
                //红包明细
                intent = new Intent(this, RedPacketDetailActivity.class);
                startActivity(intent);
                break;
            // Only the eight views registered in initView use this listener, so the default branch
            // is never reached from this screen.
            default:
                break;
        }
    }
}
