/*
 * Draws 27 index entries in equal rows down the view and maps a touch's y position to a row.
 * choose holds the highlighted row between touch events and onDraw. A press or slide into a new
 * row reports its letter once, shows it in the optional textView and redraws. Lifting or
 * cancelling clears the highlight and hides the textView.
 */
package cn.talreren.shop.window.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.talreren.shop.R;

/**
 * 通讯录右侧 A-Z 字母索引条：按住或滑过时回调当前字母，并在 setTextView 给的视图里放大显示。
 */
public class SideBarIndexView extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no row is pressed, so no row is highlighted.
     */
    private int choose = -1;
    private TextView textView;
    /**
     * The type is the nested interface below, not View's own, so setOnTouchListener here is an
     * overload that takes a letter callback.
     */
    private OnTouchListener onTouchListener;

    public SideBarIndexView(Context context) {
        this(context, null);
    }

    public SideBarIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = (float) getHeight() / LETTERS.length;
        // Text is 70% of a row, capped at 12 sp. For example, a 540 px bar gives 20 px rows and at
        // most 14 px text.
        paint.setTextSize(Math.min(rowHeight * 0.7f, getResources().getDisplayMetrics().scaledDensity * 12));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? getResources().getColor(R.color.save_button_color)
                    : getResources().getColor(R.color.text_sub));
            paint.setFakeBoldText(i == choose);
            // The baseline sits at three quarters of row i, which places each letter inside its
            // own row.
            canvas.drawText(LETTERS[i], getWidth() / 2f, rowHeight * i + rowHeight * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For a 540 px bar, a touch at y = 100 gives 100 / 540 * 27 = 5, the row for "F". Touches
        // above or below the bar fall outside 0..26 and are ignored below.
        int index = getHeight() > 0 ? (int) (event.getY() / getHeight() * LETTERS.length) : -1;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Reporting only on a row change means that a slide within one letter calls the
                // listener once.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (onTouchListener != null) {
                        onTouchListener.onTouch(LETTERS[index]);
                    }
                    if (textView != null) {
                        textView.setText(LETTERS[index]);
                        textView.setVisibility(VISIBLE);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textView != null) {
                    textView.setVisibility(GONE);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnTouchListener {
        void onTouch(String letter);
    }
}
