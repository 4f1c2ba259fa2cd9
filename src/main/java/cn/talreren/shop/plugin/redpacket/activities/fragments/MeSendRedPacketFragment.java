/*
 * Shows, as a paged list, the red packet records of type OUT, using the same row adapter and model
 * as the received list. The first page is requested in onInitViewModel, and later pages come from
 * load-more, all with the shared pageOn and pageSize. The observer appends each successful page
 * and decides whether more pages exist. Pull-down does not reload here; it only ends its
 * indicator, so the rows and paging state carry on.
 */
package cn.talreren.shop.plugin.redpacket.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.adapter.MyRedPacketDetailAdapter;
import cn.talreren.shop.plugin.redpacket.adapter.model.MyRedPacketDetailAdapterModel;
import cn.talreren.shop.plugin.redpacket.net.model.RedpacketListDTO;
import cn.talreren.shop.plugin.redpacket.net.model.UserDTO;
import cn.talreren.shop.plugin.redpacket.viewmodel.WalletViewModel;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.activity.fragment.BaseFragment;
import cn.talreren.shop.window.widget.refreshrecyclerview.MyRefreshRecyclerView;
import cn.talreren.shop.window.widget.refreshrecyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的发出的红包
 */
public class MeSendRedPacketFragment extends BaseFragment {

    /**
     * Type code passed to redPacketList for this list; MeReceivedRedPacketFragment passes 1.
     */
    public static final int OUT = 2;

    private String currentUserId;
    private String currentUserName;
    private String currentUserIcon;

    private MyRefreshRecyclerView listRrv;
    private MyRedPacketDetailAdapter adapter;
    private HeaderAndFooterWrapper headerAndFooterWrapper;

    private WalletViewModel viewModel;
    /**
     * Next page to request, starting at 1; only the observer advances it, after a full page.
     */
    private int pageOn = 1;
    private int pageSize = 15;
    // 已取到最后一页（不足一页），加载更多不再重复请求
    private boolean noMore = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.plugin_rp_fragment_my_received_red_packet;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState, Intent intent) {
        currentUserId = ImCurrentUserUtil.getUserId();
        currentUserName = ImCurrentUserUtil.getName();
        currentUserIcon = ImCurrentUserUtil.getUserIcon();

        listRrv = findView(R.id.list_rrv);

        adapter = new MyRedPacketDetailAdapter();
        // The adapter is wrapped so a footer can be added; row changes are notified through the
        // wrapper.
        headerAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
        listRrv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        listRrv.setAdapter(headerAndFooterWrapper);
        listRrv.addFooterView(listRrv.getFooterView(), headerAndFooterWrapper);

        listRrv.setOnRefreshListener(new MyRefreshRecyclerView.OnRefreshListener() {
            // Ends the pull-down indicator at once; pageOn, noMore and the loaded rows are all
            // kept.
            @Override
            public void onPullDownRefresh() {
                //下拉刷新
                listRrv.onFinishRefresh(true);
            }

            @Override
            public void onLoadingMore() {
                // After a short page, load-more makes no request and only closes the indicator; no
                // method in this class sets noMore back to false.
                if (noMore) {
                    listRrv.onFinishRefresh(true);
                    return;
                }
                //加载更多
                viewModel.redPacketList(OUT, pageOn, pageSize);
            }
        });
    }

    @Override
    protected void onInitViewModel() {
        viewModel = ViewModelProviders.of(this).get(WalletViewModel.class);

        // All requests report through this one LiveData, so every successful result is appended
        // after the rows already shown.
        viewModel.getRedPacketListResult().observe(this, new Observer<DataLoadResult<List<RedpacketListDTO>>>() {
            @Override
            public void onChanged(DataLoadResult<List<RedpacketListDTO>> listDataLoadResult) {
                if (listDataLoadResult.status == DataLoadResultStatus.SUCCESS) {
                    // With pageSize 15, 15 records move pageOn from 1 to 2, while 4 records or
                    // none set noMore; a null list changes neither and only ends the refresh.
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
                    // On error pageOn stays put, so the next load-more retries the same page.
                    ToastUtils.showToastCenter(listDataLoadResult.msg, Toast.LENGTH_SHORT);
                    listRrv.onFinishRefresh(true);
                }
            }
        });

        // First page request, sent after the observer is attached so its result is received.
        viewModel.redPacketList(OUT, pageOn, pageSize);
    }

    private void updateView(List<RedpacketListDTO> data) {
        List<MyRedPacketDetailAdapterModel> adapterModels = new ArrayList<>();
        for (RedpacketListDTO dto : data) {
            // Each record is expected to carry a user object, whose portrait and nickname fill the
            // row.
            UserDTO user = dto.getUser();
            adapterModels.add(new MyRedPacketDetailAdapterModel(dto.getId(),
                    user.getPortraitUri(),
                    user.getNickname(),
                    dto.getAmount(),
                    new Date(dto.getDisplayTime())));
        }
        // Appends to the rows already shown and refreshes the list through the wrapper.
        adapter.addBack(adapterModels);
        headerAndFooterWrapper.notifyDataSetChanged();
    }
}
