/*
 * Handles a finished download. handleResource routes by task type and then by file type, and it
 * ends by reporting progress through ProgressReporter unless a branch throws first. For paged
 * items, dispatchByType extracts and renames auth files (-1), extracts archives and refreshes the
 * playlists (15), or checks a font against the MD5 in its name (1). HLS media of types 21 and 22
 * are extracted into an HLS folder, and their playlist and key are fetched through RequestHelper
 * and stored in a per-folder HLSDatabase. saveAuthFile writes a Base64 auth payload and records
 * its timestamp. loadDecodedFile turns an encoded playlist file into an HlsPlaylist on the
 * listener.
 */
package com.bravano.vvportal.resource.download;

import android.text.TextUtils;
import android.util.Base64;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.HLSDatabase;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.download.DownloadFileUtils;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.multimedia.hls.data.HlsFileDao;
import com.bravano.vvportal.multimedia.hls.data.HlsInfo;
import com.bravano.vvportal.multimedia.hls.data.HlsKeyDao;
import com.bravano.vvportal.multimedia.hls.data.HlsSegment;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.network.request.RequestHelper;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.util.CacheFileUtils;
import com.bravano.vvportal.util.FileCopyUtil;
import com.bravano.vvportal.util.FileHashUtil;
import com.bravano.vvportal.util.FileUtil;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadInfo;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadTask;
import com.bravano.vvportal.viewer.questionbank.control.bean.HlsPlaylist;
import com.bravano.vvportal.viewer.questionbank.control.bean.ResourceItem;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceDownloader {
    public static void handleResource(
            DownloadTask task,
            ResourceItem item,
            CourseDbConnection connection,
            DownloadInfo downloadInfo,
            File file,
            boolean isNewState,
            int bookId,
            SplitPagePlaylists listener,
            DownloadProgress progress
    ) throws IOException, JSONException {
        // task.type is checked first, so a paged or book task never reaches the checks on
        // downloadInfo.fileType below.
        if (ItemTypes.isType0Or12(task.type)) {
            dispatchByType(task, item, downloadInfo, file, isNewState, bookId, listener, progress);
        } else if (ItemTypes.isBookType1(task.type)) {
            checkRequestCode(downloadInfo);
            DownloadChecker.finishLoading(task);
        } else if (ItemTypes.isSubtype18(downloadInfo.fileType)) {
            DownloadChecker.finishLoading(task);
        } else if (ItemTypes.isType21Or22(downloadInfo.fileType)) {
            if (MediaItem.isHls(downloadInfo.format)) {
                importHlsDatabase(downloadInfo, task, file);
            }
        }

        ProgressReporter.report(task, item, progress, connection, downloadInfo.fileType);
    }

    /**
     * The file is decoded to a temporary file, read as text, and then deleted. A failed delete
     * throws before parsing, so the listener is left unchanged. A fileKind of 9 sets the key
     * playlist, and any other value sets the pkey playlist.
     */
    public static void loadDecodedFile(SplitPagePlaylists listener, int bookId, String resourcePath, int fileKind) throws IOException, JSONException {
        File decodedFile = FileUtil.decodeFile(resourcePath);
        String decodedText = FileUtil.readText(decodedFile);
        if (!decodedFile.delete()) {
            throw new IOException("delete decode file err");
        }
        HlsPlaylist playlist = DownloadFileUtils.parsePageMap(decodedText, bookId);
        if (fileKind == 9) {
            listener.setKeyPlaylist(playlist);
        } else {
            listener.setPkeyPlaylist(playlist);
        }
    }

    private static void copyAndUpdate(
            DownloadInfo info, File file,
            ResourceItem item,
            boolean isNewState,
            int bookId,
            SplitPagePlaylists listener,
            DownloadProgress progress
    ) throws IOException, JSONException {
        // The archive is extracted into the book file named by info.fileName. The result of
        // tryLocalFiles is not checked, so the listener is refreshed only when all three local
        // files are present.
        File target = CacheFileUtils.getBookFile(info.id, info.fileName);
        FileCopyUtil.extract(file, target);
        DownloadStateUpdater.tryLocalFiles(item, isNewState, bookId, listener, progress);
    }

    private static void checkRequestCode(DownloadInfo info) {
        if (info.fileType != 102) return;
    }

    /**
     * The archive is extracted next to the destination under a ".tmp" name. The file whose name
     * swaps ".keya" for ".autha" is then taken from the returned path, so "x/a.keya" gives
     * "x/a.autha", and it is moved to the destination. The temporary copy is deleted only when
     * that move succeeds.
     */
    public static boolean renameDownloadedFile(ResourceItem item, DownloadInfo info, File file) {
        File dest = CacheFileUtils.getBookFile(info.id, item.folderName + "/" + info.fileName);
        File tmp = CacheFileUtils.getBookFile(info.id, item.folderName + "/" + info.fileName + ".tmp");
        String path = FileCopyUtil.extract(file, tmp);
        String authName = info.fileName.replace(".keya", ".autha");
        File authTmp = new File(path, authName);
        if (authTmp.renameTo(dest)) {
            CacheFileUtils.deleteFile(tmp);
            return true;
        }
        return false;
    }


    private static void importHlsDatabase(DownloadInfo info, DownloadTask task, File sourceFile) throws UnsupportedEncodingException, JSONException {
        // Any existing folder is deleted and created again, so the extraction starts from an empty
        // folder.
        File hlsFolder = CacheFileUtils.getHlsFolder(info.id, info.fileName);
        if (hlsFolder.exists()) {
            CacheFileUtils.deleteFile(hlsFolder);
        }
        if (!hlsFolder.exists()) {
            hlsFolder.mkdirs();
        }
        FileCopyUtil.extract(sourceFile, hlsFolder);
        // The map carries the parsed playlist out of the nested request callbacks and back to the
        // code below.
        Map<String, Object> map = new HashMap<>();
        String url = MediaItem.getPlaylistUrl(Integer.parseInt(info.mediaId), info.id,
                task.companyId, task.companyIdentifier);
        RequestHelper.requestStream(url, playlistStream -> {
            HlsInfo hlsInfo = parseHlsPlaylist(playlistStream);
            if (hlsInfo != null) {
                String key_url = MediaItem.getKeyUrl(Integer.parseInt(info.mediaId), info.id,
                        task.companyId, task.companyIdentifier, hlsInfo.keyUri);
                // The key is requested from the key URI parsed from the playlist and is read byte
                // by byte into a buffer.
                RequestHelper.requestStream(key_url, keyStream -> {
                    try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                        while (true) {
                            int nextByte = keyStream.read();
                            if (nextByte == -1) {
                                break;
                            }
                            buffer.write(nextByte);
                            buffer.flush();
                        }
                        hlsInfo.keyData = buffer.toByteArray();
                    } catch (Exception e) {
                        AppLogger.error(e);
                    }
                    // When the key could not be read, keyData is given a 16-byte array, so it is
                    // never stored as null.
                    if (hlsInfo.keyData == null) {
                        hlsInfo.keyData = new byte[16];
                    }
                    map.put("data", hlsInfo);
                }).subscribe(() -> {
                }, e -> AppLogger.error(e));
            }
        }).subscribe(() -> {
        }, e -> AppLogger.error(e));
        // The database is written only if the callbacks have already put the playlist into the map
        // by the time this line runs; otherwise the method ends after extraction.
        HlsInfo hlsInfo = (HlsInfo) map.get("data");
        if (hlsInfo != null) {
            // Any old database file is deleted and both tables are cleared before the playlist and
            // its key are inserted, so only this download's entry remains.
            File hlsDBFile = CacheFileUtils.getHlsDatabaseFile(hlsFolder);
            if (hlsDBFile.exists()) {
                com.blankj.utilcode.util.FileUtils.delete(hlsDBFile);
            }
            HLSDatabase hlsDB = HLSDatabase.getInstance(BaseApplication.instance, hlsDBFile.getAbsolutePath());
            HlsFileDao fileDao = hlsDB.hlsFileDao();
            HlsKeyDao keyDao = hlsDB.hlsKeyDao();
            fileDao.clear();
            keyDao.clear();
            fileDao.insert(hlsInfo);
            keyDao.insert(hlsInfo.getKey());
        }
    }

    /**
     * Only file types -1, 15 and 1 do anything here. Type -1 ends loading only when the rename
     * succeeds.
     */
    private static void dispatchByType(
            DownloadTask task,
            ResourceItem item,
            DownloadInfo info,
            File file,
            boolean isNewState,
            int bookId,
            SplitPagePlaylists listener,
            DownloadProgress progress
    ) throws IOException, JSONException {
        switch (info.fileType) {
            case -1:
                if (renameDownloadedFile(item, info, file)) {
                    DownloadChecker.finishLoading(task);
                }
                break;
            case 15:
                copyAndUpdate(info, file, item, isNewState, bookId, listener, progress);
                break;
            case 1:
                File target = CacheFileUtils.getBookFile(info.id, info.fileName);
                String md5 = FileHashUtil.getFileMd5(file);
                // The expected MD5 is the name between the last "/" and ".font", so
                // "fonts/abc123.font" gives "abc123". The comparison ignores case. On a mismatch
                // nothing is copied and an IllegalStateException is thrown.
                String fileMd5 = info.fileName.substring(info.fileName.lastIndexOf("/") + 1, info.fileName.lastIndexOf(".font"));
                if (md5.equalsIgnoreCase(fileMd5)) {
                    FileCopyUtil.copyFile(file, target, false);
                } else {
                    throw new IllegalStateException("字体下载出错，md5 不匹配");
                }
                break;
        }
    }

    /**
     * The "auth" field must be non-empty, or an IOException is thrown before any file is written.
     * The decoded bytes overwrite the auth file at item.authPath. The X-TS header value is saved
     * as the auth time only when it is present, and an error while closing the stream is logged
     * rather than thrown.
     */
    public static void saveAuthFile(CourseDbConnection connection, String jsonString, Map<String, String> headers, ResourceItem item) throws IOException, JSONException {

        String tsStr = headers.get("X-TS");
        JSONObject jsonObject = new JSONObject(jsonString);
        String authStr = jsonObject.optString("auth");
        if (TextUtils.isEmpty(authStr)) {
            throw new IOException("fail request big auth e");
        }
        byte[] authBytes = Base64.decode(authStr, Base64.DEFAULT);
        FileOutputStream fos = null;
        try {
            File authFile = CacheFileUtils.getBookFile(item.id, item.authPath);
            fos = new FileOutputStream(authFile);
            fos.write(authBytes, 0, authBytes.length);
            if (!TextUtils.isEmpty(tsStr)) {
                long ts = Long.parseLong(tsStr);
                CourseDao.getInstance().updateAuthTime(connection, item.id, ts);
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                AppLogger.error(e);
            }
        }
    }

    /**
     * Reads the playlist line by line and keeps each header tag as its whole line. It returns null
     * when a line equals "1001" or when reading fails, and a null stream throws.
     */
    private static HlsInfo parseHlsPlaylist(InputStream inputStream) {
        if (inputStream == null) {
            throw new IllegalArgumentException("hls file err");
        }
        HlsInfo hlsInfo = new HlsInfo();
        List<HlsSegment> segmentList = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            HlsSegment segment = null;
            while ((line = reader.readLine()) != null) {
                if (line.equals("1001")) {
                    return null;
                }
                if (line.startsWith("#EXTM3U")) {
                    hlsInfo.extM3u = line;
                } else if (line.startsWith("#EXT-X-VERSION")) {
                    hlsInfo.version = line;
                } else if (line.startsWith("#EXT-X-TARGETDURATION")) {
                    hlsInfo.targetDuration = line;
                } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                    hlsInfo.mediaSequence = line;
                } else if (line.startsWith("#EXT-X-KEY")) {
                    String hlsKey = line.substring(0, line.indexOf(",URI"));
                    String hlsKeyUrl = line.substring(line.indexOf("http"), line.indexOf("\",IV"));
                    String hlsKeyIV = line.substring(line.indexOf("IV"));
                    hlsInfo.keyMethod = hlsKey;
                    hlsInfo.keyUri = hlsKeyUrl;
                    hlsInfo.keyIv = hlsKeyIV;
                } else if (line.startsWith("#EXTINF")) {
                    // An #EXTINF line opens a segment, and the next line starting with "http"
                    // completes it. A URI line with no #EXTINF before it is dropped.
                    if (segment == null) {
                        segment = new HlsSegment();
                    }
                    segment.extInf = line;
                } else if (line.startsWith("http")) {
                    if (segment != null) {
                        segment.uri = line;
                        segmentList.add(segment);
                    }
                    segment = null;
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    hlsInfo.endList = line;
                }
            }
            hlsInfo.setSegments(segmentList);
            return hlsInfo;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
