/*
 * Binds a divider row between search result groups; it holds no views and takes no data.
 */
package cn.talreren.shop.window.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;

public class SearchDivViewHolder extends BaseSearchViewHolder {

    public static final int RES_ID = R.layout.search_fragment_recycler_div_layout;

    public SearchDivViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The divider layout is fixed, so binding leaves it unchanged.
     */
    @Override
    public void updateView(Object itemData) {
        // nothing to do
    }

}
