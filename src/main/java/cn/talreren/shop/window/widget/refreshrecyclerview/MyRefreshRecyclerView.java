/*
 * Adds pull-down refresh and load-more to a RecyclerView whose adapter is a
 * HeaderAndFooterWrapper. setAdapter gives the wrapper a header row of height 0. addFooterView
 * gives it the footer and also enables load-more, because loadMore does nothing while wrapper is
 * null. dispatchTouchEvent grows the header as the top is pulled and calls onPullDownRefresh on a
 * release past refreshHeight. Reaching the end by scrolling or by an upward drag calls
 * onLoadingMore. refreshState and loadingMore keep the two from overlapping until onFinishRefresh
 * clears them.
 */
package cn.talreren.shop.window.widget.refreshrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.R;
import cn.talreren.shop.window.widget.refreshrecyclerview.wrapper.HeaderAndFooterWrapper;

/**
 * 下拉刷新、上拉加载更多的 RecyclerView。
 * Used with a HeaderAndFooterWrapper: setAdapter puts the pull-down header in it, and
 * addFooterView(getFooterView(), wrapper) the load-more footer. Pulling the top down past the
 * header's height calls onPullDownRefresh; reaching the end (scrolling, or dragging up a list too
 * short to scroll) calls onLoadingMore once. onFinishRefresh ends either.
 */
public class MyRefreshRecyclerView extends RecyclerView {
    /**
     * IDLE lasts until a downward drag starts at the top, PULLING while the header follows the
     * finger, and REFRESHING from a far-enough release until onFinishRefresh.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;

    private final LinearLayout headerView;
    private final TextView headerTv;
    private final LinearLayout footerView;
    private final ProgressBar footerPb;
    private final TextView footerTv;
    /**
     * The pull needed to refresh, which is also the footer's height: 56dp in pixels, e.g. 168 at
     * density 3.
     */
    private final int refreshHeight;

    private HeaderAndFooterWrapper wrapper;
    private OnRefreshListener onRefreshListener;
    private int refreshState = STATE_IDLE;
    /**
     * True from onLoadingMore until onFinishRefresh, so repeated end-of-list events reach the
     * listener only once.
     */
    private boolean loadingMore;
    /**
     * lastY is the previous event's screen Y, pullDistance the header height dragged out so far,
     * and draggedUp whether this gesture moved up at any point, which lets a release trigger
     * load-more.
     */
    private float lastY;
    private float pullDistance;
    private boolean draggedUp;

