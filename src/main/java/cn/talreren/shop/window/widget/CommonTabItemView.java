/*
 * Renders one tab entry, inflated from a layout, with an icon, a label, a red dot and a numeric
 * badge. Selection drives the icon. When an animation bean is set, selecting plays its frame
 * animation once and deselecting restores its normal drawable. In either case the selected state
 * is then pushed to the icon and the label, so selector resources on them can react.
 */
package cn.talreren.shop.window.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talreren.shop.R;
import cn.talreren.shop.window.widget.entity.CommonTabEntity;

public class CommonTabItemView extends RelativeLayout {
    private ImageView tabImage;
    private TextView tabText;
    private ImageView redIv;
    private BadgeView numBadge;
    private CommonTabEntity.AnimationBean animationBean;

    public CommonTabItemView(Context context) {
        super(context);
        initView();
    }

    public CommonTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.tab_item_view, this);
        tabImage = view.findViewById(R.id.item_img_iv);
        tabText = view.findViewById(R.id.item_text_tv);
        redIv = view.findViewById(R.id.red_iv);
        numBadge = view.findViewById(R.id.badge_num);
    }

    public void setName(String name) {
        tabText.setText(name);
    }

    /**
     * The bean must be non-null here, since its normal drawable is read at once. It is kept so
     * that later setSelected calls can switch between its drawables.
     */
    public void setAnimationBean(CommonTabEntity.AnimationBean animationBean) {
        this.animationBean = animationBean;
        setImageResource(animationBean.drawableNormal );
    }

    public void setImageResource(int resId) {
        tabImage.setImageResource(resId);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (animationBean != null) {
            if (selected) {
                // The cast needs drawableAnimation to resolve to an AnimationDrawable (a frame
                // animation). setOneShot(true) makes it play once and stay on its last frame.
                AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(animationBean.drawableAnimation);
                tabImage.setImageDrawable(animationDrawable);
                animationDrawable.setOneShot(true);
                animationDrawable.start();
            } else {
                tabImage.setImageDrawable(getResources().getDrawable(animationBean.drawableNormal));
            }
        }

        tabImage.setSelected(selected);
        tabText.setSelected(selected);
    }

    public void setRedVisibility(int visibility) {
        redIv.setVisibility(visibility);
    }

    public void setNumVisibility(int visibility) {
        numBadge.setVisibility(visibility);
    }

    /**
     * The red dot and the number badge are toggled independently, and this only changes the badge
     * text, not its visibility.
     */
    public void setNum(String num) {
        numBadge.setText(num);
    }
    
    public void setTabUnReadNumDragListener(BadgeView.OnDragListencer dragListencer) {
        numBadge.setDragListencer(dragListencer);
    }
}
