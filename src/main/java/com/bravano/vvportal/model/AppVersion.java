package com.bravano.vvportal.model;

/**
 * A dotted version name ("2.19.0") compared part by part as numbers; a missing part counts as 0
 * and a part that is not a number as 0.
 */
public class AppVersion implements Comparable<AppVersion> {
    private final int[] parts;

    public AppVersion(String version) {
        // A null version has no parts, so it compares equal to "0" and "0.0".
        String[] pieces = version == null ? new String[0] : version.trim().split("\\.");
        parts = new int[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            try {
                parts[i] = Integer.parseInt(pieces[i].trim());
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
    }

    @Override
    public int compareTo(AppVersion o) {
        // Walks the longer length, padding with 0: "2.19" equals "2.19.0", and "2.2" is below
        // "2.19" since 2 < 19.
        int n = Math.max(parts.length, o.parts.length);
        for (int i = 0; i < n; i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < o.parts.length ? o.parts[i] : 0;
            // Compares with < instead of subtracting, so large parts cannot overflow.
            if (a != b) return a < b ? -1 : 1;
        }
        return 0;
    }

    /** This version is the other one or older. */
    public boolean isAtMost(AppVersion other) {
        return compareTo(other) <= 0;
    }
}
