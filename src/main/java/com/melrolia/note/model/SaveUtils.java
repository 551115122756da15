/*
 * Converts attribute strings to numbers without throwing. parseInt and parseLong return -1 for
 * null, empty or malformed text, and parseFloat returns 1.0 for the same cases: "12" gives 12,
 * "abc" gives -1, and "" gives 1.0 as a float.
 */
package com.melrolia.note.model;

/**
 * <br>功能简述:解析数值
 * <p>功能详细描述:把字符串解析为数值, 失败时返回默认值
 */
public class SaveUtils {
    public static String TAG = "SaveUtils";
    
    public static int parseInt(String text) {
        int val;
        try {
            // Integer.valueOf does not trim whitespace, so " 5" also gives -1, which cannot be
            // told apart from a stored -1.
            val = Integer.valueOf(text);
        } catch (NumberFormatException ex) {
            val = -1;
        }
        return val;
    }

    public static float parseFloat(String text) {
        float val;
        try {
            if(null == text || "".equals(text)) {
                return 1.0f;
            }
            val = Float.valueOf(text);
        } catch (NumberFormatException ex) {
            val = 1.0f;
        }
        return val;
    }

    public static long parseLong(String text) {
        long val;
        try {
            val = Long.valueOf(text);
        } catch (NumberFormatException ex) {
            val = -1;
        }
        return val;
    }
}
