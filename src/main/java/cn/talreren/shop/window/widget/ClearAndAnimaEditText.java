/*
 * An EditText that rescales its hint by an XML factor and can show a clear icon in the right
 * compound-drawable slot that empties the text when tapped. It also offers a shake animation and a
 * forced focus that opens the soft keyboard. The icon is driven by the view's own focus and text
 * callbacks, which both call setClearIconVisible. Both are gated by neverShowClearDrawable, which
 * starts true, so the icon stays hidden until setNeverShowClearDrawable(false) is called.
 */
package cn.talreren.shop.window.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.talreren.shop.R;

@SuppressLint("AppCompatCustomView")
public class ClearAndAnimaEditText extends EditText
        implements View.OnFocusChangeListener, TextWatcher {
    
    private Drawable clearDrawable ;

    public ClearAndAnimaEditText(Context context , AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        init(context, attrs);
    }
    public ClearAndAnimaEditText(Context context) {
        this(context, null);
    }

    public ClearAndAnimaEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    private void init( Context context, AttributeSet attrs) {
        TypedArray typedArray = null ;
        if(attrs != null) {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClearAndAnimaEditText);
        }
        // A value of 0.8 draws the hint at 80% of the text size.
        float atrFloat = typedArray != null ? typedArray.getFloat(R.styleable.ClearAndAnimaEditText_hint_text_scale, 1.0f) : 1.0f;
        if (typedArray != null) {
            typedArray.recycle();
        }
        // The hint read here was already applied from XML by the super constructor. A
        // RelativeSizeSpan over its whole length rescales only the hint: scale 0.5 with 16sp text
        // draws it at 8sp. A missing or empty hint is left untouched.
        CharSequence hintText = getHint();
        String hint = hintText == null ? "" : hintText.toString();
        if (!TextUtils.isEmpty(hint)) {
            SpannableString ss = new SpannableString(hint);
            ss.setSpan(new RelativeSizeSpan(atrFloat), 0, ss.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            setHint(new SpannedString(ss));
        }

        clearDrawable = getResources().getDrawable(R.drawable.search_close);
        // setCompoundDrawables uses the drawable's current bounds, so they are set once to its
        // intrinsic size. Without this the icon would have empty bounds and would not show.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private static float optPixelSize(TypedArray a, int index, float defValue) {
        if(a == null)
            return defValue;
        else
            return a.getDimension(index, defValue);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right= visible ? clearDrawable : null;
        // Only slot 2 (right) changes, and the left, top and bottom drawables already on the view
        // are passed back unchanged.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    //Drawable的范围
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Slot 2 is non-null only while the clear icon is shown. A lift (ACTION_UP) strictly
        // inside the icon's horizontal band clears the text: with width 300, right padding 10 and
        // a 40px icon, x between 250 and 290 counts. The event still goes to super, so normal
        // cursor handling runs too.
        if (getCompoundDrawables()[2] != null) {
            boolean tappedX = event.getAction() == MotionEvent.ACTION_UP &&
                    (event.getX() > (getWidth() - getPaddingRight() - clearDrawable
                            .getIntrinsicWidth()) && event
                            .getX() < (getWidth() - getPaddingRight()));
            if (tappedX) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 强制获取焦点
     */
    public void forceGetFocus(){
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(this,InputMethodManager.SHOW_IMPLICIT);
    }

    private boolean neverShowClearDrawable = true ;

    //FOCUS变化
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus shows the icon only for non-empty text, and losing focus always hides it,
        // whatever the flag.
        if(hasFocus && !neverShowClearDrawable) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    //Text变化
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Unlike onFocusChange, this does not check focus, so text changed while the view is
        // unfocused can still show the icon.
        if(!neverShowClearDrawable) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setNeverShowClearDrawable(boolean neverShowClearDrawable) {
        this.neverShowClearDrawable = neverShowClearDrawable;
    }

    /**
     * 设置晃动动画
     */
    public void setShakeAnimation(){
        this.startAnimation(shakeAnimation(3));
    }

    /**
     * 晃动动画
     * @param counts 晃动次数
     **/
    public static Animation shakeAnimation(int counts) {
        // Moves only along x, between 0 and 10px. CycleInterpolator(counts) swings it back and
        // forth counts times within the 500ms, so setShakeAnimation gives three shakes.
        Animation translateAnimation = new TranslateAnimation(0,10,0,0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }
}
