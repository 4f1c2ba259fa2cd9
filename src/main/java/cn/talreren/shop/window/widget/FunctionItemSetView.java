/*
 * Makes one settings row: it inflates a fixed layout into itself, hides all optional parts, and
 * then shows and styles them from FunctionItemSet XML attributes. After that, public setters
 * change text, images and visibility, and they wrap the switch button's checked state. Some of
 * these setters change the state while the stored check listener is detached. onMeasure forces the
 * height to an exact size: the parent's exact size, or else a default dimension. The select image
 * appears only when the view is selected and fis_select_show was true.
 */
package cn.talreren.shop.window.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.talreren.shop.R;

public class FunctionItemSetView extends LinearLayout {

    private ImageView ivImage;
    private TextView tvContent;
    private TextView tvValue;
    private ImageView ivRightImage;
    private ImageView ivTagImage;
    private SwitchButton sbSwitch;
    private ImageView ivSelectImage;
    /**
     * Set only from the fis_select_show attribute and read only in setSelected. It decides whether
     * selection shows the select image.
     */
    private boolean isShowSelected = false;

    public FunctionItemSetView(Context context) {
        super(context);
        init(null);
    }

    public FunctionItemSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FunctionItemSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        // Because this view is passed as root and the layout is attached, inflate returns this
        // view. The default background below is therefore this view's own background.
        View contentView = inflate(getContext(), R.layout.view_function_item_set, this);
        ivImage = findViewById(R.id.iv_image);
        tvContent = findViewById(R.id.tv_content);
        tvValue = findViewById(R.id.tv_value);
        View dividerV = findViewById(R.id.divider_v);
        ivTagImage = findViewById(R.id.iv_tag_image);
        sbSwitch = findViewById(R.id.sb_switch);
        ivSelectImage = findViewById(R.id.iv_select_image);
        ivRightImage = findViewById(R.id.iv_right_image);
        // Every optional part starts hidden, so only attributes or setters make it appear.
        // tvContent is the one part that stays visible.
        ivImage.setVisibility(GONE);
        tvValue.setVisibility(GONE);
        ivTagImage.setVisibility(GONE);
        sbSwitch.setVisibility(GONE);
        dividerV.setVisibility(GONE);
        ivSelectImage.setVisibility(GONE);
        ivRightImage.setVisibility(GONE);

