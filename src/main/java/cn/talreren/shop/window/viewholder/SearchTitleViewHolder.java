/*
 * Shows a search group heading whose text comes from a string resource id held in the model.
 */
package cn.talreren.shop.window.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.window.model.SearchTitleModel;

public class SearchTitleViewHolder extends BaseSearchViewHolder<SearchTitleModel> {

    public static final int RES_ID = R.layout.search_fragment_recycler_title_layout;
    private TextView textView;

    public SearchTitleViewHolder(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void updateView(SearchTitleModel title) {
        // getData() is passed to getString, so it must be a valid string resource id; an invalid
        // id makes getString throw.
        textView.setText(itemView.getContext().getString(title.getData()));
    }

}