    public MyRefreshRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public MyRefreshRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (56 * getResources().getDisplayMetrics().density);

        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER);
        // The header starts collapsed; setHeaderHeight changes only this height afterwards.
        headerView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        headerTv = newTipView(context);
        headerView.addView(headerTv);

        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, refreshHeight));
        footerPb = new ProgressBar(context);
        // The spinner is a square half the footer's height, e.g. 84 pixels when refreshHeight is
        // 168.
        int pbSize = refreshHeight / 2;
        footerView.addView(footerPb, new LinearLayout.LayoutParams(pbSize, pbSize));
        footerPb.setVisibility(GONE);
        footerTv = newTipView(context);
        footerTv.setText(R.string.refresh_load_more);
        footerView.addView(footerTv);

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Moving toward the end with no room left below means the last row is shown.
                // Several such events can post several runnables; the loadingMore guard lets only
                // the first reach the listener.
                if (dy > 0 && !canScrollVertically(1)) {
                    // Posted: the listener may change the adapter, which a scroll callback must not.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            loadMore();
                        }
                    });
                }
            }
        });
    }

    private TextView newTipView(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(getResources().getColor(R.color.text_sub));
        tv.setTextSize(13);
        tv.setPadding(16, 0, 16, 0);
        return tv;
    }

    public View getFooterView() {
        return footerView;
    }

    /**
     * Records the wrapper, which loadMore requires, and refreshes the whole list so the new footer
     * row appears.
     */
    public void addFooterView(View footer, HeaderAndFooterWrapper wrapper) {
        this.wrapper = wrapper;
        wrapper.addFootView(footer);
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Only a wrapper with no headers gets this header, so setting the same wrapper again
        // doesn't add it twice. A wrapper that already holds another header never gets it, and
        // pulling then stays off because headerView has no parent.
        if (adapter instanceof HeaderAndFooterWrapper && ((HeaderAndFooterWrapper) adapter).getHeadersCount() == 0) {
            ((HeaderAndFooterWrapper) adapter).addHeaderView(headerView);
        }
        super.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Ends a running pull-down refresh or load-more. A failure leaves a retry hint in the footer.
     */
    public void onFinishRefresh(boolean success) {
        // Only a running refresh collapses the header; a pull still in progress is left to its
        // release. loadingMore clears either way, so the next end-of-list event can load again.
        if (refreshState == STATE_REFRESHING) {
            refreshState = STATE_IDLE;
            setHeaderHeight(0);
        }
        loadingMore = false;
        footerPb.setVisibility(GONE);
        footerTv.setText(success ? R.string.refresh_load_more : R.string.refresh_load_failed);
    }

    private void loadMore() {
        // Skipped while a load or a refresh runs, and until both a listener and a footer wrapper
        // are set.
        if (loadingMore || refreshState == STATE_REFRESHING || onRefreshListener == null || wrapper == null) {
            return;
        }
        loadingMore = true;
        footerPb.setVisibility(VISIBLE);
        footerTv.setText(R.string.refresh_loading);
        onRefreshListener.onLoadingMore();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = height;
        headerView.setLayoutParams(params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Screen coordinates; each MOVE adds its change since the previous event.
        float y = e.getRawY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                pullDistance = 0;
                draggedUp = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = y - lastY;
                lastY = y;
                // One upward step marks the whole gesture, even if it later moves down.
                draggedUp |= dy < 0;
                // A pull needs no running refresh, a listener and the header attached to the list.
                // Once started, it continues while pullDistance is above 0 even if the finger
                // moves up, and the header then shrinks.
                boolean canPull = refreshState != STATE_REFRESHING && onRefreshListener != null
                        && headerView.getParent() != null;
                // At the top the header row sits at the start. (canScrollVertically(-1) can't
                // tell: a header of height 0 doesn't count as shown, so the list seems scrolled.)
                if (canPull && (pullDistance > 0 || (dy > 0 && headerView.getTop() >= getPaddingTop()))) {
                    if (refreshState == STATE_IDLE) {
                        // The rows stop getting this gesture once the list is pulled.
                        refreshState = STATE_PULLING;
                        // A copy of this event marked CANCEL ends the gesture for the rows and for
                        // the list's own scrolling. Later MOVE events of the pull return before
                        // reaching super.
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // Half the finger's travel, clamped at 0: a 40px drag grows the header by
                    // 20px, so a refreshHeight of 168 takes 336px of travel.
                    pullDistance = Math.max(0, pullDistance + dy / 2);
                    setHeaderHeight((int) pullDistance);
                    headerTv.setText(pullDistance >= refreshHeight ? R.string.refresh_release : R.string.refresh_pull_down);
                    // Consumed, so the list doesn't scroll while the header is being pulled.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (refreshState == STATE_PULLING) {
                    // At or past refreshHeight the header is held open at exactly that height
                    // until onFinishRefresh. A shorter pull snaps it shut.
                    if (pullDistance >= refreshHeight) {
                        refreshState = STATE_REFRESHING;
                        setHeaderHeight(refreshHeight);
                        headerTv.setText(R.string.refresh_refreshing);
                        onRefreshListener.onPullDownRefresh();
                    } else {
                        refreshState = STATE_IDLE;
                        setHeaderHeight(0);
                    }
                    pullDistance = 0;
                    // The release is consumed because super already had a CANCEL for this gesture.
                    return true;
                }
                // This catches lists too short to scroll, where onScrolled never reports movement:
                // an upward drag that ends with no room below loads more.
                if (draggedUp && !canScrollVertically(1)) {
                    loadMore();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * Both callbacks come on the UI thread, from a touch or a posted runnable. Each run has to end
     * with onFinishRefresh, or the list stays refreshing or loading.
     */
    public interface OnRefreshListener {
        void onPullDownRefresh();

        void onLoadingMore();
    }
}
