package com.bravano.vvportal.util;

/** Access rules read from a book's charge fields. */
public final class ConfigUtil {

    private ConfigUtil() {
    }

    /** A book can be fully used when it is free (charge type 0) or bought (charge state 1). */
    public static boolean isAuthorized(int chargeType, int chargeState) {
        // Either alone is enough: charge type 2 with charge state 0 is refused.
        return chargeType == 0 || chargeState == 1;
    }
}
