/*
 * Builds a row of tab item views from a list of tab entities and tracks which one is selected by
 * entity id. setTabData copies the list and rebuilds every child view. Each child keeps its entity
 * as its tag for setSelected, and is also kept in a map from id to view for getTabView. A click,
 * or a call to setSelected, marks the child whose entity id matches as selected and clears the
 * others. The listener is told only when a child goes from unselected to selected.
 */
package cn.talreren.shop.window.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.talreren.shop.window.widget.entity.CommonTabEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class CommonTabLayout extends LinearLayout {

    private Context context;
    /**
     * Holds a copy of the last list given to setTabData, so later changes to the caller's list do
     * not change the tabs.
     */
    private ArrayList<CommonTabEntity> tabEntities = new ArrayList<>();
    /**
     * Maps entity id to its view. If two entities share an id, the later one wins here, but both
     * are still added as children.
     */
    private HashMap<Integer, View> tabViews = new HashMap<>();
    private OnTabSelectListener tabSelectListener;
    /**
     * -1 means no tab is selected. Calling setSelected(-1) while the id is still -1 returns at
     * once and does nothing.
     */
    private int currentTabId = -1; // 默认-1未选中

    public interface OnTabSelectListener {
        void onTabSelect(View view, CommonTabEntity entity);
    }

    public CommonTabLayout(Context context) {
        this(context, null, 0);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 初始化，最主要的数据注入
     */
    public void setTabData(ArrayList<CommonTabEntity> tabEntities) {
        // Null or empty input throws before the old list is cleared, so the current tabs stay
        // unchanged.
        if (tabEntities == null || tabEntities.size() == 0) {
            throw new IllegalStateException("TabEntities 不能为空!");
        }
        this.tabEntities.clear();
        this.tabEntities.addAll(tabEntities);
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // The tabs of an earlier setTabData are replaced, and nothing is selected until
        // setSelected.
        removeAllViews();
        currentTabId = -1;
        tabViews.clear();
        for (final CommonTabEntity tabEntity : tabEntities) {
            CommonTabItemView tabItemView = new CommonTabItemView(getContext());
            // An animation bean takes priority over the image resource, and only one of the two is
            // applied.
            if (tabEntity.animationBean != null) {
                tabItemView.setAnimationBean(tabEntity.animationBean);
            } else {
                tabItemView.setImageResource(tabEntity.tabImageResource);
            }
            tabItemView.setName(tabEntity.tabTitle);
            // setSelected reads this tag to match a child to an id, so a child without a
            // CommonTabEntity tag is never selected.
            tabItemView.setTag(tabEntity);
            tabViews.put(tabEntity.id, tabItemView);
            // Every tab gets weight 1.0, so leftover space along the row is shared equally among
            // the tabs.
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            addView(tabItemView, params);
            tabItemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is routed through onItemClick so that a subclass can change what a
                    // click does.
                    onItemClick(tabEntity, tabItemView);
                }
            });
        }
    }

    protected void onItemClick(CommonTabEntity tabEntity, View view) {
        // setSelected already tells the listener about a newly selected tab.
        setSelected(tabEntity);
    }

    public void setSelected(CommonTabEntity tabEntity) {
        // tabEntity must not be null, because its id is read here.
        setSelected(tabEntity.id);
    }

    public void setSelected(int currentTabId) {
        // Selecting the current id again returns here, so a repeated click fires no callback.
        if (getCurrentTabId() == currentTabId) {
            return;
        }
        int viewChildCount = getChildCount();
        // With no children, currentTabId is not updated. For example, setSelected(3) before
        // setTabData leaves getCurrentTabId() at -1.
        if (viewChildCount > 0) {
            for (int i = 0; i < viewChildCount; i++) {
                View childAt = getChildAt(i);
                Object tag = childAt.getTag();
                if (tag == null || !(tag instanceof CommonTabEntity)) {
                    continue;
                }
                CommonTabEntity tabEntity = (CommonTabEntity) tag;
                if (tabEntity.id == currentTabId) {
                    // This guard keeps a child that is already selected from firing the listener a
                    // second time.
                    if (childAt.isSelected()) {
                        continue;
                    }
                    childAt.setSelected(true);
                    if (tabSelectListener != null) {
                        tabSelectListener.onTabSelect(childAt, tabEntity);
                    }
                } else {
                    childAt.setSelected(false);
                }
            }
            // The id is stored even when no child matched. An unknown id therefore clears every
            // child and is still reported by getCurrentTabId.
            this.currentTabId = currentTabId;
        }

    }

    public void setOnTabSelectListener(OnTabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }

    public int getCurrentTabId() {
        return currentTabId;
    }

    /**
     * 获取itemview
     */
    public <T extends View> T getTabView(CommonTabEntity tabEntity) {
        return getTabView(tabEntity.id);
    }

    /**
     * 获取itemview
     */
    public <T extends View> T getTabView(int id) {
        if (tabViews == null) {
            return null;
        }
        // The cast to T is unchecked. A wrong T at the call site fails there with
        // ClassCastException. An id that is not in the map gives null.
        View tabView = tabViews.get(id);
        if (tabView == null) {
            return null;
        }
        return (T) tabView;
    }
}
