package com.bravano.vvportal.util;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.bravano.vvportal.logs.AppLogger;

import java.io.File;
import java.io.IOException;

/** Copies files and extracts zip archives. */
public final class FileCopyUtil {

    private FileCopyUtil() {
    }

    /**
     * Throws on an archive that can't be read. extract() turns that into a logged null.
     */
    public static void unzip(File zipFile, File destDir) throws IOException {
        ZipUtils.unzipFile(zipFile, destDir);
    }

    /**
     * Extracts the archive into destDir and returns destDir's path, or null when the archive
     * cannot be read (the error is logged).
     */
    public static String extract(File zipFile, File destDir) {
        try {
            unzip(zipFile, destDir);
            return destDir.getAbsolutePath();
        } catch (IOException e) {
            AppLogger.logError(e);
            return null;
        }
    }

    /** Copies source over target; with move the source is removed afterwards. */
    public static void copyFile(File source, File target, boolean move) throws IOException {
        // The listener returns true, so an existing target is always replaced.
        boolean done = move ? FileUtils.move(source, target, (src, dest) -> true)
                : FileUtils.copy(source, target, (src, dest) -> true);
        // The library only reports false, so it is turned into an exception that callers can't
        // ignore.
        if (!done) {
            throw new IOException("copy failed: " + source + " -> " + target);
        }
    }
}
