/*
 * Turns a vertical RecyclerView container into a pull-to-refresh list by moving a header with its
 * top padding. The header's measured height is the pull distance needed to trigger a refresh.
 * onTouchEvent moves through three states: pulling, ready to release, and refreshing. Releasing in
 * the ready state locks the header open as refreshing, and the list stays that way until
 * onFinishRefresh hides the header and resets the state. A footer is shown or hidden on its own
 * through showFooter.
 */
package cn.talreren.shop.window.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.adapter.WalletDetailAdapter;

/**
 * 可以实现下拉刷新的RecyclerView
 */
public class RefreshRecyclerView extends LinearLayout {
    private RecyclerView listRv;
    private LinearLayout headerLl;
    private LinearLayout footerLl;

    private WalletDetailAdapter adapter;

    // 头部控件的初始高度(相当于下拉刷新的高度)
    private int pulldownHeight;

    public RefreshRecyclerView(@NonNull Context context) {
        super(context);

        initView(null);
    }

    public RefreshRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(attrs);
    }

    public RefreshRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        View.inflate(getContext(), R.layout.view_refresh_recyclerview, this);

        // 获取布局中的控件
        listRv = findViewById(R.id.list_rv);
        headerLl = findViewById(R.id.header_ll);
        footerLl = findViewById(R.id.footer_ll);

        // 获取控件的属性(布局前需先测量，否则高度为0)
        headerLl.measure(0, 0);
        // Each spec of 0 means UNSPECIFIED with no size, so the header reports the height its
        // content wants.
        pulldownHeight = headerLl.getMeasuredHeight();

        // 初始化控件
        listRv.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * -1 marks "no start point yet"; it is reset on ACTION_UP and ACTION_CANCEL.
     */
    private float startY = -1;

    // 定义下拉刷新控件的几种状态
    private final int PULL_DOWN_REFRESH = 0;
    private final int RELEASE_REFRESH = 1;
    private final int REFRESHING = 2;
    /**
     * Pull state of the header; only REFRESHING stops drag handling, and only onFinishRefresh
     * leaves it.
     */
    private int currState = PULL_DOWN_REFRESH;

    /**
     * 监听屏幕的触碰事件，实现下拉刷新
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // If the down event never reached here, the first move becomes the start point, so
                // the drag is measured from there.
                if (startY == -1) {
                    startY = event.getY();
                }
                // 计算我们需要的偏移值
                float currY = event.getY();
                // Positive when the finger has moved down since the start point.
                float realOffset = currY - startY;

                // 如果正在刷新或没有向下拉动，不做处理
                if (currState == REFRESHING || realOffset <= 0) {
                    break;
                }
                // 根据偏移值动态改变header的padding值，以初始的pulldownHeight作为基准值
                int paddingBot = (int) (realOffset - pulldownHeight);

                // For example, with pulldownHeight 120, a 200px drag gives 80 and switches to
                // RELEASE_REFRESH, while a 50px drag gives -70 and stays in PULL_DOWN_REFRESH; the
                // state changes only when it differs.
                if (paddingBot > 0 && currState != RELEASE_REFRESH) {
                    currState = RELEASE_REFRESH;
                    headerLl.setVisibility(View.VISIBLE);
                } else if (paddingBot < 0 && currState != PULL_DOWN_REFRESH) {
                    currState = PULL_DOWN_REFRESH;
                    headerLl.setVisibility(View.VISIBLE);
                }

                // The padding tracks the finger: -pulldownHeight at zero drag, and 0 once the drag
                // equals the header height.
                headerLl.setPadding(0, paddingBot, 0, 0);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 释放手指后，根据不同的状态，自动回弹
                startY = -1;
                // A release before the threshold snaps the header back to its hidden offset.
                if (currState == PULL_DOWN_REFRESH) {
                    headerLl.setPadding(0, -pulldownHeight, 0, 0);
                } else if (currState == RELEASE_REFRESH) {
                    // A release past the threshold holds the header at full height; later moves
                    // are ignored until onFinishRefresh.
                    currState = REFRESHING;
                    headerLl.setVisibility(View.VISIBLE);
                    headerLl.setPadding(0, 0, 0, 0);
                }
                break;
        }
        super.onTouchEvent(event);
        // Consumed, so the moves and the release of the gesture come here too.
        return true;
    }

    /**
     * Ends a refresh started by a release past the header's height: the header hides and the next
     * pull can refresh again.
     */
    public void onFinishRefresh() {
        currState = PULL_DOWN_REFRESH;
        // Uses the same hidden offset as a release before the threshold.
        headerLl.setPadding(0, -pulldownHeight, 0, 0);
    }

    public void showFooter(boolean visibility) {
        if (visibility) {
            footerLl.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE, also frees the footer's space.
            footerLl.setVisibility(View.GONE);
        }
    }

    public void setAdapter(WalletDetailAdapter adapter) {
        this.adapter = adapter;
        // The adapter is kept and handed to the inner list, which shows its items.
        this.listRv.setAdapter(adapter);
    }
}
