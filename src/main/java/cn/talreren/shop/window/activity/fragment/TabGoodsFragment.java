/*
 * Shows goods in a two-column grid inside MyRefreshRecyclerView, whose footer view is attached
 * through a HeaderAndFooterWrapper around TabGoodsAdapter. onInitView must run before
 * onInitViewModel, because the second method adds one fixed first item through the adapter that
 * the first one creates. Each load-more adds another fixed item, notifies the wrapper and ends the
 * refresh, while pull-down only writes a log line.
 */
package cn.talreren.shop.window.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import cn.talreren.shop.R;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.window.adapter.TabGoodsAdapter;
import cn.talreren.shop.window.model.TabGoodsAdapterModel;
import cn.talreren.shop.window.widget.refreshrecyclerview.MyRefreshRecyclerView;
import cn.talreren.shop.window.widget.refreshrecyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品
 */
public class TabGoodsFragment extends BaseFragment {

    private MyRefreshRecyclerView listRrv;
    private TabGoodsAdapter adapter;

    @Override
    protected void onInitView(Bundle savedInstanceState, Intent it) {
        listRrv = findView(R.id.list_rrv);

        adapter = new TabGoodsAdapter();

        // The wrapper adds footer rows around the adapter's items, so it, not the bare adapter, is
        // what the list uses.
        HeaderAndFooterWrapper headerAndFooterWrapper = new HeaderAndFooterWrapper(adapter);


        listRrv.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // Because the RecyclerView observes the wrapper, change notifications have to go through
        // the wrapper to reach the screen.
        listRrv.setAdapter(headerAndFooterWrapper);
        // The list's own footer view is registered on the same wrapper that was set as its
        // adapter.
        listRrv.addFooterView(listRrv.getFooterView(), headerAndFooterWrapper);

        listRrv.setOnRefreshListener(new MyRefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                MLog.d("test", "下拉刷新");
            }

            @Override
            public void onLoadingMore() {
                MLog.d("test", "上拉加载");

                // Each load-more appends one fixed item with empty first two fields, a price
                // string and the count 125.
                List<TabGoodsAdapterModel> tabGoodsAdapterModelList = new ArrayList<>();
                tabGoodsAdapterModelList.add(
                        new TabGoodsAdapterModel(
                                "",
                                "",
                                "医用口罩 一次性医疗三层非外科灭菌医生专用医科外用",
                                "10.22",
                                125
                        )
                );
                adapter.addBack(tabGoodsAdapterModelList);
                // The wrapper is notified directly because it is the adapter the RecyclerView
                // observes.
                headerAndFooterWrapper.notifyDataSetChanged();
                listRrv.onFinishRefresh(true);
            }
        });

    }

    @Override
    protected void onInitViewModel() {

        // The grid starts with this single fixed item; later items come only from load-more.
        List<TabGoodsAdapterModel> tabGoodsAdapterModelList = new ArrayList<>();
        tabGoodsAdapterModelList.add(
                new TabGoodsAdapterModel(
                        "",
                        "",
                        "医用口罩 一次性医疗三层非外科灭菌医生专用医科外用",
                        "10.22",
                        125
                )
        );
        adapter.addBack(tabGoodsAdapterModelList);


    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tab_goods;
    }

    @Override
    protected void onClick(View v, int key) {
    }
}
