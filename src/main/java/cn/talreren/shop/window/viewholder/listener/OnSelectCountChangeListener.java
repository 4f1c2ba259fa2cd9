package cn.talreren.shop.window.viewholder.listener;

/**
 * @fileName OnSelectCountChangeListener
 * @description 选择数量变化监听器
 */
public interface OnSelectCountChangeListener {

    /**
     * 选择数量变化时调用
     *
     * @param selectedCount 已选择数量
     * @param totalCount    总可选数量
     */
    void onSelectCountChange(int selectedCount, int totalCount);
}
