/*
 * Masks names, phone numbers and card codes by replacing their middle characters with asterisks.
 */
package com.manager.electrombilemanager.utils;

import android.text.TextUtils;

public class SecretUtils {

    public static String hideName(String name) {
        return hide(name, 1, 0);
    }

    public static String hidePhone(String phone) {
        return hide(phone, 3, 4);
    }

    public static String hideCardCode(String cardCode) {
        return hide(cardCode, 3, 4);
    }

    /**
     * 保留前head位和后tail位，中间用*代替
     */
    private static String hide(String s, int head, int tail) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        // Strings too short to have a middle come back unmasked; otherwise an 11-character phone
        // keeps its first 3 and last 4 characters with 4 stars between, and a 2-character name
        // becomes its first character plus one star.
        if (s.length() <= head + tail) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(s.length() - tail)).toString();
    }
}
