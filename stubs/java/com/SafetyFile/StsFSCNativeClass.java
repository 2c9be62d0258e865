package com.SafetyFile;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the private native (JNI) file-decryption library com.SafetyFile.StsFSCNativeClass,
 * which is not in this repository and can't be had. It keeps the one call the app makes. Its
 * cipher is the stand-in's own, not the product's: an encrypted file is the header "STSF" followed
 * by the plain bytes XOR-ed with the key bytes. Data without the header, or an empty key, does not
 * decrypt: the result is null, as the callers expect of a failed decryption.
 */
public final class StsFSCNativeClass {

    private static final byte[] HEADER = "STSF".getBytes(StandardCharsets.US_ASCII);

    private StsFSCNativeClass() {
    }

    /** The plain bytes of the first {@code length} bytes of {@code data}, or null if they don't decrypt. */
    public static byte[] getDeCryptData(byte[] data, int length, String key) {
        if (data == null || key == null || key.isEmpty() || length < HEADER.length
                || !Arrays.equals(Arrays.copyOf(data, HEADER.length), HEADER)) {
            return null;
        }
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = Arrays.copyOfRange(data, HEADER.length, length);
        for (int i = 0; i < out.length; i++) out[i] ^= k[i % k.length];
        return out;
    }
}
