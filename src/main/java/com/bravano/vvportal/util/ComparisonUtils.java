package com.bravano.vvportal.util;

/** Value comparisons used by the download sync. */
public final class ComparisonUtils {

    private ComparisonUtils() {
    }

    public static boolean isMatch(int current, int target) {
        // isMatch(3, 3) is true and isMatch(3, 4) is false.
        return current == target;
    }
}
