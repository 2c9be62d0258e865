package com.bravano.vvportal.util;

/** Search keywords turned into regular expressions. */
public final class KeywordUtil {

    /**
     * "*" and "?" are not in the list, so they pass through unescaped.
     */
    private static final String SPECIAL = "\\^$.|+()[]{}";

    private KeywordUtil() {
    }

    /**
     * Escapes the regex metacharacters of a keyword, leaving "*" and "?" as they are so that
     * callers can turn them into wildcards.
     */
    public static String escape(String keyword) {
        // A null keyword throws NullPointerException. "a.b(c)" becomes "a\.b\(c\)".
        StringBuilder sb = new StringBuilder(keyword.length());
        for (int i = 0; i < keyword.length(); i++) {
            char c = keyword.charAt(i);
            if (SPECIAL.indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
