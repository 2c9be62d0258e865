package com.bravano.vvportal.qr;

import com.bravano.vvportal.prefs.AppSettings;

/**
 * What versions up to 2.26.4 kept and this one drops: their old database, once (AppSettings'
 * old_db_deleted). The code names no file of that database, so only the flag is set.
 */
final class LegacyCleanup {

    private LegacyCleanup() {
    }

    static void run() {
        // Checked first so the flag is written only once; later starts only read it.
        if (!AppSettings.isOldDbDeleted()) {
            AppSettings.markOldDbDeleted();
        }
    }
}
