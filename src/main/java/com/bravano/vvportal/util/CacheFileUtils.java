package com.bravano.vvportal.util;

import com.blankj.utilcode.util.FileUtils;
import com.bravano.vvportal.BaseApplication;

import java.io.File;

/** The file layout under the storage root: books, course cards, the dictionary and caches. */
public final class CacheFileUtils {

    private CacheFileUtils() {
    }

    private static File getBookDir(int bookId) {
        // Book 42 gives <root>/book/42.
        return new File(StorageUtils.getRootDir(), "book/" + bookId);
    }

    /** A file of a book, by its path relative to the book's folder. */
    public static File getBookFile(int bookId, String path) {
        return new File(getBookDir(bookId), path);
    }

    /** Where older versions kept the same file: the internal files folder. */
    public static File getLegacyFile(int bookId, String path) {
        // Same relative layout as getBookFile but under getFilesDir, so a file keeps its relative
        // path when moved.
        return new File(BaseApplication.instance.getFilesDir(), "book/" + bookId + "/" + path);
    }

    /** The page-th page file in the book's page folder. */
    public static File getPageFile(int bookId, int page, String pagePath) {
        // Page 3 of book 42 with pagePath "pages" is <root>/book/42/pages/3.
        return new File(getBookFile(bookId, pagePath), String.valueOf(page));
    }

    /** The folder an HLS archive of the book is extracted into. */
    public static File getHlsFolder(int bookId, String fileName) {
        return new File(getBookDir(bookId), "hls/" + fileName);
    }

    public static File getHlsDatabaseFile(File hlsFolder) {
        return new File(hlsFolder, "hls.db");
    }

    /** The cached auth key of a book as sold by a company. */
    public static File getAuthFile(int bookId, int companyId) {
        // One key per company, so the same book sold by two companies keeps two keys.
        return new File(getBookDir(bookId), "auth/" + companyId + ".auth");
    }

    /** A course card file, named by the hash of its address; kind tells the card parts apart. */
    public static File getCourseFile(int courseId, String key, String kind) {
        // Hashing the address gives a file name without the path characters an address holds.
        return new File(StorageUtils.getRootDir(), "course/" + courseId + "/" + FileHashUtil.hash(key) + "." + kind);
    }

    /** The dictionary index; the dictionary's data files sit beside it. */
    public static File getDictFile() {
        return new File(StorageUtils.getRootDir(), "dict/dictIdx.db");
    }

    /** Present once the dictionary data is fully in place. */
    public static File getDictReadyFile() {
        // Check this marker rather than dictIdx.db to know the data is complete.
        return new File(StorageUtils.getRootDir(), "dict/dict.ready");
    }

    public static File getWebCacheDir() {
        // Under the cache folder, which the system may clear when space runs low.
        return new File(BaseApplication.instance.getCacheDir(), "web");
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        return FileUtils.delete(file);
    }
}
