/*
 * Formats a double for display with at most two decimals.
 */
package com.elrolor.yunshllibrary.utils;

import java.math.BigDecimal;

/**
 * 数字显示
 */
public class NumberUtil {

    /**
     * 最多两位小数，去掉末尾的 0，例如 12.50 → "12.5"，3.0 → "3"
     */
    public static String double2String(double value) {
        // Going through String.valueOf keeps the double's short decimal form, so 2.675 rounds half
        // up to 2.68 instead of carrying binary error.
        return new BigDecimal(String.valueOf(value)).setScale(2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros().toPlainString();
    }
}
