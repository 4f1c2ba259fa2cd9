/*
 * Shows the user's wallet balance records for one month as a paged list, with a month label that
 * opens a month picker. The text in dateTv is the month sent with every balanceList request, so
 * the first load, pull-down, load-more and a month change all read it from there. pageOn and
 * noMore are shared by the refresh listener, the picker and the result observer: the first two
 * reset them to page 1 and an empty list before requesting, and the observer advances them after
 * each successful page.
 */
package cn.talreren.shop.plugin.redpacket.activities;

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
import cn.talreren.shop.plugin.redpacket.adapter.WalletDetailAdapter;
import cn.talreren.shop.plugin.redpacket.adapter.model.WalletDetailAdapterModel;
import cn.talreren.shop.plugin.redpacket.net.model.UserBalanceDTO;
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

public class WalletDetailActivity extends TitleBarActivity implements View.OnClickListener {

    private LinearLayout dateLl;
    private TextView dateTv;
    private MyRefreshRecyclerView listRrv;
    private WalletDetailAdapter adapter;
    private HeaderAndFooterWrapper headerAndFooterWrapper;

    private WalletViewModel viewModel;
    /**
     * Next page to request, counted from 1; only the observer advances it, and only after a full
     * page arrives.
     */
    private int pageOn = 1;
    /**
     * Page length sent to the server, and also the threshold the observer uses to decide whether
     * more pages exist.
     */
    private int pageSize = 15;
    // 已取到最后一页（不足一页），加载更多不再重复请求
    private boolean noMore = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_rp_activity_wallet_detail);
        initView();
        initViewModel();
    }

    private void initView() {
        setTitle(R.string.wallet_detail_title);

        getRightBtn().setVisibility(View.GONE);

        dateLl = findViewById(R.id.date_ll);
        dateTv = findViewById(R.id.date_tv);
        listRrv = findViewById(R.id.list_rrv);

        // Starts on the current month in year-month form; this label is also the request parameter
        // for every load, so it must be set before initViewModel runs.
        dateTv.setText(MyUtils.getDate(new Date(), "yyyy-MM"));

        dateLl.setOnClickListener(this);

        adapter = new WalletDetailAdapter();
        // The adapter is wrapped so a footer can be added; rows change in the adapter, but change
        // notifications go to the wrapper that the list holds.
        headerAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
        listRrv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listRrv.setAdapter(headerAndFooterWrapper);
        listRrv.addFooterView(listRrv.getFooterView(), headerAndFooterWrapper);

        listRrv.setOnRefreshListener(new MyRefreshRecyclerView.OnRefreshListener() {


            // Clearing before the request means page 1 is appended onto an empty list, so no rows
            // from earlier pages stay behind.
            @Override
            public void onPullDownRefresh() {
                // 下拉刷新：从第一页重新加载
                pageOn = 1;
                noMore = false;
                adapter.clear();
                headerAndFooterWrapper.notifyDataSetChanged();
                viewModel.balanceList(dateTv.getText().toString(), pageOn, pageSize);
            }

            @Override
            public void onLoadingMore() {
                // Once a short page has arrived, further load-more gestures only close the
                // indicator without a request; only pull-down or a month change clear noMore.
                if (noMore) {
                    listRrv.onFinishRefresh(true);
                    return;
                }
                // The month is read before the 1000 ms delay. If another month was picked during
                // the delay (which reset the list and the paging), the request is dropped.
                final String month = dateTv.getText().toString();
                delayExec(new Runnable() {
                    @Override
                    public void run() {
                        if (!month.equals(dateTv.getText().toString())) return;
                        viewModel.balanceList(month, pageOn, pageSize);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Attaches the observer before the first request so the first result reaches it; that initial
     * load uses pageOn 1 and the month label set in initView.
     */
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(WalletViewModel.class);

        viewModel.getBalanceListResult().observe(this, new Observer<DataLoadResult<List<UserBalanceDTO>>>() {
            @Override
            public void onChanged(DataLoadResult<List<UserBalanceDTO>> listDataLoadResult) {
                // Results with any other status, such as loading, are ignored here and leave the
                // refresh indicator running.
                if (listDataLoadResult.status == DataLoadResultStatus.SUCCESS) {
                    // With pageSize 15, a result of 15 rows moves pageOn from 1 to 2, while 7 rows
                    // or an empty list set noMore; a null list changes neither and only ends the
                    // refresh.
                    if (listDataLoadResult.data != null) {
                        updateView(listDataLoadResult.data);
                        // 满一页才翻页；不足一页即已到末页
                        if (listDataLoadResult.data.size() >= pageSize) {
                            pageOn++;
                        } else {
                            noMore = true;
                        }
                    }
                    listRrv.onFinishRefresh(true);
                } else if (listDataLoadResult.status == DataLoadResultStatus.ERROR) {
                    // On error the server message is shown and paging is left as is, so the next
                    // load-more asks for the same page again.
                    ToastUtils.showToastCenter(listDataLoadResult.msg, Toast.LENGTH_SHORT);
                    listRrv.onFinishRefresh(true);
                }
            }
        });

        String month = dateTv.getText().toString();
        viewModel.balanceList(month, pageOn, pageSize);
    }

    /**
     * Builds one adapter row per record; the record's time is taken as epoch milliseconds by the
     * Date constructor.
     */
    private void updateView(List<UserBalanceDTO> data) {
        List<WalletDetailAdapterModel> adapterModels = new ArrayList<>();
        for (UserBalanceDTO dto : data) {
            WalletDetailAdapterModel model = new WalletDetailAdapterModel();
            model.setId(dto.getId());
            model.setMsg(dto.getTitle());
            model.setMoney(dto.getAmount());
            model.setCreateTime(new Date(dto.getTime()));
            adapterModels.add(model);
        }

        // Appends rather than replaces, which is why every caller that starts over clears the
        // adapter first.
        adapter.addBack(adapterModels);
        headerAndFooterWrapper.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.date_ll:
                selectDate();
                break;
        }
    }

    private void selectDate() {
        SelectMonthDialog dialog = new SelectMonthDialog();
        dialog.setOnButtonClickListener(new SelectMonthDialog.OnButtonClickListener() {
            @Override
            public void onButtonYesClick(View view, String value) {
                // Picking the month already shown does nothing, so the loaded pages and paging
                // state are kept.
                if (dateTv.getText().toString().equals(value)) {
                    return;
                }
                // The label is updated first, so later load-more calls, including one already
                // waiting in its delay, see the new month.
                dateTv.setText(value);
                pageOn = 1;
                noMore = false;
                adapter.clear();
                headerAndFooterWrapper.notifyDataSetChanged();

                viewModel.balanceList(value, pageOn, pageSize);
            }

            @Override
            public void onButtonNoClick(View view) {

            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }
}
