/*
 * Lays out six equal cells beside a 1 x 1 px digit field that receives the typing. A click on the
 * view focuses that field and asks for the soft keyboard. Every text change redraws all cells from
 * the field's text, then calls onTextChanged and, at six digits, onInputFinish. passwordVisible
 * changes only how the cells render. clearPassword empties the field, so the same watcher blanks
 * the cells and reports the empty text.
 */
package cn.talreren.shop.window.widget.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talreren.shop.R;

/**
 * 6 位数字密码格：点击弹出数字键盘，每格显示一位（圆点或明文），输满 6 位回调 onInputFinish。
 */
public class GridPasswordView extends LinearLayout {
    private static final int LENGTH = 6;
    /**
     * Drawn in each filled cell while the digits are hidden.
     */
    private static final String DOT = "●";

    private final EditText input;
    private final TextView[] cells = new TextView[LENGTH];
    private boolean passwordVisible;
    private OnPasswordChangedListener onPasswordChangedListener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setBackgroundResource(R.drawable.pass_box);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(getResources().getColor(R.color.text_main));
            cell.setTextSize(20);
            cells[i] = cell;
            // A width of 0 with weight 1 splits the row equally among the six cells.
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The digits are typed into this almost invisible field; the cells mirror it.
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter drops keys past six digits, so the text never exceeds LENGTH and
        // onInputFinish fires when the sixth digit arrives.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        input.setBackground(null);
        input.setCursorVisible(false);
        input.setTextColor(Color.TRANSPARENT);
        // Sized 1 x 1 px so it can hold focus and take key input while showing almost nothing.
        addView(input, new LayoutParams(1, 1));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                showCells(password);
                if (onPasswordChangedListener != null) {
                    onPasswordChangedListener.onTextChanged(password);
                    // Checked only when a listener is set. Deleting a digit and typing one again
                    // reaches six again and fires onInputFinish again.
                    if (password.length() == LENGTH) {
                        onPasswordChangedListener.onInputFinish(password);
                    }
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });
    }

    private void showKeyboard() {
        input.requestFocus();
        // The keyboard request is posted so it runs after the focus request has been handled.
        input.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    private void showCells(String password) {
        for (int i = 0; i < LENGTH; i++) {
            cells[i].setText(i < password.length()
                    ? (passwordVisible ? String.valueOf(password.charAt(i)) : DOT) : "");
        }
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.onPasswordChangedListener = listener;
    }

    /**
     * true shows the digits themselves, false shows dots.
     */
    public void setPasswordVisibility(boolean visible) {
        this.passwordVisible = visible;
        // Redraws from the current text so the switch shows at once, without calling the listener.
        showCells(input.getText().toString());
    }

    public void clearPassword() {
        input.setText("");
    }

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }
}
