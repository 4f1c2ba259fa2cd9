/*
 * Lists withdraw records for one month, 15 per page, in a pull-to-refresh list. The month label is
 * also the query key: the first load, pull-down, load-more and month picking all pass dateTv's
 * text with pageOn and pageSize to cashList. A single observer appends each page and advances the
 * paging. Pull-down and a month change clear the adapter and reset pageOn and noMore before asking
 * for page 1. Tapping a record opens CashInfoActivity with that record as the "data" extra.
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
import cn.talreren.shop.plugin.redpacket.adapter.CashDetailAdapter;
import cn.talreren.shop.plugin.redpacket.net.model.WithdrawOrderDTO;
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

/**
 * 零钱明细
 */
public class CashDetailActivity extends TitleBarActivity implements View.OnClickListener {

    private LinearLayout dateLl;
    private TextView dateTv;
    private MyRefreshRecyclerView listRrv;

    private CashDetailAdapter adapter;
    private HeaderAndFooterWrapper headerAndFooterWrapper;
    private WalletViewModel viewModel;

    /**
     * The next page to request, counting from 1. Only the observer advances it, and only after a
     * full page.
     */
    private int pageOn = 1;
    private int pageSize = 15;
    // 已取到最后一页（不足一页），加载更多不再重复请求
    private boolean noMore = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_rp_activity_cash_detail);
        initView();
        initViewModel();
    }

    private void initView() {
        setTitle(R.string.cash_detail_title);
        getRightBtn().setVisibility(View.GONE);
        dateLl = findViewById(R.id.date_ll);
        dateTv = findViewById(R.id.date_tv);
        listRrv = findViewById(R.id.list_rrv);
        // The current month in yyyy-MM is both the shown label and the first query's month.
        dateTv.setText(MyUtils.getDate(new Date(), "yyyy-MM"));
        dateLl.setOnClickListener(this);
        adapter = new CashDetailAdapter();
        headerAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
        listRrv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listRrv.setAdapter(headerAndFooterWrapper);
        listRrv.addFooterView(listRrv.getFooterView(), headerAndFooterWrapper);
        listRrv.setOnRefreshListener(new MyRefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // 下拉刷新：从第一页重新加载
                pageOn = 1;
                noMore = false;
                // Rows are cleared first so the first page is not appended after the old rows.
                adapter.clear();
                headerAndFooterWrapper.notifyDataSetChanged();
                viewModel.cashList(dateTv.getText().toString(), pageOn, pageSize);
            }

            @Override
            public void onLoadingMore() {
                // Once the last page is reached, the loading indicator is still finished but no
                // request is sent.
                if (noMore) {
                    listRrv.onFinishRefresh(true);
                    return;
                }
                // The month is read when loading starts. The request is sent one second later,
                // unless another month was picked meanwhile (that reset the list and the paging).
                String month = dateTv.getText().toString();
                delayExec(new Runnable() {
                    @Override
                    public void run() {
                        if (!month.equals(dateTv.getText().toString())) return;
                        viewModel.cashList(month, pageOn, pageSize);
                    }
                }, 1000);
            }
        });
        adapter.setOnItemClickListener(new CashDetailAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, WithdrawOrderDTO withdrawOrderDTO) {
                Intent intent = new Intent(CashDetailActivity.this, CashInfoActivity.class);
                // CashInfoActivity reads this extra back with getSerializableExtra.
                intent.putExtra("data", withdrawOrderDTO);
                startActivity(intent);
            }

            @Override
            public boolean onLongClick(View view, int position, WithdrawOrderDTO withdrawOrderDTO) {
                return false;
            }
        });
    }

    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(WalletViewModel.class);
        viewModel.getCashListResult().observe(this, new Observer<DataLoadResult<List<WithdrawOrderDTO>>>() {
            @Override
            public void onChanged(DataLoadResult<List<WithdrawOrderDTO>> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    // A null list leaves the paging as it was, but the refresh indicator still
                    // finishes.
                    if (result.data != null) {
                        updateView(result.data);
                        // 满一页才翻页；不足一页即已到末页
                        if (result.data.size() >= pageSize) {
                            pageOn++;
                        } else {
                            noMore = true;
                        }
                    }
                    listRrv.onFinishRefresh(true);
                } else if (result.status == DataLoadResultStatus.LOADING) {
                } else if (result.status == DataLoadResultStatus.ERROR) {
                    // Errors leave pageOn unchanged, so the next load-more asks for the same page
                    // again.
                    ToastUtils.showToastCenter(result.msg, Toast.LENGTH_SHORT);
                    listRrv.onFinishRefresh(true);
                }
            }
        });
        // The first load depends on initView having already put the current month into dateTv.
        String month = dateTv.getText().toString();
        viewModel.cashList(month, pageOn, pageSize);
    }

    private void updateView(List<WithdrawOrderDTO> data) {
        // The rows are copied into a new list before they go to the adapter.
        List<WithdrawOrderDTO> tmp = new ArrayList<>();
        if (data != null) {
            tmp.addAll(data);
        }
        adapter.addBack(tmp);
        headerAndFooterWrapper.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.date_ll) {
            selectDate();
        }
    }

    private void selectDate() {
        SelectMonthDialog selectMonthDialog = new SelectMonthDialog();
        selectMonthDialog.setOnButtonClickListener(new SelectMonthDialog.OnButtonClickListener() {
            @Override
            public void onButtonYesClick(View view, String currentYearAndMonth) {
                String old = dateTv.getText().toString();
                // Picking the month already shown keeps the list and paging as they are.
                if (old.equals(currentYearAndMonth)) {
                    return;
                }
                dateTv.setText(currentYearAndMonth);
                pageOn = 1;
                noMore = false;
                adapter.clear();
                headerAndFooterWrapper.notifyDataSetChanged();
                viewModel.cashList(currentYearAndMonth, pageOn, pageSize);
            }

            @Override
            public void onButtonNoClick(View view) {
            }
        });
        selectMonthDialog.show(getSupportFragmentManager(), null);
    }
}
