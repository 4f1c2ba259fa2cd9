package cn.talreren.shop.util.qrcode.barcodescanner;

/**
 * 一次扫码结果；toString() 即码中的文字。
 * Wraps zxing-android-embedded's BarcodeResult, as CaptureManager hands it on.
 */
public class BarcodeResult {
    private final com.journeyapps.barcodescanner.BarcodeResult result;

    BarcodeResult(com.journeyapps.barcodescanner.BarcodeResult result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return result.getText();
    }
}
