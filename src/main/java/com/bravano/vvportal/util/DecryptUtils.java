package com.bravano.vvportal.util;

import com.SafetyFile.StsFSCNativeClass;
import com.bravano.vvportal.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Decrypts downloaded resource files through the native file decryption. */
public final class DecryptUtils {

    private DecryptUtils() {
    }

    /**
     * Decrypts the file at {@code path} with {@code key} into the app's cache ("decrypt/" plus the
     * resource id and the file name) and returns the decrypted file's path, or null when the file
     * can't be read or doesn't decrypt.
     */
    public static String decryptFile(int resourceId, String path, String key) {
        try {
            File src = new File(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream is = new FileInputStream(src)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = is.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
            }
            byte[] data = bytes.toByteArray();
            // The native call gets the whole file in memory and its length. A null result means
            // the data did not decrypt, and is reported as null just like a read failure.
            byte[] plain = StsFSCNativeClass.getDeCryptData(data, data.length, key);
            if (plain == null) {
                return null;
            }
            File out = new File(BaseApplication.instance.getCacheDir(), "decrypt/" + resourceId + "/" + src.getName());
            // If the folders can't be made, the stream below throws and the method returns null.
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                os.write(plain);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
