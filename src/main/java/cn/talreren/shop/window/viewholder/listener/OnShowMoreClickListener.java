/*
 * Callback for a show-more tap, passing an int code named itemEntityClass.
 */
package cn.talreren.shop.window.viewholder.listener;

public interface OnShowMoreClickListener {

    void onSearchShowMoreClicked(int itemEntityClass);
}
