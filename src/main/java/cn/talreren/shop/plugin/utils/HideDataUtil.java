/*
 * Masks sensitive text by replacing characters with asterisks built by stars. Null or empty input
 * always gives an empty string, never null.
 */
package cn.talreren.shop.plugin.utils;

import android.text.TextUtils;

/**
 * 敏感信息脱敏：姓名、银行卡号、证件号。
 */
public class HideDataUtil {

    /**
     * Only the last character stays: "张三" gives "*三", "欧阳娜娜" gives "***娜".
     */
    public static String hideName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // A one-character name gets no stars and comes back unchanged.
        return stars(name.length() - 1) + name.substring(name.length() - 1);
    }

    /**
     * Card and certificate numbers keep their first and last four characters:
     * "6222021234567890123" gives "6222***********0123". Eight characters or fewer keep only the
     * last four.
     */
    public static String hideCardNo(String cardNo) {
        if (TextUtils.isEmpty(cardNo)) {
            return "";
        }
        // Spaces are removed first, so "6222 0212 3456" counts as 12 characters and gives
        // "6222****3456".
        String no = cardNo.replace(" ", "");
        int len = no.length();
        // Four or fewer characters come back unmasked, e.g. "1234" gives "1234".
        if (len <= 4) {
            return no;
        }
        // From 5 to 8 characters only the last four remain visible, e.g. "123456" gives "**3456".
        if (len <= 8) {
            return stars(len - 4) + no.substring(len - 4);
        }
        return no.substring(0, 4) + stars(len - 8) + no.substring(len - 4);
    }

    /**
     * Returns count asterisks; a count of 0 or less gives an empty string.
     */
    private static String stars(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
