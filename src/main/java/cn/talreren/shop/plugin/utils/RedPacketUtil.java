/*
 * Converts money between fen values and two-decimal yuan strings.
 */
package cn.talreren.shop.plugin.utils;

public class RedPacketUtil {
    /**
     * 分转元
     */
    public static String fenToYuan(Integer fen) {
        if (fen == null) {
            return null;
        }
        // Float division keeps the cents, e.g. 1234 becomes "12.34".
        return String.format("%.2f", fen / 100f);
    }

    /**
     * 分转元
     */
    public static String fenToYuan(String fen) {
        if (fen == null) {
            return null;
        }
        return String.format("%.2f", Integer.valueOf(fen) / 100f);
    }

    /**
     * 元转分
     */
    public static Integer yuanToFen(String yuan) {
        if (yuan == null || "".equals(yuan)) {
            return null;
        }
        // Rounding absorbs binary error, e.g. "0.29" times 100 is 28.999999999999996 and rounds to
        // 29.
        return (int) Math.round(Double.valueOf(yuan) * 100);
    }
}
