package com.bravano.vvportal.util;

import com.blankj.utilcode.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reading files and naming the folders and parts that media downloads write. */
public final class FileUtil {

    private FileUtil() {
    }

    /** The whole file as UTF-8 text. */
    public static String readText(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The text is decoded only after the whole file is read. A multi-byte UTF-8 character
            // split between two buffer reads therefore stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The download folder of a media item (sub may be ""), created when missing. */
    public static File getMediaDir(int mediaId, String sub) {
        // Gives media/<mediaId>/<sub>. With sub "" this is the media item's folder itself.
        File dir = new File(StorageUtils.getRootDir(), "media/" + mediaId + "/" + sub);
        FileUtils.createOrExistsDir(dir);
        return dir;
    }

    /** A file name that hides the original one: its MD5 hex. */
    public static String getHashedName(String name) {
        return FileHashUtil.hash(name);
    }

    /**
     * A readable copy of a stored page map ("…decode" beside it), which the reader deletes after
     * parsing. The maps are kept as they were served.
     */
    public static File decodeFile(String path) throws IOException {
        // A fixed name beside the map: the caller reads this copy and deletes it, and the stored
        // map is left as it was.
        File decoded = new File(path + ".decode");
        // A failed copy becomes an IOException, so no half-made path is ever returned.
        if (!FileUtils.copy(new File(path), decoded)) {
            throw new IOException("decode file err " + path);
        }
        return decoded;
    }
}
