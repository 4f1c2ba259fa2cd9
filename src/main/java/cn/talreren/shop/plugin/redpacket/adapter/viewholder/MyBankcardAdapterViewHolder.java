/*
 * Binds one bank card to a list row: logo, bank name, an optional card type and a card number
 * passed through HideDataUtil.hideCardNo. The only tap it reports is on the close icon. The
 * listener for it is kept in a field and read when the icon is tapped, so the adapter may set or
 * replace it at any time after construction.
 */
package cn.talreren.shop.plugin.redpacket.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.adapter.model.MyBankcardAdapterModel;
import cn.talreren.shop.plugin.utils.HideDataUtil;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.viewholder.BaseRefreshRecyclerViewHolder;
import cn.talreren.shop.window.widget.CircleImageView;

/**
 * 我的银行卡 ViewHolder
 */
public class MyBankcardAdapterViewHolder extends BaseRefreshRecyclerViewHolder<MyBankcardAdapterModel> {
    private CircleImageView bankIv;
    private TextView nameTv;
    private TextView typeTv;
    private TextView numTv;
    private ImageView closeIv;
    public final static int RES_ID = R.layout.plugin_rp_item_my_bankcard;
    private View.OnClickListener closeClickListener;

    public MyBankcardAdapterViewHolder(@NonNull View itemView) {
        super(itemView);
        initView(itemView);
    }

    private void initView(View itemView) {
        bankIv= itemView.findViewById(R.id.bank_iv);
        nameTv= itemView.findViewById(R.id.name_tv);
        typeTv= itemView.findViewById(R.id.type_tv);
        numTv= itemView.findViewById(R.id.num_tv);
        closeIv= itemView.findViewById(R.id.close_iv);
        // Only the close icon gets a listener; taps elsewhere on the row are not handled by this
        // holder.
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(closeClickListener != null){
                    closeClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void updateView(MyBankcardAdapterModel data) {
        String bankLogo = data.getBankLogo();
        // With an empty logo no load call is made, and the image view is left as it was.
        if(MyUtils.isNotEmpty(bankLogo)){
            ImageLoaderUtils.displayUserPortraitImage(bankLogo, bankIv);
        }
        nameTv.setText(data.getBankName());
        String type = data.getType();
        // Visibility is set in both branches because a reused row may still carry the state from
        // its previous card.
        if(MyUtils.isNotEmpty(type)){
            typeTv.setText(type);
            typeTv.setVisibility(View.VISIBLE);
        }else{
            typeTv.setVisibility(View.GONE);
        }
        String s = HideDataUtil.hideCardNo(data.getNum());
        numTv.setText(s);
    }

    public void setOnCloseClickListener(View.OnClickListener clickListener) {
        this.closeClickListener = clickListener;
    }
}
