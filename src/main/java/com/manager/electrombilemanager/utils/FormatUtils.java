/*
 * Regex checks for phone numbers, passwords and Chinese names; null input is always invalid.
 */
package com.manager.electrombilemanager.utils;

public class FormatUtils {

    public static boolean isMobileNO(String mobile) {
        // Eleven digits that start with 1, with a second digit from 3 to 9.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * 6-16位字母、数字或下划线
     */
    public static boolean isValidPwd(String pwd) {
        return pwd != null && pwd.matches("[a-zA-Z0-9_]{6,16}");
    }

    /**
     * 2-4个汉字
     */
    public static boolean isChinaName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5]{2,4}");
    }
}
