/*
 * Binds one goods card in a refreshable tab list: an image, a title, the price after coupons and
 * the monthly sales. Clicks on the row go to whatever listener was last set through
 * setOnClickListener. Rows with no image are still passed to the image loader, so recycled rows
 * are redrawn.
 */
package cn.talreren.shop.window.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.model.TabGoodsAdapterModel;

public class TabGoodsViewHolder extends BaseRefreshRecyclerViewHolder<TabGoodsAdapterModel> {

    public static final int RES_ID = R.layout.item_tab_goods;

    private ImageView imgIv;
    private TextView titleTv;
    private TextView afterCouponsPriceTv;
    private TextView monthlySalesTv;
    private View.OnClickListener clickListener;

    public TabGoodsViewHolder(@NonNull View itemView) {
        super(itemView);

        imgIv = itemView.findViewById(R.id.img_iv);
        titleTv = itemView.findViewById(R.id.title_tv);
        afterCouponsPriceTv = itemView.findViewById(R.id.after_coupons_price_tv);
        monthlySalesTv = itemView.findViewById(R.id.monthly_sales_tv);

        // The listener is read at click time, so it can be set or replaced after construction;
        // clicks before that are ignored.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void updateView(TabGoodsAdapterModel model) {
        String img = model.getImg();
        // An empty image URL shows the default picture, so a recycled row drops the previous one.
        if (MyUtils.isNotEmpty(img)) {
            ImageLoaderUtils.displayUserPortraitImage(img, imgIv);
        } else {
            ImageLoaderUtils.displayUserPortraitImage(null, imgIv);
        }

        titleTv.setText(model.getTitle());
        afterCouponsPriceTv.setText(model.getAfterCouponsPrice());
        // Joining with an empty string always gives setText text to show; if the getter returns a
        // number, setText will not read it as a resource id.
        monthlySalesTv.setText(model.getMonthlySales() + "");
    }

    /**
     * This overrides the base holder's method so that the wrapper added in the constructor does
     * the dispatch, instead of a listener placed on the view directly.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
