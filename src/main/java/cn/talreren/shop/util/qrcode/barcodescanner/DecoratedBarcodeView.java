package cn.talreren.shop.util.qrcode.barcodescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.talreren.shop.R;

/**
 * 扫码视图：预览区、取景框、提示、手电筒和相册按钮（zxing_* ids）。
 * Stand-in for the camera: the camera is a device, so the preview area is a plain placeholder and
 * the torch state is only reported to the TorchListener.
 */
public class DecoratedBarcodeView extends FrameLayout {
    private final ViewfinderView viewFinder;
    private final TextView previewTv;
    private TorchListener torchListener;

    public DecoratedBarcodeView(Context context) {
        this(context, null);
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_barcode_scanner, this);
        previewTv = findViewById(R.id.zxing_preview_tv);
        viewFinder = new ViewfinderView(context);
        // Above the preview, below the tips and buttons.
        addView(viewFinder, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewfinderView getViewFinder() {
        return viewFinder;
    }

    public void setTorchListener(TorchListener torchListener) {
        this.torchListener = torchListener;
    }

    public void setTorchOn() {
        if (torchListener != null) {
            torchListener.onTorchOn();
        }
    }

    public void setTorchOff() {
        if (torchListener != null) {
            torchListener.onTorchOff();
        }
    }

    /**
     * The camera and focus keys are consumed so they don't open another camera app while scanning.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_FOCUS) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void resume() {
        previewTv.setText(R.string.zxing_preview_placeholder);
        viewFinder.setShown(true);
    }

    void pause() {
        viewFinder.setShown(false);
    }

    void showCameraDenied() {
        previewTv.setText(R.string.zxing_camera_denied);
        viewFinder.setShown(false);
    }

    public interface TorchListener {
        void onTorchOn();

        void onTorchOff();
    }

    /**
     * 取景框：框外半透明遮罩，框内扫描线；无网络时框内显示提示、不再扫描。
     */
    public static class ViewfinderView extends View {
        private static final long FRAME_DELAY = 30L;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean allowScanAnimation = true;
        private boolean networkUnavailable;
        private boolean shown;
        private int lineOffset;

        public ViewfinderView(Context context) {
            super(context);
        }

        public void networkChange(boolean networkUnavailable) {
            this.networkUnavailable = networkUnavailable;
            invalidate();
        }

        public void setAllowScanAnimation(boolean allowScanAnimation) {
            this.allowScanAnimation = allowScanAnimation;
            invalidate();
        }

        void setShown(boolean shown) {
            this.shown = shown;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            int side = Math.min(width, height) * 2 / 3;
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            int right = left + side;
            int bottom = top + side;

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            canvas.drawRect(0, 0, width, top, paint);
            canvas.drawRect(0, top, left, bottom, paint);
            canvas.drawRect(right, top, width, bottom, paint);
            canvas.drawRect(0, bottom, width, height, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(getResources().getColor(R.color.save_button_color));
            canvas.drawRect(left, top, right, bottom, paint);

            paint.setStyle(Paint.Style.FILL);
            if (networkUnavailable) {
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(side / 12f);
                canvas.drawText(getResources().getString(R.string.zxing_network_unavailable),
                        width / 2f, top + side / 2f, paint);
            } else if (shown && allowScanAnimation && side > 0) {
                lineOffset = (lineOffset + side / 60 + 1) % side;
                canvas.drawRect(left + 8, top + lineOffset, right - 8, top + lineOffset + 4, paint);
                postInvalidateDelayed(FRAME_DELAY, left, top, right, bottom);
            }
        }
    }
}
