package com.bravano.vvportal.download.queue;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.resource.download.DownloadProgress;
import com.bravano.vvportal.resource.download.ResourceDownloader;
import com.bravano.vvportal.resource.download.SplitPagePlaylists;
import com.bravano.vvportal.util.CacheFileUtils;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadInfo;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadItem;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadTask;
import com.bravano.vvportal.viewer.questionbank.control.bean.ResourceItem;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches one file of the running task on the download executor: the auth key (file type 11), the
 * pages of a split file (type 12 with its page items) or the whole file; then hands the file to
 * ResourceDownloader, marks it downloaded and asks the worker for the next one. A failure goes to
 * the worker's handleFailure; a cancelled session stops at the next read and reports nothing.
 */
public class DownloadSession implements Runnable {

    /** How the session is steered from outside. */
    public static class Control {
        /**
         * volatile: cancel is set from other threads and read on the executor thread.
         */
        public volatile boolean cancelled;
        /** 0: chunks are counted as they are opened. */
        public int mode;
        /** Report every finished chunk, not only the first ones and those of the open book. */
        public boolean alwaysNotify;
    }

    /** The chunk being written: its size, what it still needs, what was written since it opened. */
    public static class ChunkState {
        /**
         * Counts chunks across connections; reset() leaves it untouched.
         */
        public int count;
        public long size;
        public long remaining;
        public long written;

        public void reset() {
            size = 0;
            remaining = 0;
            written = 0;
        }
    }

    /**
     * volatile: polled from other threads. Every path through run ends with it true.
     */
    public volatile boolean finished;
    public final DownloadTask task;
    public final ResourceItem record;
    public final DownloadInfo info;
    public final DownloadProgress progress;
    public final SplitPagePlaylists listener;
    public final int state;
    public final Control control = new Control();
    public final ChunkState chunkState = new ChunkState();
    public DownloadItem currentItem;
    public File currentTempFile;

    public DownloadSession(DownloadTask task, ResourceItem record, DownloadInfo info, DownloadProgress progress,
                           SplitPagePlaylists listener, int state) {
        this.task = task;
        this.record = record;
        this.info = info;
        this.progress = progress;
        this.listener = listener;
        this.state = state;
    }

    public void start() {
        BaseApplication.instance.downloadExecutor.execute(this);
    }

    public void cancel() {
        control.cancelled = true;
    }

    public void abort() {
        // Same as cancel: the transfer stops at its next cancellation check.
        cancel();
    }

    public boolean isFinished() {
        return finished;
    }

    /** Before each connection: the chunk counters start over. */
    public void prepare() {
        chunkState.reset();
    }

    /** Stores the page a chunked download got to. */
    public boolean updateChunkRecord(DbConnection db, CourseDbConnection c, int userId, int bookId, int companyId, int index) {
        return CourseDao.getInstance().updateOffset(c, bookId, index);
    }

    @Override
    public void run() {
        // Cancelled before running: no database is opened and nothing is reported.
        if (control.cancelled) {
            finished = true;
            return;
        }
        // Both connections are closed in finally, on every path.
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        CourseDbConnection c = CourseDbHolder.getInstance().openDatabase();
        try {
            FileDownloader downloader = new FileDownloader(this);
            File saveFile = CacheFileUtils.getBookFile(info.id, info.fileName);
            // The auth key needs no folder; saveFile is still passed to handleResource.
            if (info.type == 11) {
                downloader.fetchAuthKey(c, info);
            } else {
                File parent = saveFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                ArrayList<DownloadItem> pages = listener.getDownloadItems();
                // Type 12 without page items is fetched as one whole file.
                if (info.type == 12 && pages != null && !pages.isEmpty()) {
                    downloader.downloadChunks(db, c, new URL(info.url), info.fileSize, 0, info, pages);
                } else {
                    downloader.downloadFile(c, new URL(info.url), info.fileSize, 0, info, saveFile);
                }
            }
            // A cancel during the transfer skips handling, saving and asking for the next file.
            if (control.cancelled) {
                return;
            }
            // Handling comes before saveDownloadInfo, so a file is stored as downloaded only after
            // it was handled. A throw here goes to handleFailure.
            ResourceDownloader.handleResource(task, record, c, info, saveFile, SyncManager.getInstance().firstLoad,
                    info.bookId, listener, progress);
            CourseDao.getInstance().saveDownloadInfo(c, info);
            SyncManager.getInstance().removeItem(info);
            // Set before loadIfNeeded so that the next step sees this session as finished.
            finished = true;
            SyncManager.getInstance().loadIfNeeded(db, c);
        } catch (Exception e) {
            AppLogger.logError(e);
            finished = true;
            // A failure after a cancel is only logged.
            if (!control.cancelled) {
                SyncManager.getInstance().handleFailure(db, c, task);
            }
        } finally {
            finished = true;
            CourseDbHolder.getInstance().closeDatabase();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
