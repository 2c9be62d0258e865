package com.bravano.vvportal.util;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.UserInfo;

/**
 * Checks on course types and on whose learning records are being merged.
 */
public final class TypeUtil {

    private TypeUtil() {
    }

    /**
     * The local records of a user who is not the current one are reset: the server's copy
     * replaces them.
     */
    public static boolean isResetRequired(int userId) {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        // With no one logged in, the user also counts as a different user, so the records are
        // reset.
        return user == null || user.id != userId;
    }

    /** Course type 0 is a free course. */
    public static boolean isFreeType(int courseType) {
        return courseType == 0;
    }

    /** Every course that is not free keeps a record of the user's access. */
    public static boolean needsRecordSync(int courseType) {
        // Any type other than 0, negative ones included.
        return !isFreeType(courseType);
    }
}
