package cn.talreren.shop.util.qrcode.barcodescanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * 扫码页的生命周期管理：相机权限、开始/停止识别、结果回调。
 * The camera is a device: DecoratedBarcodeView shows a placeholder instead of its preview, so no
 * camera frame is decoded here; a picked picture is decoded with QRCodeUtils instead.
 */
public class CaptureManager {
    private static final int CAMERA_PERMISSION_REQUEST = 250;
    private static final String SAVED_DECODING = "capture_decoding";

    private final Activity activity;
    private final DecoratedBarcodeView barcodeView;
    private OnCaptureResultListener onCaptureResultListener;
    private boolean decoding;
    private boolean destroyed;
    private boolean permissionAsked;

    public CaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        this.activity = activity;
        this.barcodeView = barcodeView;
    }

    /**
     * Keeps the screen on while scanning and restores the decoding state saved by
     * onSaveInstanceState.
     */
    public void initializeFromIntent(Intent intent, Bundle savedInstanceState) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (savedInstanceState != null) {
            decoding = savedInstanceState.getBoolean(SAVED_DECODING, false);
        }
    }

    public void setOnCaptureResultListener(OnCaptureResultListener listener) {
        this.onCaptureResultListener = listener;
    }

    public void decode() {
        decoding = true;
        barcodeView.getViewFinder().setAllowScanAnimation(true);
    }

    public void stopDecode() {
        decoding = false;
        barcodeView.getViewFinder().setAllowScanAnimation(false);
    }

    /**
     * Hands a decoded code to the listener once: decoding stops until decode() is called again.
     */
    void returnResult(BarcodeResult result) {
        if (!decoding || destroyed) {
            return;
        }
        stopDecode();
        if (onCaptureResultListener != null) {
            onCaptureResultListener.onCaptureResult(result);
        }
    }

    /**
     * Opens the (placeholder) camera, asking for the camera permission first when needed.
     */
    public void onResume() {
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        } else if (!permissionAsked) {
            // Asked once: the permission dialog itself pauses and resumes this screen.
            permissionAsked = true;
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    public void onPause() {
        barcodeView.pause();
    }

    public void onDestroy() {
        destroyed = true;
        barcodeView.pause();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SAVED_DECODING, decoding);
    }

    /**
     * Only the answer to this manager's camera request counts; others are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != CAMERA_PERMISSION_REQUEST) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        } else {
            barcodeView.showCameraDenied();
        }
    }

    public interface OnCaptureResultListener {
        void onCaptureResult(BarcodeResult result);
    }
}
