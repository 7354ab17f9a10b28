package com.elrolor.ysdhlibrary;

import com.elrolor.yunshllibrary.utils.NumberUtil;

/**
 * Display helpers of the ordering SDK.
 */
public class YSDHUtil {

    /**
     * A dashboard figure: up to two decimals; from ten thousand on in units of 万,
     * e.g. 8650.5 gives "8650.5", 123456 gives "12.35万".
     */
    public static String formatHomeNumber(double value) {
        if (Math.abs(value) >= 10000) {
            return NumberUtil.double2String(value / 10000) + "万";
        }
        return NumberUtil.double2String(value);
    }
}
