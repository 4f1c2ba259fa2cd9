/*
 * Encodes text into a black-and-white QR bitmap, optionally with a centred logo. Also decodes QR
 * text from a bitmap, or from a picture at a file path or behind a content Uri. Decoding a path
 * first reads only the picture's bounds and picks a power-of-two sample size that brings the
 * longer edge down to at most MAX_DECODE_EDGE. The picture is then decoded and handed to zxing,
 * which tries a hybrid binarizer and then a global-histogram one. Failures are logged or returned
 * as null instead of being thrown.
 */
package cn.talreren.shop.util.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import cn.talreren.shop.TalkApplication;
import cn.talreren.shop.util.MLog;

/**
 * 二维码生成与识别（zxing core）。
 */
public class QRCodeUtils {
    private static final String TAG = "QRCodeUtils";
    /**
     * Pictures are scaled down to about this edge before decoding.
     */
    private static final int MAX_DECODE_EDGE = 1200;

    /**
     * A black-on-white QR code of the given size, or null for empty content or a bad size. A logo,
     * when given, is drawn in the middle at a fifth of the width (the code then uses the highest
     * error correction).
     */
    public static Bitmap generateImage(String content, int width, int height, Bitmap logo) {
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII text such as Chinese be encoded, where zxing would otherwise assume
        // ISO-8859-1.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Leaves a quiet zone one module wide, narrower than the library's default of four.
        hints.put(EncodeHintType.MARGIN, 1);
        // Level H restores about 30% of damaged codewords, against about 15% for M, so the code
        // stays readable with the logo covering its centre.
        hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            // QRCodeWriter scales the code to fill the requested size, so the matrix covers every
            // x, y read below.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            MLog.e(TAG, "encode failed: " + e);
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: (x=3, y=2) in a 100-wide image sits at index
                // 2*100+3 = 203.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            int logoWidth = width / 5;
            // The height keeps the logo's aspect ratio: width 500 gives logoWidth 100, so a
            // 200×100 logo becomes 100×50; Math.max prevents division by zero.
            int logoHeight = logoWidth * logo.getHeight() / Math.max(1, logo.getWidth());
            int left = (width - logoWidth) / 2;
            // Halving the leftover space centres the logo: (500-100)/2 = 200 from the left.
            int top = (height - logoHeight) / 2;
            // A null source rect draws the whole logo, scaled into the destination rect.
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
        }
        return bitmap;
    }

    /**
     * Text of the code in a picture given as a file path or a file:/content: uri; null when the
     * picture can't be read or holds no code.
     */
    public static String analyzeImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = loadBitmap(path);
        return bitmap == null ? null : analyzeBitmap(bitmap);
    }

    /**
     * Text of the code in the bitmap, or null.
     */
    public static String analyzeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Needs one int per pixel, so analyzeImage loads pictures downsampled before calling this.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            // HybridBinarizer thresholds each region locally; if it finds no code,
            // GlobalHistogramBinarizer tries again with one threshold for the whole image.
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            try {
                return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
            } catch (ReaderException e2) {
                // ReaderException covers not-found, checksum and format errors; each of them gives
                // null.
                return null;
            }
        }
    }

    private static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and returns no bitmap.
        options.inJustDecodeBounds = true;
        decode(path, options);
        int edge = Math.max(options.outWidth, options.outHeight);
        // Input that can't be read, or that is not an image, leaves the bounds at -1 or 0.
        if (edge <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        // The sample size doubles until the edge fits: a 4000-pixel edge tries 1 (4000) and 2
        // (2000), then stops at 4 (1000 ≤ 1200).
        while (edge / options.inSampleSize > MAX_DECODE_EDGE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        // Uri strings are opened through the application's ContentResolver; anything else is read
        // as a plain file path.
        if (path.startsWith("content:") || path.startsWith("file:")) {
            try (InputStream in = TalkApplication.getApplication().getContentResolver().openInputStream(Uri.parse(path))) {
                return BitmapFactory.decodeStream(in, null, options);
            } catch (IOException | SecurityException e) {
                MLog.e(TAG, "read picture failed: " + e);
                return null;
            }
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
