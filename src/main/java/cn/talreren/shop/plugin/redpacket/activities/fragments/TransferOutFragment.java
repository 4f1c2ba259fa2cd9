/*
 * Lists the current user's outgoing transfers page by page through TransferViewModel with type
 * OUT. onInitViewModel registers the observer and asks for page 1, and each successful page
 * becomes adapter models appended to the list. A full page advances pageOn and a short one sets
 * noMore, which stops further load-more requests. Pull-down empties the list, resets both paging
 * fields and starts again from page 1, so it is also the way to resume after noMore.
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
import cn.talreren.shop.plugin.redpacket.adapter.TransferDetailAdapter;
import cn.talreren.shop.plugin.redpacket.adapter.model.TransferDetailAdapterModel;
import cn.talreren.shop.plugin.redpacket.net.model.TransferListDTO;
import cn.talreren.shop.plugin.redpacket.net.model.UserDTO;
import cn.talreren.shop.plugin.redpacket.viewmodel.TransferViewModel;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.activity.fragment.BaseFragment;
import cn.talreren.shop.window.widget.refreshrecyclerview.MyRefreshRecyclerView;
import cn.talreren.shop.window.widget.refreshrecyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 转账支出列表
 */
public class TransferOutFragment extends BaseFragment {
    /**
     * Type code passed to transferList to select outgoing records; the income list uses 1.
     */
    public static final int OUT = 2;

    private String currentUserId;

    private String currentUserName;

    private String currentUserIcon;

    private MyRefreshRecyclerView listRrv;

    private TransferViewModel viewModel;

    private TransferDetailAdapter adapter;

    HeaderAndFooterWrapper headerAndFooterWrapper;

    /**
     * Next page to request; pull-down resets it to 1 and the observer advances it after a full
     * page.
     */
    private int pageOn = 1;

    private int pageSize = 15;
    // 已取到最后一页（不足一页），加载更多不再重复请求
    private boolean noMore = false;

    @Override
    protected int getLayoutResId() {
        // Shares the income list's layout; only the list view with id list_rrv is looked up.
        return R.layout.plugin_rp_fragment_transfer_income;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState, Intent intent) {
        currentUserId = ImCurrentUserUtil.getUserId();
        currentUserName = ImCurrentUserUtil.getName();
        currentUserIcon = ImCurrentUserUtil.getUserIcon();

        listRrv = findView(R.id.list_rrv);

        adapter = new TransferDetailAdapter();
        headerAndFooterWrapper = new HeaderAndFooterWrapper(adapter);

        listRrv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        listRrv.setAdapter(headerAndFooterWrapper);

        listRrv.addFooterView(listRrv.getFooterView(), headerAndFooterWrapper);
        // Pull-down reloads from page 1; load-more fetches the next page.
        listRrv.setOnRefreshListener(new MyRefreshRecyclerView.OnRefreshListener() {

            @Override
            public void onPullDownRefresh() {
                // 下拉刷新：从第一页重新加载
                pageOn = 1;
                noMore = false;
                // Clearing before the request leaves the list empty while page 1 loads, and empty
                // if the request fails.
                adapter.clear();
                // Notified on the wrapper, which is what the RecyclerView holds.
                headerAndFooterWrapper.notifyDataSetChanged();
                viewModel.transferList(OUT, pageOn, pageSize);
            }

            @Override
            public void onLoadingMore() {
                if (noMore) {
                    listRrv.onFinishRefresh(true);
                    return;
                }
                // Asks for the next page; after a short page noMore has stopped the paging above.
                viewModel.transferList(OUT, pageOn, pageSize);
            }
        });

    }

    @Override
    protected void onInitViewModel() {
        viewModel = ViewModelProviders.of(this).get(TransferViewModel.class);
        viewModel.getTransferListResult().observe(this, new Observer<DataLoadResult<List<TransferListDTO>>>() {
            @Override
            public void onChanged(DataLoadResult<List<TransferListDTO>> dataLoadResult) {
                // A success with null data appends nothing but still ends the indicator.
                if (dataLoadResult.status == DataLoadResultStatus.SUCCESS) {
                    if (dataLoadResult.data != null) {
                        updateView(dataLoadResult.data);
                        // 满一页才翻页；不足一页即已到末页
                        if (dataLoadResult.data.size() >= pageSize) {
                            pageOn++;
                        } else {
                            noMore = true;
                        }
                    }
                    listRrv.onFinishRefresh(true);
                } else if (dataLoadResult.status == DataLoadResultStatus.LOADING) {
                    // LOADING is skipped so the indicator keeps running.
                    return;
                } else if (dataLoadResult.status == DataLoadResultStatus.ERROR) {
                    // Errors keep pageOn and noMore, so a retry requests the same page.
                    ToastUtils.showToastCenter(dataLoadResult.msg,
                            Toast.LENGTH_SHORT);
                    listRrv.onFinishRefresh(true);
                }
            }
        });
        // Initial page-1 request; pull-down later issues the same call after resetting state.
        viewModel.transferList(OUT,pageOn, pageSize);
    }

    private void updateView(List<TransferListDTO> list) {
        List<TransferDetailAdapterModel> datas = new ArrayList<>();
        for (TransferListDTO dto : list) {
            UserDTO userDTO = dto.getUser();
            // Needs a non-null user on every item; displayTime goes to Date(long) as epoch
            // milliseconds.
            TransferDetailAdapterModel model = new TransferDetailAdapterModel(dto.getId(), userDTO.getPortraitUri(),
                    userDTO.getNickname(), dto.getAmount(), new Date(dto.getDisplayTime()));
            datas.add(model);
        }
        // addBack appends to the rows already loaded; only pull-down clears them.
        adapter.addBack(datas);
        headerAndFooterWrapper.notifyDataSetChanged();
    }
}
