package com.android.awsomedemo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the private native (JNI) library com.android.awsomedemo.DemoTool, which is not in
 * this repository and can't be had. It keeps the one call the response path makes:
 * ResponseParser.decryptResponse passes the key RequestSigner builds from the response headers and
 * the response body, and Base64-decodes and inflates what comes back. The cipher here is the one
 * the stand-in server (stubs/server) applies: the body is Base64 of the inner Base64 text XOR-ed
 * with the key bytes. It is not the real product's cipher.
 */
public final class DemoTool {

    private DemoTool() {
    }

    /** The inner Base64 text of a response body, from the key of its headers. */
    public static String socialEJinx(String key, String body) {
        byte[] data = Base64.getDecoder().decode(body.trim());
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) data[i] ^= k[i % k.length];
        return new String(data, StandardCharsets.US_ASCII);
    }

    /**
     * A text the native library keeps hidden, which the dictionary's About page shows as its
     * version (DictAboutFragment). The library can't be had and nothing here decodes its strings,
     * so the stand-in has no text to give: it returns an empty string.
     */
    public static String socialETeemo() {
        return "";
    }

    /**
     * The key the native library keeps for decrypting downloaded files (SubtitleParseTask passes it
     * to DecryptUtils.decryptFile). The real key is hidden in the library and not decoded here; the
     * stand-in gives the key of the stand-in file cipher (com.SafetyFile.StsFSCNativeClass).
     */
    public static String socialEIrelia(int[] codes) {
        return "stand-in-file-key";
    }
}
