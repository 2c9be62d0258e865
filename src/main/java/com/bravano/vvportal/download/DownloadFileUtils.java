/*
 * Helpers for ranged HTTP downloads of paged files: resume requests, per-page download items,
 * writing at an offset, file paths, page-map parsing and closing. The pieces fit as: parsePageMap
 * turns a JSON response into byte ranges keyed by page, buildPageSplitList turns those ranges into
 * DownloadItems with target paths, then openRangeConnection and openFileAtOffset serve each
 * transfer and closeStreams ends it. The class keeps no state.
 */
package com.bravano.vvportal.download;

import android.util.SparseArray;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.multimedia.download.model.bean.PageSplitPart;
import com.bravano.vvportal.util.FileUtil;
import com.bravano.vvportal.util.StorageUtils;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadItem;
import com.bravano.vvportal.viewer.questionbank.control.bean.HlsPlaylist;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFileUtils {

    public static long getFileLength(File file) {
        // A missing file counts as length 0.
        return file.exists() ? file.length() : 0;
    }

    // use range to open a new connection
    public static HttpURLConnection openRangeConnection(
            URL url, long fileLength, long endPos, long startPos)
            throws IOException {

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        // Unless fileLength is -1, it is added to startPos. Example: startPos 1000 and fileLength
        // 200 request from byte 1200.
        if (-1L != fileLength) {
            startPos += fileLength;
        }

        // 60 s to connect, 30 s per read.
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("GET");
        connection.setAllowUserInteraction(true);

        // With endPos 4999 the header is bytes=1200-4999; endPos -1 gives the open-ended
        // bytes=1200-.
        final String contentRange = endPos == -1L
                ? "bytes=" + startPos + "-"
                : "bytes=" + startPos + "-" + endPos;

        connection.setRequestProperty("Range", contentRange);
        // The request is sent here; the caller reads the response and must disconnect, which
        // closeStreams does.
        connection.connect();
        return connection;
    }

    // get simple net split list
    public static ArrayList<DownloadItem> buildPageSplitList(
            int pageCount, int mediaId, String fileName, boolean isLocalFile,
            File destFile, HlsPlaylist localSplitInfo, HlsPlaylist netSplitInfo)
            throws IOException {
        String parentDir = "";
        String localFilePath = "";

        // Exactly one of localFilePath and parentDir gets filled, chosen by isLocalFile.
        if (isLocalFile) localFilePath = destFile.getAbsolutePath();
        else parentDir = FileUtil.getMediaDir(mediaId, "").getAbsolutePath();

        ArrayList<DownloadItem> splitPartList = new ArrayList<>();

        for (int i = 0; i < pageCount; ) {
            // i is bumped before use, so parts are looked up by page numbers 1 to pageCount,
            // matching the page keys parsePageMap stores. Example: pageCount 3 reads parts 1, 2
            // and 3.
            i++;
            final PageSplitPart partInfo = isLocalFile
                    ? localSplitInfo.parts.get(i) : netSplitInfo.parts.get(i);
            // A page missing from the chosen map aborts the whole list with an IOException.
            if (null == partInfo) throw new IOException("big pdf map has null");

            // Remote pages each get their own file in the media directory, named by hashing
            // fileName plus the page number; local pages all share the one destination path and
            // differ only by their start and end offsets.
            final String aesLocalPath = !isLocalFile
                    ? parentDir + File.separator + FileUtil.getHashedName(fileName + "_" + i)
                    : localFilePath;

            splitPartList.add(new DownloadItem(aesLocalPath,
                    i, partInfo.start, partInfo.end));
        }

        return splitPartList;
    }

    public static RandomAccessFile openFileAtOffset(File destFile, long offset)
            throws IOException {
        // rws mode writes content and metadata to storage synchronously on every write.
        final RandomAccessFile randomAccessFile = new RandomAccessFile(destFile, "rws");
        // move file point
        randomAccessFile.seek(offset);
        return randomAccessFile;
    }

    public static String getPathInDataDir(String name) {
        return StorageUtils.getRootDir() + "/data/" + name;
    }

    public static String getPathInCacheDir(String name) {
        return BaseApplication.instance.getCacheDir() + "/" + name;
    }

    public static String getDownloadFilePath(String name, int type) {
        // Type 103 goes under the root data directory and every other type under the app cache;
        // types 4, 6 and 7 also get a .crypt suffix. Example: name a with type 4 gives the cache
        // path ending in a.crypt.
        String path = type == 103 ? getPathInDataDir(name) : getPathInCacheDir(name);

        if (type == 4 || type == 6 || type == 7) {
            path += ".crypt";
        }

        return path;
    }

    // ====================simple net pdf draw split=======================
    public static HlsPlaylist parsePageMap(
            String response, final int max)
            throws JSONException {
        final JSONObject localJsonObject = new JSONObject(response);
        //parse json
        final JSONArray jsonArry = localJsonObject.optJSONArray("pages");
        //if has page info
        if (null == jsonArry) return null;

        //get entire md5
        String md5 = localJsonObject.optString("md5");
        // Missing fields fall back to 0 or an empty string through the opt* getters.
        long fileLength = localJsonObject.optLong("filesize");

        int totalCount = localJsonObject.optInt("pagenumber");
        //page count is capped at max
        totalCount = totalCount > max ? max : totalCount;
        SparseArray<PageSplitPart> partInfo = new SparseArray<>();

        for (int i = 0; i < jsonArry.length(); i++) {
            final JSONObject jsonObject = jsonArry.optJSONObject(i);
            // Entries that are not objects are skipped.
            if (null != jsonObject) {
                final int currentCount = jsonObject.optInt("page");
                //pages beyond max are not downloaded
                if (currentCount > max) break;

                final long start = jsonObject.optLong("start");
                final long end = jsonObject.optLong("end");
                final String pageMd5 = jsonObject.optString("md5");
                partInfo.put(currentCount, new PageSplitPart(currentCount, start, end, pageMd5));
            }
        }
        // Parts are keyed by their page number, which is what buildPageSplitList looks up.
        return new HlsPlaylist(partInfo, totalCount, fileLength, md5);
    }

    // ====================simple net pdf draw split=======================
    public static void closeStreams(InputStream inputStream, RandomAccessFile destFile,
                                    HttpURLConnection connection)
            throws IOException {
        // Each argument may be null; the connection is disconnected first, then the file and the
        // stream are closed.
        if (null != connection) connection.disconnect();
        if (null != destFile) destFile.close();
        if (null != inputStream) inputStream.close();
    }
}
