package com.lormetec;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** The whole number in the text, or 0 for text that is no number. */
    public static int orInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The number in the text, or 0 for text that is no number. */
    public static float orFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    /** Whether bit number bit of value is set. */
    public static boolean B2b(int value, int bit) {
        return ((value >> bit) & 1) == 1;
    }
}
