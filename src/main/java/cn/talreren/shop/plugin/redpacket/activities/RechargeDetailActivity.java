/*
 * Shows the user's recharge records for one month as a paged list loaded through
 * WalletViewModel.rechargeList. pageOn, pageSize and noMore hold the paging state. The current
 * month's first page loads on start, a full page advances pageOn, and a short page sets noMore so
 * load-more stops requesting. Pull-down refresh and picking a different month both reset paging,
 * clear the adapter and request page 1 for the month in dateTv.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.adapter.RechargeDetailAdapter;
import cn.talreren.shop.plugin.redpacket.net.model.PayOrderDTO;
import cn.talreren.shop.plugin.redpacket.viewmodel.WalletViewModel;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.activity.TitleBarActivity;
import cn.talreren.shop.window.dialog.SelectMonthDialog;
import cn.talreren.shop.window.widget.refreshrecyclerview.MyRefreshRecyclerView;
import cn.talreren.shop.window.widget.refreshrecyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// 充值明细
public class RechargeDetailActivity extends TitleBarActivity implements View.OnClickListener {

    private MyRefreshRecyclerView listRrv;
    private WalletViewModel viewModel;
    /**
     * Page to request next, starting at 1. The result observer advances it only after a full page
     * arrives, so a failed load requests the same page again.
     */
    private int pageOn = 1;
    private int pageSize = 15;
    // 已取到最后一页（不足一页），加载更多不再重复请求
    private boolean noMore = false;
    private LinearLayout dateLl;
    private TextView dateTv;
    private RechargeDetailAdapter adapter;
    private HeaderAndFooterWrapper headerAndFooterWrapper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_rp_activity_recharge_detail);
        initView();
        initViewModel();
    }

    private void initView(){
        setTitle(R.string.recharge_detail_title);
        getRightBtn().setVisibility(View.GONE);
        dateLl = findViewById(R.id.date_ll);
        dateTv = findViewById(R.id.date_tv);
        listRrv = findViewById(R.id.list_rrv);

        // dateTv holds the selected month as yyyy-MM and supplies the month for every request. It
        // is set here so that initViewModel's first load has a month to use.
        dateTv.setText(MyUtils.getDate(new Date(),"yyyy-MM"));
        dateLl.setOnClickListener(this);

        adapter = new RechargeDetailAdapter();
        headerAndFooterWrapper = new HeaderAndFooterWrapper(adapter);

        listRrv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listRrv.setAdapter(headerAndFooterWrapper);
        // The list's adapter is the wrapper around RechargeDetailAdapter, so data changes are
        // announced through headerAndFooterWrapper.
        listRrv.addFooterView(listRrv.getFooterView(), headerAndFooterWrapper);


        listRrv.setOnRefreshListener(new MyRefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // 下拉刷新：从第一页重新加载
                pageOn = 1;
                noMore = false;
                adapter.clear();
                headerAndFooterWrapper.notifyDataSetChanged();
                viewModel.rechargeList(dateTv.getText().toString(), pageOn, pageSize);
            }

            @Override
            public void onLoadingMore() {
                // After a short page nothing more exists for this month, so the loading indicator
                // is closed without a request.
                if (noMore) {
                    listRrv.onFinishRefresh(true);
                    return;
                }
                // The month is read when loading starts, so the delayed request uses the month
                // shown at that moment; a month picked during the delay has reset the list and
                // the paging, so the old month's request is dropped.
                final String month = dateTv.getText().toString();
                delayExec(new Runnable() {
                    @Override
                    public void run() {
                        if (!month.equals(dateTv.getText().toString())) return;
                        viewModel.rechargeList(month, pageOn, pageSize);
                    }
                }, 1000);
            }
        });

        adapter.setOnItemClickListener(new RechargeDetailAdapter.OnItemClickListener() {

            @Override
            public void onClick(View v, int position, PayOrderDTO data) {
                Intent i = new Intent(RechargeDetailActivity.this, RechargeInfoActivity.class);
                i.putExtra("data", data);
                startActivity(i);
            }

            @Override
            public boolean onLongClick(View v, int position, PayOrderDTO data) {
                return false;
            }
        });
    }

    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(WalletViewModel.class);
        viewModel.getRechargeListResult().observe(this, new Observer<DataLoadResult<List<PayOrderDTO>>>() {
            @Override
            public void onChanged(DataLoadResult<List<PayOrderDTO>> result) {
                if(result.status == DataLoadResultStatus.SUCCESS){
                    if(result.data != null){
                        updateView(result.data);
                        // 满一页才翻页；不足一页即已到末页
                        if(result.data.size() >= pageSize){
                            pageOn ++;
                        }else {
                            noMore = true;
                        }
                    }
                    // The refresh indicator is closed on success even when data is null, and also
                    // on error below, so neither gesture stays spinning after a reply.
                    listRrv.onFinishRefresh(true);
                }else if(result.status == DataLoadResultStatus.LOADING){
                }else if(result.status == DataLoadResultStatus.ERROR){
                    // Errors leave pageOn and noMore untouched, so the next load-more retries the
                    // same page.
                    ToastUtils.showToastCenter(result.msg, Toast.LENGTH_SHORT);
                    listRrv.onFinishRefresh(true);
                }
            }
        });


        String month = dateTv.getText().toString();
        viewModel.rechargeList(month, pageOn, pageSize);
    }

    private void updateView(List<PayOrderDTO> list){
        List<PayOrderDTO> newList = new ArrayList<>();
        // The items are copied into a new list and appended with addBack, so each page adds to the
        // rows already shown. A null list appends nothing.
        if(list != null) newList.addAll(list);
        adapter.addBack(newList);
        headerAndFooterWrapper.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.date_ll:
                selectDate();
                break;
        }
    }

    private void selectDate(){
        final SelectMonthDialog dialog = new SelectMonthDialog();
        dialog.setOnButtonClickListener(new SelectMonthDialog.OnButtonClickListener() {
            @Override
            public void onButtonYesClick(View v, String data) {
                // Picking the month already shown does nothing and keeps the loaded pages. A new
                // month resets paging and the list before requesting its page 1.
                if(dateTv.getText().toString().equals(data)){
                    return;
                }
                dateTv.setText(data);
                pageOn = 1;
                noMore = false;
                adapter.clear();
                headerAndFooterWrapper.notifyDataSetChanged();
                viewModel.rechargeList(data, pageOn, pageSize);
            }

            @Override
            public void onButtonNoClick(View v) {

            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }
}
