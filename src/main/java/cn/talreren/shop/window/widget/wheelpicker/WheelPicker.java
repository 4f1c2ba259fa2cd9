/*
 * Shows a list of strings in a NumberPicker that is scrolled, not typed into; its value is the
 * 0-based position of the selected string.
 */
package cn.talreren.shop.window.widget.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * 滚轮选择器：显示一组文字，滚动选择，位置从 0 开始。
 */
public class WheelPicker extends NumberPicker {

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The items are picked by scrolling only, not typed in.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Replaces the items and selects the first one.
     */
    public void setData(List<String> data) {
        // Cleared first so the range can change without the old labels mismatching it. An empty
        // list leaves a range of 0 to 0, no labels and position 0.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, data.size() - 1));
        setDisplayedValues(data.isEmpty() ? null : data.toArray(new String[0]));
        setValue(0);
        setWrapSelectorWheel(false);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }
}
