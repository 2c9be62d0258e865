/*
 * Reconciles the download queue with files already on disk for paged items of type 0 or 12.
 * updateIfAllowed takes the cached DownloadInfo list from ProgressCache and keeps types -1, 11 and
 * 15. For each entry it checks whether the expected files exist, and found entries are marked
 * downloaded by saving them through CourseDao and then removing them from SyncManager. For type
 * 15, tryLocalFiles decodes the pkey and key playlists into the shared SplitPagePlaylists
 * listener, builds its local and remote page lists, and sets progress.latestPage. loadState seeds
 * a DownloadProgress from database counts or from the item size, depending on the task type.
 */
package com.bravano.vvportal.resource.download;

import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.download.DownloadFileUtils;
import com.bravano.vvportal.download.cache.ProgressCache;
import com.bravano.vvportal.download.queue.SyncManager;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.util.CacheFileUtils;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadInfo;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadItem;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadTask;
import com.bravano.vvportal.viewer.questionbank.control.bean.HlsPlaylist;
import com.bravano.vvportal.viewer.questionbank.control.bean.ResourceItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class DownloadStateUpdater {
    /**
     * latestPage takes the page of the third item when there are three or more items, and
     * otherwise the last item's page. With 5 items the index is 2, with 3 items it is 2, and with
     * 2 items it is 1. A null or empty list leaves latestPage unchanged.
     */
    private static void updateLatestPage(SplitPagePlaylists listener, DownloadProgress progress) {
        ArrayList<DownloadItem> downloadItems = listener.getDownloadItems();
        if (downloadItems != null) {
            int max = downloadItems.size();
            if (max > 0) {
                int index = max > 3 ? 2 : max - 1;
                progress.latestPage = downloadItems.get(index).page;
            }
        }
    }

    /**
     * The local page list is built from the pkey playlist together with the extracted file, and
     * nothing is built while that playlist is not loaded.
     */
    private static void applyLocalResource(SplitPagePlaylists listener, File file, ResourceItem item, int bookId) throws IOException {
        HlsPlaylist playlist = listener.getPkeyPlaylist();
        if (playlist != null){
            ArrayList<DownloadItem> downloadItems = DownloadFileUtils.buildPageSplitList(playlist.totalCount, item.id, item.authPath, true, file, playlist, null);
            listener.setLocalItems(downloadItems);
        }
    }

    /**
     * A type 11 entry counts as downloaded once the auth file exists in the folder of item.id, not
     * info.id.
     */
    private static void handleType11(CourseDbConnection connection, ResourceItem item, DownloadInfo info) {
        if (info.fileType == 11) {
            File file = CacheFileUtils.getBookFile(item.id, item.authPath);
            if (file.exists()) {
                markDownloaded(connection, info);
            }
        }
    }

    /**
     * The entry is marked downloaded only when tryLocalFiles finds every needed file and rebuilds
     * the listener.
     */
    private static void handleType15(CourseDbConnection connection, ResourceItem item, DownloadInfo info, boolean isNewState, int bookId, SplitPagePlaylists listener, DownloadProgress progress) throws IOException, JSONException {
        if (info.fileType == 15 && tryLocalFiles(item, isNewState, bookId, listener, progress)) {
            markDownloaded(connection, info);
        }
    }


    /**
     * The pkey and key files live in item.keyFolderPath. isNewState picks the data file under
     * item.folderName; otherwise the auth file is used. The method returns true only when all
     * three files exist. Playlists already on the listener are reused and not decoded again. The
     * local list is built before the remote one, and latestPage is read last from the listener's
     * items.
     */
    public static boolean tryLocalFiles(ResourceItem item, boolean isNewState, int bookId, SplitPagePlaylists listener, DownloadProgress progress) throws IOException, JSONException {
        File playlistFile = CacheFileUtils.getBookFile(item.id, item.keyFolderPath);
        File pkeyFile = new File(playlistFile.getAbsolutePath(), item.pkeyFileName);
        File keyFile = new File(playlistFile.getAbsolutePath(), item.keyFileName);
        File oldFile;
        if (isNewState) {
            String dataPath = item.folderName + File.separator + item.dataPath;
            oldFile = CacheFileUtils.getBookFile(item.id, dataPath);
        } else {
            oldFile = CacheFileUtils.getBookFile(item.id, item.authPath);
        }

        if (pkeyFile.exists() && keyFile.exists() && oldFile.exists()) {
            if (listener.getPkeyPlaylist() == null) {
                ResourceDownloader.loadDecodedFile(listener, bookId, pkeyFile.getAbsolutePath(), 10);
            }
            if (listener.getKeyPlaylist() == null) {
                ResourceDownloader.loadDecodedFile(listener, bookId, keyFile.getAbsolutePath(), 9);
            }
            applyLocalResource(listener, oldFile, item, bookId);
            applyRemoteResource(listener, item, bookId);
            updateLatestPage(listener, progress);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only paged items of type 0 or 12 are reconciled, and every other task type returns without
     * doing anything.
     */
    public static void updateIfAllowed(DownloadTask task,
                                       ResourceItem item,
                                       CourseDbConnection connection,
                                       boolean isNewState,
                                       int bookId, SplitPagePlaylists listener,
                                       DownloadProgress progress) throws IOException, JSONException {
        if (ItemTypes.isType0Or12(task.type)) {
            ArrayList<DownloadInfo> downloadInfos = ProgressCache.getInstance().getDownloadInfos();
            processResources(item, connection, downloadInfos, isNewState, bookId, listener, progress);
        }
    }

    /**
     * The file is first looked for at folderName/fileName under info.id. Only when it is missing
     * there is the legacy location tried, and that copy must first be extracted and renamed by
     * renameDownloadedFile. Either outcome marks the entry downloaded.
     */
    private static void handleTypeMinusOne(CourseDbConnection connection, ResourceItem item, DownloadInfo info) {
        if (info.fileType != -1) return;
        File bookFolder = CacheFileUtils.getBookFile(info.id, item.folderName + "/" + info.fileName);
        File legacyFile = CacheFileUtils.getLegacyFile(info.id, item.folderName + "/" + info.fileName);
        boolean success = bookFolder.exists();
        if (!success && legacyFile.exists() && ResourceDownloader.renameDownloadedFile(item, info, legacyFile)) {
            success = true;
        }
        if (success) {
            markDownloaded(connection, info);
        }
    }

    private static void processResources(ResourceItem item,
                                         CourseDbConnection dbConnection,
                                         ArrayList<DownloadInfo> downloads,
                                         boolean isNewState,
                                         int bookId, SplitPagePlaylists listener, DownloadProgress progress) throws IOException, JSONException {
        // An empty cache list returns at once, so no filtering or file checks run.
        if (downloads.isEmpty()) return;
        // 过滤
        ArrayList<DownloadInfo> filtered = new ArrayList<>();
        // Only types -1, 11 and 15 are reconciled, and other entries in the cache are left
        // untouched.
        for (DownloadInfo info : downloads) {
            if (info.fileType == -1
                    || info.fileType == 11
                    || info.fileType == 15) {
                filtered.add(info);
            }
        }
        // Each entry is handled on its own, so one entry that is found does not affect the others.
        // An IOException or JSONException from a type 15 entry stops the remaining entries.
        for (DownloadInfo info : filtered) {
            switch (info.fileType) {
                case -1:
                    handleTypeMinusOne(dbConnection, item, info);
                    break;
                case 11:
                    handleType11(dbConnection, item, info);
                    break;
                case 15:
                    handleType15(dbConnection, item, info, isNewState, bookId, listener, progress);
                    break;
            }
        }
    }

    /**
     * The remote page list is built from the key playlist with item.pagePath and no local file. It
     * is skipped while the key playlist is null.
     */
    private static void applyRemoteResource(SplitPagePlaylists listener,
                                            ResourceItem item,
                                            int bookId) throws IOException {
        HlsPlaylist remoteResource = listener.getKeyPlaylist();
        if (remoteResource != null) {
            ArrayList<DownloadItem> downloadItems = DownloadFileUtils.buildPageSplitList(remoteResource.totalCount, item.id, item.pagePath, false, null, null, remoteResource);
            listener.setRemoteItems(downloadItems);
        }
    }


    /**
     * Paged items take their total and finished counts from the database, with loadedSize and
     * latestPage reset to 0. Book type 1 sets only totalSize, and text items take the text counts.
     * Fields not named for a type keep their previous values.
     */
    public static void loadState(DownloadTask task, ResourceItem item, CourseDbConnection connection, DownloadProgress progress) {

        if (ItemTypes.isType0Or12(task.type)) {
            progress.totalCount = CourseDao.getInstance().getTotalCount(connection, task.itemId);
            progress.finishedCount = CourseDao.getInstance().getFinishedCount(connection, task.itemId);
            progress.loadedSize = 0L;
            progress.latestPage = 0L;
        } else if (ItemTypes.isBookType1(task.type)) {
            progress.totalSize = item.size;
        } else if (ItemTypes.isGroupThree(task.type)) {
            progress.totalCount = CourseDao.getInstance().getTextTotalCount(connection, task.itemId);
            progress.finishedCount = CourseDao.getInstance().getTextFinishedCount(connection, task.itemId);
        } else if (ItemTypes.isType11(task.type)) {
        }
    }

    /**
     * The entry is saved to the database before it is removed from the sync queue.
     */
    private static void markDownloaded(CourseDbConnection connection, DownloadInfo info) {
        CourseDao.getInstance().saveDownloadInfo(connection, info);
        SyncManager.getInstance().removeItem(info);
    }
}
