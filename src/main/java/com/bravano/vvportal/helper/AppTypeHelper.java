package com.bravano.vvportal.helper;

/**
 * The page type the app shows, from its app type and the server's page show type.
 */
public final class AppTypeHelper {

    private AppTypeHelper() {
    }

    /** The server's page show type for an app of a known type; 0 (no page type) otherwise. */
    public static int getPageType(int appType, int pageShowType) {
        // -1 marks an unknown app type. For example, (-1, 5) gives 0 and (2, 5) gives 5.
        return appType != -1 ? pageShowType : 0;
    }
}
