/*
 * Bottom dialog with two wheels for choosing a year and a month, reported to the listener as year,
 * hyphen and two-digit month. Each onCreateView rebuilds the year list, from the current year back
 * through the eleven before it, and the twelve months. onClick maps the wheel positions back into
 * those same lists, so the lists must match the data given to the pickers.
 */
package cn.talreren.shop.window.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.talreren.shop.R;
import cn.talreren.shop.window.widget.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * <pre>
 *     desc   : 选择日期之月份弹窗
 * </pre>
 */
public class SelectMonthDialog extends DialogFragment implements View.OnClickListener {

    private OnButtonClickListener onButtonClickListener;
    private TextView cancelTv;
    private TextView okTv;
    private WheelPicker yearWp;
    private WheelPicker monthWp;
    /**
     * Labels shown on the wheels, each with a 年 or 月 suffix; onClick strips the suffix to get the
     * numbers back.
     */
    private List<String> years = new ArrayList<>();
    private List<String> mounths = new ArrayList<>();

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();//获取屏幕宽高
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;//底部
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;//宽度
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.plugin_rp_dialog_select_month, null);
        yearWp = view.findViewById(R.id.year_wp);
        monthWp = view.findViewById(R.id.month_wp);
        cancelTv = view.findViewById(R.id.cancel_tv);
        okTv = view.findViewById(R.id.ok_tv);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The lists are cleared first because these fields outlive the view; without it, a
        // recreated view would append a second set of entries.
        years.clear();
        mounths.clear();
        // Twelve years, newest first: if the current year is Y, the list runs Y, Y-1, down to
        // Y-11.
        for (int i = 0; i <= 11; i++) {
            years.add((year - i) + "年");
        }
        // Months 1 to 12 in order, so wheel position p stands for month p + 1.
        for (int i = 0; i <= 11; i++) {
            mounths.add((i + 1) + "月");
        }
        yearWp.setData(years);
        monthWp.setData(mounths);
        cancelTv.setOnClickListener(this);
        okTv.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons share this handler and are told apart by view id; any other id does
        // nothing.
        if (id == R.id.cancel_tv) {
            dismiss();
            if (onButtonClickListener != null) {
                onButtonClickListener.onButtonNoClick(cancelTv);
            }
        } else if (id == R.id.ok_tv) {
            // Picker positions index the same lists that were passed to setData. The suffixes are
            // removed and a one-digit month gets a leading zero, so the year at position 0 with
            // "3月" at position 2 gives Y-03.
            String year = years.get(yearWp.getCurrentItemPosition()).replace("年", "");
            String month = mounths.get(monthWp.getCurrentItemPosition()).replace("月", "");
            if (month.length() == 1) {
                month = "0" + month;
            }
            // Dismisses before reporting, in the same order as the cancel branch.
            dismiss();
            if (onButtonClickListener != null) {
                onButtonClickListener.onButtonYesClick(okTv, year + "-" + month);
            }
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        void onButtonNoClick(View v);

        void onButtonYesClick(View v, String date);
    }
}
