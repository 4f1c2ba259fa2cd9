/*
 * Draws a rounded track with a circular thumb, left when off and right when on. A click goes
 * through performClick, which flips the state through setChecked. Every real change, whether from
 * the user or from code, therefore redraws and calls the listener; setChecked with the current
 * value returns early and calls nothing. It asks for 52 x 32 dp unless the parent's measure spec
 * dictates otherwise.
 */
package cn.talreren.shop.window.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import cn.talreren.shop.R;

/**
 * 开关按钮：点击切换。setChecked 改变状态时也会通知监听器（与 CompoundButton 相同），
 * 不想通知时先把监听器置空。
 */
public class SwitchButton extends View implements Checkable {
    private static final int DEFAULT_WIDTH_DP = 52;
    private static final int DEFAULT_HEIGHT_DP = 32;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Made clickable so that taps reach performClick.
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * A real change redraws and calls the listener; setting the current state does nothing.
     */
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so click listeners already see the new value.
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the default unless the spec forces an exact size or caps it below the
        // default.
        setMeasuredDimension(resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec),
                resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The track height is capped at width / 1.6 and centered vertically. A 104 x 64 px content
        // area gives a 64 px track, while 80 x 64 gives 50 px.
        float trackHeight = Math.min(height, width / 1.6f);
        float left = getPaddingLeft();
        float top = getPaddingTop() + (height - trackHeight) / 2;
        float radius = trackHeight / 2;
        // A disabled switch is drawn at reduced alpha.
        int alpha = isEnabled() ? 255 : 110;

        rect.set(left, top, left + width, top + trackHeight);
        paint.setColor(checked ? getResources().getColor(R.color.save_button_color) : Color.parseColor("#DDDDDD"));
        // setColor also sets the paint's alpha from the color, so alpha is applied again after
        // each setColor.
        paint.setAlpha(alpha);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The thumb center sits one radius in from the chosen end; radius - 3 leaves a 3 px ring
        // of track around the thumb.
        float cx = checked ? left + width - radius : left + radius;
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawCircle(cx, top + radius, radius - 3, paint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
