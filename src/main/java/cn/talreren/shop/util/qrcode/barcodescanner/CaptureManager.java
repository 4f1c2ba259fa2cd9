package cn.talreren.shop.util.qrcode.barcodescanner;

import android.app.Activity;

import cn.talreren.shop.R;
import cn.talreren.shop.util.ToastUtils;

/**
 * 扫码页的生命周期管理，建立在 zxing-android-embedded 的 CaptureManager 之上：相机权限、开始识别、
 * 生命周期都由库处理。Added here: a decoded code goes to the OnCaptureResultListener instead of
 * finishing the screen with a result Intent, decoding can be stopped, and a camera that fails or
 * is refused is told in a toast while the screen (and its album path) stays.
 */
public class CaptureManager extends com.journeyapps.barcodescanner.CaptureManager {
    private final DecoratedBarcodeView barcodeView;
    private OnCaptureResultListener onCaptureResultListener;

    public CaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
        this.barcodeView = barcodeView;
        setShowMissingCameraPermissionDialog(true, activity.getString(R.string.zxing_camera_denied));
    }

    public void setOnCaptureResultListener(OnCaptureResultListener listener) {
        this.onCaptureResultListener = listener;
    }

    public void stopDecode() {
        barcodeView.getBarcodeView().stopDecoding();
    }

    @Override
    protected void returnResult(com.journeyapps.barcodescanner.BarcodeResult rawResult) {
        if (onCaptureResultListener != null) {
            onCaptureResultListener.onCaptureResult(new BarcodeResult(rawResult));
        }
    }

    @Override
    protected void displayFrameworkBugMessageAndExit(String message) {
        ToastUtils.showToast(message);
    }

    public interface OnCaptureResultListener {
        void onCaptureResult(BarcodeResult result);
    }
}
