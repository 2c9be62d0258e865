/*
 * Computes MD5 digests of a string or of a file's contents through EncryptUtils and lower-cases
 * the hex, so stored names and checks compare equal.
 */
package com.bravano.vvportal.util;

import com.blankj.utilcode.util.EncryptUtils;

import java.io.File;

/** MD5 digests as lower-case hex. */
public final class FileHashUtil {

    private FileHashUtil() {
    }

    public static String hash(String text) {
        return EncryptUtils.encryptMD5ToString(text).toLowerCase();
    }

    public static String getFileMd5(File file) {
        return EncryptUtils.encryptMD5File2String(file).toLowerCase();
    }
}
