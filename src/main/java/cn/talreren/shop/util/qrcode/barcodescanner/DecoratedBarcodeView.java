/*
 * Extends zxing-android-embedded's scanner view so the layout can use the nested viewfinder. That
 * viewfinder can hide the laser line and can paint a no-network notice in the middle of the frame.
 */
package cn.talreren.shop.util.qrcode.barcodescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import cn.talreren.shop.R;

/**
 * 扫码视图，建立在 zxing-android-embedded 的 DecoratedBarcodeView 之上（相机预览、取景框、手电筒、按键）。
 * Its scanner layout (view_barcode_scanner, set in activity_scan) adds the tips and the torch and
 * album controls (zxing_* ids), and uses the ViewfinderView below.
 */
public class DecoratedBarcodeView extends com.journeyapps.barcodescanner.DecoratedBarcodeView {

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ViewfinderView getViewFinder() {
        // The cast works only while the layout declares this nested ViewfinderView as the
        // viewfinder; another class there throws ClassCastException.
        return (ViewfinderView) super.getViewFinder();
    }

    /**
     * 取景框：库的取景框，加上扫描线开关；无网络时框内显示提示、不再扫描。
     */
    public static class ViewfinderView extends com.journeyapps.barcodescanner.ViewfinderView {
        /**
         * Read in onDraw and set only by networkChange.
         */
        private boolean networkUnavailable;

        public ViewfinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void networkChange(boolean networkUnavailable) {
            this.networkUnavailable = networkUnavailable;
            setLaserVisibility(!networkUnavailable);
            // Forces a redraw so the notice appears or disappears at once.
            invalidate();
        }

        public void setAllowScanAnimation(boolean allowScanAnimation) {
            // Unlike networkChange, this leaves the notice flag untouched.
            setLaserVisibility(allowScanAnimation);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The library draws first, so the notice text lands on top.
            super.onDraw(canvas);
            if (networkUnavailable) {
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                // The text size follows the shorter side: a 1080×1920 view gives 1080/18 = 60
                // pixels.
                paint.setTextSize(Math.min(getWidth(), getHeight()) / 18f);
                // drawText's y is the baseline, so the text sits just above the vertical centre.
                canvas.drawText(getResources().getString(R.string.zxing_network_unavailable),
                        getWidth() / 2f, getHeight() / 2f, paint);
            }
        }
    }
}
