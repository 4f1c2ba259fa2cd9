package cn.talreren.shop.util;

import java.util.regex.Pattern;

/**
 * Input rules. The money rules also accept what is still being typed ("12." for instance), as
 * the amount fields check each keystroke with them.
 */
public class Valid {
    private static final Pattern MOBILE_PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{5,19}$");
    private static final Pattern PAY_PASSWORD = Pattern.compile("^\\d{6}$");
    private static final Pattern MONEY = Pattern.compile("^(0|[1-9]\\d{0,5})(\\.\\d{0,2})?$");
    private static final Pattern RED_PACKET_NUM = Pattern.compile("^[1-9]\\d{0,2}$");

    /** An 11-digit mainland mobile number. */
    public static boolean isMobilPhone(String phone) {
        return phone != null && MOBILE_PHONE.matcher(phone).matches();
    }

    /** A letter, then letters, digits or underscores: 6 to 20 characters in all. */
    public static boolean isAccount(String account) {
        return account != null && ACCOUNT.matcher(account).matches();
    }

    /** Six digits. */
    public static boolean isPayPassword(String password) {
        return password != null && PAY_PASSWORD.matcher(password).matches();
    }

    /** Yuan with at most 6 integer digits and 2 decimals. */
    public static boolean isRedPacketMoney(String money) {
        return isMoney(money);
    }

    /** 1 to 999 red packets. */
    public static boolean isRedPacketNum(String num) {
        return num != null && RED_PACKET_NUM.matcher(num).matches();
    }

    public static boolean isTransferMoney(String money) {
        return isMoney(money);
    }

    public static boolean isRechargeMoney(String money) {
        return isMoney(money);
    }

    private static boolean isMoney(String money) {
        return money != null && MONEY.matcher(money).matches();
    }
}
