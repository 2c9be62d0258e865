/*
 * Static predicates on the numeric role: most read BaseApplication.instance.appConfig.role afresh
 * on every call, while the ones taking an int compare only that argument. Composite checks are
 * built from the single-role ones, and isRole5Unrestricted also consults appConfig.isRestricted().
 */
package com.bravano.vvportal.qr;

import com.bravano.vvportal.BaseApplication;

public class RoleChecker {

    public static boolean isRole11Or12() {
        return isRole11() || isRole12();
    }

    public static boolean isRole11() {
        return BaseApplication.instance.appConfig.role == 11;
    }

    public static boolean isRole12() {
        return BaseApplication.instance.appConfig.role == 12;
    }

    public static boolean isRole3(int role) {
        return role == 3;
    }

    public static boolean isRoleMinValue() {
        return BaseApplication.instance.appConfig.role == Integer.MIN_VALUE;
    }

    public static boolean isRole5Unrestricted() {
        // Short-circuits, so isRestricted() is only queried when the role is 5.
        return isRole5() && !BaseApplication.instance.appConfig.isRestricted();
    }

    public static boolean isRole5() {
        return BaseApplication.instance.appConfig.role == 5;
    }

    public static boolean isRole3Or5OrMinValue() {
        // True for roles 3, 5, 12 and Integer.MIN_VALUE, since isRole12 is part of the
        // disjunction.
        return isRole3Or5() || isRoleMinValue() || isRole12();
    }

    public static boolean isRole9() {
        return BaseApplication.instance.appConfig.role == 9;
    }

    public static boolean isRole5Value(int role) {
        return role == 5;
    }

    public static boolean isRole4() {
        return BaseApplication.instance.appConfig.role == 4;
    }

    public static boolean isRoleHashCode(int role) {
        return role == 1475918356;
    }

    public static boolean isRole2() {
        return BaseApplication.instance.appConfig.role == 2;
    }

    public static boolean isRole1() {
        return BaseApplication.instance.appConfig.role == 1;
    }

    public static boolean isRole1Or4() {
        // Reads the role once so both comparisons see the same value.
        int role = BaseApplication.instance.appConfig.role;
        return role == 1 || role == 4;
    }

    /**
     * The pages call these two before reading roles; the checks read the login and role from
     * BaseApplication each time, so nothing is kept here to refresh.
     */
    public static void refreshRole() {
    }

    public static void refreshLoginState() {
    }

    public static boolean isRole3Or5() {
        // Passes the configured role into the parameter form isRole3, while isRole5 reads the
        // config itself.
        return isRole3(BaseApplication.instance.appConfig.role) || isRole5();
    }

}
