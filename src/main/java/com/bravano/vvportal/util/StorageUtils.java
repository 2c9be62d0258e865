package com.bravano.vvportal.util;

import com.bravano.vvportal.BaseApplication;

import java.io.File;

/** Where the app keeps its downloaded and generated files. */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** The app's files folder on external storage, or the internal one when none is mounted. */
    public static File getRootDir() {
        File dir = BaseApplication.instance.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage isn't available. Files then go to
        // internal storage, so the root can differ from one call to the next.
        return dir != null ? dir : BaseApplication.instance.getFilesDir();
    }

    /** The downloaded subtitle of a resource, named by the hash of its address. */
    public static File getSubtitleFile(int resourceId, String url) {
        // One file per address: resource 12 gives subtitle/12/<md5 of url>.srt.
        return new File(getRootDir(), "subtitle/" + resourceId + "/" + FileHashUtil.hash(url) + ".srt");
    }
}