        //默认样式 属性
        contentView.setBackgroundResource(R.drawable.mine_setting_item_selector);
        // The one-argument constructor passes null here. That skips all styling and keeps only the
        // default selector background.
        TypedArray typedArray = attrs == null ? null : getContext().obtainStyledAttributes(attrs, R.styleable.FunctionItemSet);
        if (typedArray != null) {
            // getIndexCount covers only attributes actually set in XML, so each case below runs
            // only when its attribute is present.
            int count = typedArray.getIndexCount();
            for(int i = 0; i < count; i++){
                int attr = typedArray.getIndex(i);
                switch (attr){
                    case R.styleable.FunctionItemSet_fis_image:{
                        //图标
                        Drawable drawable = typedArray.getDrawable(attr);
                        ivImage.setVisibility(VISIBLE);
                        ivImage.setImageDrawable(drawable);
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_image_width:{
                        // 图标展示宽度
                        float width = typedArray.getDimension(attr, 0);
                        if (width > 0) {
                            ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
                            layoutParams.width = Math.round(width);
                            ivImage.setLayoutParams(layoutParams);
                        }
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_image_height:{
                        // 图标展示高度
                        float height = typedArray.getDimension(attr, 0);
                        if (height > 0) {
                            ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
                            layoutParams.height = Math.round(height);
                            ivImage.setLayoutParams(layoutParams);
                        }
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_content:{
                        String content = typedArray.getString(attr);
                        tvContent.setText(content == null ? "" : content);
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_content_color:{
                        // -1 is the "not set" marker. Opaque white is also -1 (0xFFFFFFFF), so a
                        // white color leaves the text color as it was.
                        int color = typedArray.getColor(attr, -1);
                        if (color != -1) {
                            tvContent.setTextColor(color);
                        }
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_content_size:{
                        float size = typedArray.getDimension(attr, 0);
                        if (size > 0) {
                            // The unit is COMPLEX_UNIT_PX because the size is already in pixels.
                            // The default sp unit would scale it a second time.
                            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(size));
                        }
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_value:{
                        String value = typedArray.getString(attr);
                        // Setting fis_value shows the value text even when the string is null.
                        tvValue.setVisibility(VISIBLE);
                        tvValue.setText(value);
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_value_color:{
                        int color = typedArray.getColor(attr, -1);
                        if (color != -1) {
                            tvValue.setTextColor(color);
                        }
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_value_size:{
                        float size = typedArray.getDimension(attr, 0);
                        if (size > 0) {
                            tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(size));
                        }
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_tag_image:{
                        Drawable drawable = typedArray.getDrawable(attr);
                        if (drawable != null) {
                            // The tag image is only assigned here and stays hidden until
                            // setTagImageVisibility makes it visible.
                            ivTagImage.setImageDrawable(drawable);
                        }
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_tag_image_height:{
                        // 图标展示高度
                        float height = typedArray.getDimension(attr, 0);
                        if (height > 0) {
                            ViewGroup.LayoutParams layoutParams = ivTagImage.getLayoutParams();
                            layoutParams.height = Math.round(height);
                            ivTagImage.setLayoutParams(layoutParams);
                        }
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_tag_image_width:{
                        // 图标展示宽度
                        float width = typedArray.getDimension(attr, 0);
                        if (width > 0) {
                            ViewGroup.LayoutParams layoutParams = ivTagImage.getLayoutParams();
                            layoutParams.width = Math.round(width);
                            ivTagImage.setLayoutParams(layoutParams);
                        }
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_select_image:{
                        //选择按钮图标
                        Drawable drawable = typedArray.getDrawable(attr);
                        // Only the drawable is set here. Whether the image shows is decided later
                        // in setSelected.
                        ivSelectImage.setImageDrawable(drawable);
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_select_show:{
                        // Only the flag is recorded, and it takes effect the next time setSelected
                        // runs.
                        boolean isShowSelected = typedArray.getBoolean(attr, false);
                        this.isShowSelected = isShowSelected;
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_switch:{
                        boolean isShowSwitch = typedArray.getBoolean(attr, false);
                        if (isShowSwitch) {
                            sbSwitch.setVisibility(VISIBLE);
                        } else {
                            sbSwitch.setVisibility(GONE);
                        }
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_right_image:{
                        Drawable drawable = typedArray.getDrawable(attr);
                        ivRightImage.setImageDrawable(drawable);
                        ivRightImage.setVisibility(VISIBLE);
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_right_image_height:{
                        // 图标展示高度
                        float height = typedArray.getDimension(attr, 0);
                        if (height > 0) {
                            ViewGroup.LayoutParams layoutParams = ivRightImage.getLayoutParams();
                            layoutParams.height = Math.round(height);
                            ivRightImage.setLayoutParams(layoutParams);
                        }
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_right_image_width:{
                        // 图标展示宽度
                        float width = typedArray.getDimension(attr, 0);
                        if (width > 0) {
                            ViewGroup.LayoutParams layoutParams = ivRightImage.getLayoutParams();
                            layoutParams.width = Math.round(width);
                            ivRightImage.setLayoutParams(layoutParams);
                        }
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_divider:{
                        boolean isShow = typedArray.getBoolean(attr, false);
                        if (isShow) {
                            dividerV.setVisibility(VISIBLE);
                        } else {
                            dividerV.setVisibility(GONE);
                        }
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_background:{
                        // This replaces the default selector background set before the loop.
                        setBackground(typedArray.getDrawable(attr));
                        break;
                    }
                    case R.styleable.FunctionItemSet_fis_no_background:{
                        // Clearing the background also removes the default selector or one set by
                        // fis_background if that was applied earlier.
                        if(typedArray.getBoolean(attr,false)){
                            setBackground(null);
                        }
                        break;
                    }

                }
            }
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a parent that passes AT_MOST 500px, or UNSPECIFIED, gets the default
        // height. Only an EXACTLY spec keeps the parent's height.
        int defaultHeight = (int) getResources().getDimension(R.dimen.function_item_set_def_height);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int newHeightMeasureSpec;
        if(heightMode == MeasureSpec.EXACTLY){
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize,MeasureSpec.EXACTLY);
        }else{
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultHeight,MeasureSpec.EXACTLY);
        }
        // Width is passed through unchanged, and only the height spec is replaced.
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

    public void setRightImageVisibility(int visibility){
        ivRightImage.setVisibility(visibility);
    }

    public void setTagImageVisibility(int visibility){
        ivTagImage.setVisibility(visibility);
    }

    public void setTagImage(int imageResID){
        ivTagImage.setImageResource(imageResID);
    }

    public void setSwitchButtonVisibility(int visibility){
        sbSwitch.setVisibility(visibility);
    }

    /**
     * Kept so the WithOutEvent methods can put the listener back after they change the checked
     * state.
     */
    private SwitchButton.OnCheckedChangeListener checkedListener;
    public void setSwitchCheckListener(SwitchButton.OnCheckedChangeListener listener){
        this.checkedListener = listener;
        sbSwitch.setOnCheckedChangeListener(checkedListener);
    }

    public void setSwitchTouchListener(OnTouchListener listener){
        sbSwitch.setOnTouchListener(listener);
    }

    public void setValueVisibility(int visibility){
        tvValue.setVisibility(visibility);
    }

    /**
     * value is a string resource id, not a number to display. An id that does not exist throws
     * Resources.NotFoundException.
     */
    public void setValue(int value){
        tvValue.setText(value);
        tvValue.setVisibility(VISIBLE);
    }

    public void setValue(String value){
        tvValue.setText(value);
        tvValue.setVisibility(VISIBLE);
    }

    public TextView getValueView() {
        return tvValue;
    }

    public String getValue(){
        if(tvValue.getText() == null){
            return "";
        }else{
            return tvValue.getText().toString();
        }
    }

    /**
     * value is a string resource id, as in setValue(int).
     */
    public void setContent(int value){
        tvContent.setText(value);
    }
    public void setContent(String value){
        tvContent.setText(value);
    }
    public void setImageVisibility(int visibility){
        ivImage.setVisibility(visibility);
    }
    public void setImage(int imageResID){
        ivImage.setImageResource(imageResID);
    }
    public void setChecked(boolean checked){
        sbSwitch.setChecked(checked);
    }

    /**
     * The listener is detached, the state is set, and then the listener from
     * setSwitchCheckListener is attached again. If that method was never called, the switch is
     * left with no listener.
     */
    public void setCheckedWithOutEvent(boolean checked){
        sbSwitch.setOnCheckedChangeListener(null);
        sbSwitch.setChecked(checked);
        sbSwitch.setOnCheckedChangeListener(checkedListener);
    }

    public void setCheckedImmediately(boolean checked) {
        sbSwitch.setChecked(checked);
    }

    /**
     * Uses the same detach, set and reattach steps as setCheckedWithOutEvent.
     */
    public void setCheckedImmediatelyWithOutEvent(boolean checked) {
        sbSwitch.setOnCheckedChangeListener(null);
        sbSwitch.setChecked(checked);
        sbSwitch.setOnCheckedChangeListener(checkedListener);
    }

    public boolean isChecked(){
        return sbSwitch.isChecked();
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first so the selected state is applied before the select image's visibility
        // is chosen. The image shows only when selected is true and isShowSelected is true.
        super.setSelected(selected);
        if (selected && isShowSelected) {
            ivSelectImage.setVisibility(VISIBLE);
        } else {
            ivSelectImage.setVisibility(GONE);
        }
    }

    public ImageView getRightImageView() {
        return ivRightImage;
    }
}
