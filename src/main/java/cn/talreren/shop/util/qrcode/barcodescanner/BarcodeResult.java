package cn.talreren.shop.util.qrcode.barcodescanner;

import com.google.zxing.Result;

/**
 * 一次扫码结果；toString() 即码中的文字。
 */
public class BarcodeResult {
    private final Result result;

    public BarcodeResult(Result result) {
        this.result = result;
    }

    public String getText() {
        return result.getText();
    }

    @Override
    public String toString() {
        return result.getText();
    }
}
