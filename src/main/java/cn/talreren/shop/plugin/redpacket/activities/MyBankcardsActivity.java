/*
 * Lists the user's bound bank cards and lets the user unbind one after confirming with the pay
 * password. initViewModel observes two results from BankcardViewModel and loads the list. A delete
 * click stores the chosen card in delData and launches CheckPayPasswordActivity; the password it
 * returns is passed with that card to cancelCardBind. A successful unbind reloads the list, and
 * the reload's result is what closes the loading dialog opened for the unbind. The add button
 * opens the card binding screen and closes this one.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.adapter.MyBankcardAdapter;
import cn.talreren.shop.plugin.redpacket.adapter.model.MyBankcardAdapterModel;
import cn.talreren.shop.plugin.redpacket.net.model.UserBankResult;
import cn.talreren.shop.plugin.redpacket.viewmodel.BankcardViewModel;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.activity.TitleBarActivity;

import io.rong.imkit.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// 我的银行卡 Activity
public class MyBankcardsActivity extends TitleBarActivity implements View.OnClickListener,
        MyBankcardAdapter.OnItemClickListener
{
    private static final String TAG = "MyBankcardsActivity";
    /**
     * Request code that ties the CheckPayPasswordActivity result back to the pending unbind in
     * onActivityResult.
     */
    private static final int REQUEST_CHECK_PAY_PASSWORD = 600;

    private RecyclerView bankcardRv;
    private Button addBtn;

    private BankcardViewModel viewModel;


    private MyBankcardAdapter adapter;
    private String currentUserId;

    /**
     * Card chosen for unbinding. It is kept across the password screen round trip and read by
     * cancelCardBind.
     */
    private MyBankcardAdapterModel delData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_my_bank_cards);
        initStatusBar();
        currentUserId = ImCurrentUserUtil.getUserId();
        initView();
        initViewModel();
    }

    private void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    private void initView() {
        setTitle("我的银行卡");
        getRightBtn().setVisibility(View.GONE);
        bankcardRv = findViewById(R.id.bankcard_rv);
        addBtn = findViewById(R.id.add_btn);
        addBtn.setOnClickListener(this);

        adapter = new MyBankcardAdapter();
        adapter.setOnItemClickListener(this);
        bankcardRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        bankcardRv.setAdapter(adapter);



    }



    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(BankcardViewModel.class);
        // LOADING is ignored. SUCCESS dismisses the loading dialog and shows the list. Every other
        // status also dismisses it and shows the server message as a toast.
        viewModel.getGetBindBankResult().observe(this, new Observer<DataLoadResult<List<UserBankResult>>>() {
            @Override
            public void onChanged(DataLoadResult<List<UserBankResult>> responseData) {
                if (responseData.status == DataLoadResultStatus.SUCCESS) {
                    // 请求成功
                    dismissLoadingDialog();
                    MyBankcardsActivity.this.dataChange(responseData.data);
                } else if (responseData.status == DataLoadResultStatus.LOADING) {
                    // 加载中
                } else {
                    // 请求失败或者出错
                    dismissLoadingDialog();
                    ToastUtils.showToastCenter(responseData.msg, Toast.LENGTH_SHORT);
                }
            }
        });

        viewModel.getCancelCardBindResult().observe(this, new Observer<DataLoadResult<Void>>() {
            @Override
            public void onChanged(DataLoadResult<Void> voidDataLoadResult) {
                // On success the loading dialog stays up. The list reload started here dismisses
                // it when its own result arrives.
                if (voidDataLoadResult.status == DataLoadResultStatus.SUCCESS) {
                    ToastUtils.showToastCenter("解绑成功", Toast.LENGTH_SHORT);
                    // 获取列表
                    viewModel.getBindBank();
                } else if (voidDataLoadResult.status == DataLoadResultStatus.LOADING) {
                    // 加载中
                } else {
                    dismissLoadingDialog();
                    ToastUtils.showToastCenter(voidDataLoadResult.msg, Toast.LENGTH_SHORT);
                }
            }
        });

        viewModel.getBindBank();
    }






    private void dataChange(List<UserBankResult> data) {
        // A null list is treated as empty, so the adapter still receives a list.
        if (data == null) {
            data = new ArrayList<>();
        }

        List<MyBankcardAdapterModel> list = new ArrayList<>();
        for (UserBankResult userBankResult: data) {
            // The card id becomes a string by concatenation, and two fields are left empty. The
            // date is the current time, not a value from the server.
            list.add(new MyBankcardAdapterModel("" + userBankResult.getId(), "",
                    userBankResult.getBankName(), "", userBankResult.getBankCardNo(), new Date()));
        }

        adapter.addBack(list);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_btn) {
            // toBindBankcardActivity always returns true, so this screen always closes after
            // opening the binding screen.
            if (toBindBankcardActivity()) {
                finish();
            }
        }
    }

    /**
     *  MyBankcardAdapter.OnItemClickListener
     */
    @Override
    public void onDelClick(View v, int position, MyBankcardAdapterModel data) {
        delData = data;
        // The password screen returns the entered password under the "password" extra.
        startActivityForResult(new Intent(this, CheckPayPasswordActivity.class), REQUEST_CHECK_PAY_PASSWORD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled password screen, or any other request code, does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHECK_PAY_PASSWORD) {
            Bundle bundle = data.getExtras();
            String password = bundle.getString("password");
            cancelCardBind(password);
        }
    }

    private void cancelCardBind(String pwd) {
        // Without a selected card there is nothing to unbind, so no loading dialog is shown.
        if (delData == null) {
            return;
        }

        showLoadingDialog("");
        // Sends the num field of the stored card model with the password. The outcome arrives
        // through the getCancelCardBindResult observer.
        viewModel.cancelCardBind(delData.getNum(), pwd);
    }



    private boolean toBindBankcardActivity() {
        startActivity(new Intent(this, BindBankcardByHnapayActivity.class));
        return true;
    }


}
