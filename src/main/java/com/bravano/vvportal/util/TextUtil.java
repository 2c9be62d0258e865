package com.bravano.vvportal.util;

/** Clean-up of text read from the server or from books. */
public final class TextUtil {

    private TextUtil() {
    }

    /** A missing value, or the "null" that JSON gives for one, becomes "". */
    public static String normalize(String text) {
        // Only the exact lower-case "null" counts; "NULL" is kept.
        return text == null || "null".equals(text) ? "" : text;
    }

    /** Removes line breaks and tabs, and trims spaces (full-width ones too) at both ends. */
    public static String cleanText(String text) {
        // A null text throws. Breaks inside the text are removed too: "a\nb" becomes "ab".
        String s = text.replaceAll("[\\r\\n\\t]", "");
        int start = 0;
        int end = s.length();
        while (start < end && isSpace(s.charAt(start))) {
            start++;
        }
        while (end > start && isSpace(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(start, end);
    }

    private static boolean isSpace(char c) {
        // Only these three spaces are trimmed; any other whitespace stays.
        return c == ' ' || c == '\u3000' || c == '\u00a0';
    }
}
