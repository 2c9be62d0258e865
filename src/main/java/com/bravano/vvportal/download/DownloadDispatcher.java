/*
 * Turns user download actions into background work, and turns download state changes into stored
 * statuses plus notifications. The public entry points run on BaseApplication's executor, open the
 * main and course database holders, call into the SyncManager singleton, and close both holders in
 * finally, so each open is paired with a close even when the call throws. Several entry points
 * lock on the SyncManager instance so their queue changes don't interleave with each other. The
 * callback half writes statuses and progress through DownloadDao, then announces each change both
 * as an intent sent through BroadcastHelper and as an EventBus event, so listeners of either kind
 * see it.
 */
package com.bravano.vvportal.download;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.touchv.aGM4nb2.R;

import com.blankj.utilcode.util.FileUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ProgressUtil;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.database.dao.download.DownloadDao;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.download.event.DownloadEvent;
import com.bravano.vvportal.download.event.LessonDownloadEvent;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.loading.event.DownloadProgressEvent;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadInfo;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadTask;
import com.bravano.vvportal.broadcast.BroadcastHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class DownloadDispatcher {

    /**
     * Same as refreshDownloadStatusAsync(false): the task list is reloaded with the auto-download
     * flag off.
     */
    public static void resetDownloadStatusAsync() {
        refreshDownloadStatusAsync(false);
    }

    public static void resumeDownloadAsync(int bookId, int bookType, boolean isAutoDownload) {
        // Re-adds one book to the queue for the signed-in user; with no current user nothing is
        // queued and the holders are only opened and closed. Compared with startDownloadTask, the
        // two flags after the user id are swapped (false, true here) and isAutoDownload is passed
        // through; what they select is decided inside SyncManager.addTask. This path does not take
        // the SyncManager lock.
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConn = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDb = CourseDbHolder.getInstance().openDatabase();
            try {
                if (BaseApplication.instance.getCurrentUser() != null) {
                    SyncManager.getInstance().addTask(dbConn, courseDb,
                            bookId, bookType,
                            BaseApplication.instance.getCurrentUser().id, false, true, isAutoDownload);
                }
            } catch (Exception e) {
                // Errors are logged and swallowed; the caller never learns the book was not
                // queued.
                AppLogger.logError(e);
            } finally {
                // Closing in finally keeps an exception from addTask from leaving either holder
                // open.
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        });
    }

    /** The start, once the member is known: the tasks the last run left queued go on, when nothing runs. */
    public static void resumeStoredDownloadsAsync() {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConn = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDb = CourseDbHolder.getInstance().openDatabase();
            try {
                if (com.bravano.vvportal.download.queue.SyncManager.getInstance().getCurrentParam() == null) {
                    // Runs with both connections open; the surrounding null check means a running
                    // task is never disturbed by this call.
                    SyncManager.getInstance().refreshNextTask(dbConn, courseDb);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        });
    }

    public static void startDownloadRequest(final BannerItem downloadRequest) {
        // Dispatches by item type under the SyncManager lock: a book becomes one queued task
        // through startDownloadTask, a series hands its book list to saveDownloadListSafely unless
        // ItemTypeHelper excludes it or the list is empty. Items of any other type are ignored.
        // Failures are only printed, not sent to AppLogger.
        BaseApplication.instance.executor.execute(() -> {
            try {
                synchronized (SyncManager.getInstance()) {
                    if (ItemTypeHelper.isBookType(downloadRequest.type)) {
                        // The cast relies on isBookType implying the object is a BookItem; a
                        // mismatch throws ClassCastException, which the outer catch prints.
                        final BookItem simpleItem = (BookItem) downloadRequest;
                        final int bookId = simpleItem.id;
                        final int bookType = simpleItem.type;

                        startDownloadTask(bookId, bookType);
                    } else if (ItemTypeHelper.isSeriesType(downloadRequest.type)) {
                        ArrayList<BookItem> downloadList = ((Series) downloadRequest).books;

                        if (!ItemTypeHelper.isExcludedFromDownload(downloadRequest) && !downloadList.isEmpty()) {
                            saveDownloadListSafely(downloadList);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Queues a whole series for the signed-in user; it is reached only from startDownloadRequest,
     * so the SyncManager lock is already held. If addBooks throws, the exception is logged and the
     * same book list is handed to pauseBookDownloads for the current user; it is not rethrown.
     */
    private static void saveDownloadListSafely(ArrayList<BookItem> downloadList) {
        DbConnection dbConn = DatabaseManager.getInstance().openDatabase();
        CourseDbConnection courseDb = CourseDbHolder.getInstance().openDatabase();
        try {
            if (BaseApplication.instance.getCurrentUser() != null) {
                SyncManager syncManager = SyncManager.getInstance();
                try {
                    syncManager.addBooks(dbConn, courseDb, downloadList);
                } catch (Exception e) {
                    AppLogger.logError(e);
                    syncManager.pauseBookDownloads(dbConn, courseDb, downloadList, BaseApplication.instance.getCurrentUser().id);
                }
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            CourseDbHolder.getInstance().closeDatabase();
        }
    }

    public static void startDownloadWithNetworkCheck(ShelfItem updateInfo) {
        // The network check and the toast run on the calling thread, so this must be called from a
        // thread with a Looper, normally the main thread; offline, nothing is queued.
        if (ApiRequests.isNetworkAvailable()) {
            startDownloadRequest(updateInfo.content);
        } else {
            Toast.makeText(BaseApplication.instance, R.string.sts_14022, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A lesson tapped in its course's download list, behind the shelf's network check: a course whose files were
     * never asked for asks for them first (as its first download does), then the lesson's files go first in the
     * course's download (SyncManager.postLessonUpdate).
     */
    public static void startLessonDownload(BookItem course, int lessonId) {
        // Checked before going to the executor so the toast is shown on the caller's thread.
        if (!ApiRequests.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.instance, R.string.sts_14022, Toast.LENGTH_SHORT).show();
            return;
        }
        BaseApplication.instance.executor.execute(() -> {
            try {
                CourseDbConnection courseDb = CourseDbHolder.getInstance().openDatabase();
                long size;
                try {
                    // The course holder is closed again right after this read, before any network
                    // request is made.
                    size = CourseDao.getInstance().getResourceSize(courseDb, course.id);
                } finally {
                    CourseDbHolder.getInstance().closeDatabase();
                }
                // Example: a course stored with size 0 fetches its total through fetchDownloadInfo
                // with the company id, course id and type, and writes it back; any nonzero stored
                // size skips the request.
                if (size == 0) {
                    // asked for with no database held open while the answer is awaited
                    long total = ProgressUtil.fetchDownloadInfo(BaseApplication.instance.appInfo.companyId, course.id, course.type);
                    // Reopened only for the write, so no connection is held across the fetch.
                    courseDb = CourseDbHolder.getInstance().openDatabase();
                    try {
                        CourseDao.getInstance().updateResourceSize(courseDb, course.id, total);
                    } finally {
                        CourseDbHolder.getInstance().closeDatabase();
                    }
                }
                // Runs whether or not the size was fetched; an exception while fetching or storing
                // the size skips this call and is only logged.
                SyncManager.getInstance().postLessonUpdate(course.id, course.type, 3, false, lessonId);
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        });
    }

    private static void startDownloadTask(int bookId, int bookType) {
        // Queues a single book for the signed-in user; callers hold the SyncManager lock.
        // Exceptions are not caught here and reach startDownloadRequest's catch after both holders
        // are closed.
        CourseDbConnection courseDb = CourseDbHolder.getInstance().openDatabase();
        DbConnection dbConn = DatabaseManager.getInstance().openDatabase();
        try {
            if (BaseApplication.instance.getCurrentUser() != null) {
                SyncManager.getInstance().addTask(dbConn, courseDb,
                        bookId, bookType,
                        BaseApplication.instance.getCurrentUser().id, true, false, false);
            }
        } finally {
            CourseDbHolder.getInstance().closeDatabase();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public static void saveDownloadSelection(ShelfItem updateInfo) {
        // Applies a shelf selection under the SyncManager lock: a book item goes to cancelRead by
        // its id, anything else is cast to Series and its non-empty book list is paused for the
        // current user. An item that is neither fails the cast; that exception is logged and both
        // holders are still closed.
        BaseApplication.instance.executor.execute(() -> {
            synchronized (SyncManager.getInstance()) {
                DbConnection dbConn = DatabaseManager.getInstance().openDatabase();
                CourseDbConnection courseDb = CourseDbHolder.getInstance().openDatabase();
                try {
                    if (ItemTypeHelper.isBookItem(updateInfo)) {
                        BookItem downloadItem = (BookItem) updateInfo.content;
                        saveDownloadItem(dbConn, courseDb, downloadItem);
                    } else {
                        Series downloadPackage = (Series) updateInfo.content;
                        ArrayList<BookItem> downloadList = downloadPackage.books;
                        // An empty series does nothing at all.
                        if (!downloadList.isEmpty()) saveDownloadListBatch(dbConn, courseDb, downloadList);
                    }
                } catch (Exception e) {
                    AppLogger.logError(e);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                    CourseDbHolder.getInstance().closeDatabase();
                }
            }
        });
    }

    /**
     * Only calls SyncManager.cancelRead with the book's id; nothing is written here directly.
     */
    private static void saveDownloadItem(DbConnection dbConn, CourseDbConnection courseDb, BookItem downloadItem) {
        SyncManager.getInstance().cancelRead(dbConn, courseDb, downloadItem.id);
    }

    /**
     * Pauses every book in the list for the current user; with no signed-in user it does nothing.
     */
    private static void saveDownloadListBatch(DbConnection dbConn, CourseDbConnection courseDb, ArrayList<BookItem> downloadList) {
        if (BaseApplication.instance.getCurrentUser() != null) {
            SyncManager.getInstance().pauseBookDownloads(dbConn, courseDb, downloadList, BaseApplication.instance.getCurrentUser().id);
        }
    }

    public static void saveDownloadItemAsync(BookItem downloadItem) {
        // Single-book form of saveDownloadSelection: same lock, same cancelRead call, same open
        // and close pairing.
        BaseApplication.instance.executor.execute(() -> {
            synchronized (SyncManager.getInstance()) {
                DbConnection dbConn = DatabaseManager.getInstance().openDatabase();
                CourseDbConnection courseDb = CourseDbHolder.getInstance().openDatabase();
                try {
                    saveDownloadItem(dbConn, courseDb, downloadItem);
                } catch (Exception e) {
                    AppLogger.logError(e);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                    CourseDbHolder.getInstance().closeDatabase();
                }
            }
        });
    }

    public static void deleteDownloadAsync(int bookId) {
        // Unlike the start paths, this takes no SyncManager lock and needs no signed-in user.
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConn = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDb = CourseDbHolder.getInstance().openDatabase();
            try {
                SyncManager.getInstance().clearForCurrentBook(dbConn, courseDb, bookId);
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        });
    }

    public static void cancelDownload(int bookId) {
        // Runs pauseTask on the executor without opening any database and without the SyncManager
        // lock; failures are only printed.
        BaseApplication.instance.executor.execute(() -> {
            try {
                SyncManager.getInstance().pauseTask(bookId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void postDownloadPercent(int id, int percent) {
        // Only the upper bound is clamped: 130 is posted as 100, while a negative value passes
        // through unchanged. The event carries type 1.
        if (percent > 100) percent = 100;
        DownloadProgressEvent event = new DownloadProgressEvent(1, id, percent);
        EventBus.getDefault().post(event);
    }

    public static void postDownloadProgress(int id, int percent) {
        // Same clamp as postDownloadPercent, but the event carries type 0.
        if (percent > 100) percent = 100;
        DownloadProgressEvent event = new DownloadProgressEvent(0, id, percent);
        EventBus.getDefault().post(event);
    }

    public static void updateDownloadStatus(CourseDbConnection courseDb, DownloadTask fileInfo) {
        // The task's isBatch flag picks the batch or single update; failures are printed and
        // swallowed, so callers can't tell whether the row changed.
        try {
            if (fileInfo.isBatch) {
                DownloadDao.getInstance().updateBatchDownload(courseDb, fileInfo.id);
            } else {
                DownloadDao.getInstance().updateSingleDownload(courseDb, fileInfo.id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateSpecialStatus(CourseDbConnection courseDb, DownloadTask fileInfo) {
        try {
            // Tasks whose type ItemTypeHelper does not report as special are a no-op.
            if (ItemTypeHelper.isSpecialType(fileInfo.type)) {
                DownloadDao.getInstance().updateSpecialDownload(courseDb, fileInfo.id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void refreshDownloadStatusAsync(boolean isAutoDownload) {
        // Only the course database is opened for the reload; the main database holder is left
        // alone.
        BaseApplication.instance.executor.execute(() -> {
            CourseDbConnection courseDb = CourseDbHolder.getInstance().openDatabase();
            try {
                SyncManager.getInstance().loadTasks(courseDb, isAutoDownload);
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                CourseDbHolder.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Synchronous form for callers that already hold an open course connection; the caller owns
     * opening and closing it, and exceptions propagate.
     */
    public static void refreshDownloadStatus(CourseDbConnection courseDb, boolean isAutoDownload) {
        SyncManager.getInstance().loadTasks(courseDb, isAutoDownload);
    }

    // stops every book that is still downloading or waiting, after a short delay
    public static void stopActiveDownloadsAsync(ArrayList<BookItem> bookList, int lessonId) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                // The 500 ms pause runs on the executor thread; if interrupted, the wait is cut
                // short and logged, and the stops still run.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                AppLogger.logError(e);
            }
            CourseDbConnection courseDb = CourseDbHolder.getInstance().openDatabase();
            try {
                for (BookItem book : bookList) {
                    // Statuses are read from the BookItem objects as passed in, not re-read from
                    // the database.
                    int status = book.downloadStatus;
                    // Only 1 and 4 pass, the values startDownload and waitDownload store; the same
                    // lessonId is used for every book.
                    if (status != 1 && status != 4) {
                        continue;
                    }
                    // stopDownload itself skips any book the database already reports complete.
                    stopDownload(courseDb, book.id, lessonId);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                CourseDbHolder.getInstance().closeDatabase();
            }
        });
    }

    public static void updateLessonProgress(CourseDbConnection courseDb, int courseId, int mediaId, int progress) {
        // The progress is stored before the broadcast, so a receiver that reads the database sees
        // the new value. The lesson number extra is filled from mediaId.
        DownloadDao.getInstance().updateLessonProgress(courseDb, courseId, mediaId, progress);

        Intent intent = new Intent("lesson_download_update_progress");
        intent.putExtra("KEY_PARAM_COURSE_ID", courseId);
        intent.putExtra("KEY_PARAM_LESSON_NO", mediaId);
        intent.putExtra("KEY_PARAM_LESSON_PROGRESS", progress);
        BroadcastHelper.sendBroadcast(intent);
    }

    public static void updateVideoProgress(DownloadInfo mediaData, float progress) {
        // Sends the same action as updateLessonProgress but with different extra keys and a float
        // progress, and stores nothing; receivers of that action can only tell the two apart by
        // which keys are present.
        Intent intent = new Intent("lesson_download_update_progress");
        intent.putExtra("KEY_BOOK_ID", mediaData.bookId);
        intent.putExtra("KEY_MEDIA_ID", mediaData.mediaId);
        intent.putExtra("KEY_SINGLE_VIDEO_PROGRESS", progress);
        BroadcastHelper.sendBroadcast(intent);
    }

    public static void updateDownloadProgress(CourseDbConnection courseDb, int status, int bookId, int mediaId, int progress) {
        // 3 is the status onDownloadCompleted stores, so progress reports for a book already in
        // that state are dropped. Otherwise the progress is stored, broadcast as
        // download_update_progress and posted as DownloadEvent type 3.
        if (status != 3) {
            DownloadDao.getInstance().updateDownloadProgress(courseDb, bookId, mediaId, progress);

            broadcastDownloadAction("download_update_progress", bookId, progress);

            DownloadEvent event = new DownloadEvent(3, bookId, progress);
            EventBus.getDefault().post(event);
        }
    }

    // ============状态回调=============
    public static void postDownloadError(int id) {
        // Stores nothing: it only broadcasts download_error with progress 0 and posts
        // DownloadEvent type 2, the same event type stopDownload posts.
        broadcastDownloadAction("download_error", id, 0);
        DownloadEvent event = new DownloadEvent(2, id, 0);
        EventBus.getDefault().post(event);
    }

    public static void onLessonDownloadError(CourseDbConnection courseDb, int courseId, int lessonId) {
        // The four onLesson* methods share one pattern: write the lesson status, then broadcast
        // with KEY_PARAM_COURSE_ID and KEY_PARAM_LESSON_NO. Their codes match the switch in
        // updateLessonStatus: 1 start, 2 stop, 4 wait, 5 error.
        DownloadDao.getInstance().updateLessonStatus(courseDb, 5, courseId, lessonId);

        Intent intent = new Intent("lesson_download_error");
        intent.putExtra("KEY_PARAM_COURSE_ID", courseId);
        intent.putExtra("KEY_PARAM_LESSON_NO", lessonId);
        BroadcastHelper.sendBroadcast(intent);
    }

    public static void onLessonDownloadStop(CourseDbConnection courseDb, int courseId, int lessonId) {
        DownloadDao.getInstance().updateLessonStatus(courseDb, 2, courseId, lessonId);

        Intent intent = new Intent("lesson_download_stop");
        intent.putExtra("KEY_PARAM_COURSE_ID", courseId);
        intent.putExtra("KEY_PARAM_LESSON_NO", lessonId);
        BroadcastHelper.sendBroadcast(intent);
    }

    public static void onLessonDownloadStart(CourseDbConnection courseDb, int courseId, int lessonId) {
        DownloadDao.getInstance().updateLessonStatus(courseDb, 1, courseId, lessonId);

        Intent intent = new Intent("lesson_download_start");
        intent.putExtra("KEY_PARAM_COURSE_ID", courseId);
        intent.putExtra("KEY_PARAM_LESSON_NO", lessonId);
        BroadcastHelper.sendBroadcast(intent);
    }

    public static void onLessonDownloadWait(CourseDbConnection courseDb, int courseId, int lessonId) {
        DownloadDao.getInstance().updateLessonStatus(courseDb, 4, courseId, lessonId);

        Intent intent = new Intent("lesson_download_wait");
        intent.putExtra("KEY_PARAM_COURSE_ID", courseId);
        intent.putExtra("KEY_PARAM_LESSON_NO", lessonId);

        BroadcastHelper.sendBroadcast(intent);
    }

    public static void onDownloadCompleted(CourseDbConnection courseDb, int courseId, int lessonId) {
        // Completion takes two writes, status 3 and then progress 100, for the given course and
        // lesson; the broadcast and event carry only the course id, with progress 0.
        DownloadDao.getInstance().updateDownloadStatus(courseDb, courseId, lessonId, 3);
        DownloadDao.getInstance().updateDownloadProgress(courseDb, courseId, lessonId, 100);

        broadcastDownloadAction("download_ok", courseId, 0);

        DownloadEvent event = new DownloadEvent(4, courseId, 0);
        EventBus.getDefault().post(event);
    }

    private static void broadcastDownloadAction(String action, int bookId, int progress) {
        // Shared by the book-level callbacks: each book broadcast carries KEY_DOWNLOAD_ID and
        // KEY_DOWNLOAD_PROGRESS, with 0 as the progress when there is none.
        Intent intent = new Intent(action);
        intent.putExtra("KEY_DOWNLOAD_ID", bookId);
        intent.putExtra("KEY_DOWNLOAD_PROGRESS", progress);
        BroadcastHelper.sendBroadcast(intent);
    }

    private static void updateSingleStatus(CourseDbConnection courseDb, DownloadTask fileInfo, boolean isUpdateStatus, boolean isCompleteStatus) {
        // Completion wins over the update flag: a complete book gets status 3 and progress 100 in
        // the task object and in storage through onDownloadCompleted; otherwise it is stopped only
        // if isUpdateStatus is set. With both flags false nothing happens.
        if (isCompleteStatus) {
            fileInfo.status = 3;
            fileInfo.progress = 100;
            onDownloadCompleted(courseDb, fileInfo.id, fileInfo.subId);

        } else if (isUpdateStatus) {
            stopDownload(courseDb, fileInfo.id, fileInfo.subId);
        }
    }

    public static void updateLessonStatus(CourseDbConnection courseDb, int lessonDownloadStatus, int courseId, int lessonId) {
        // Writes through updateMediaStatus, then picks the broadcast by code. Code 3 posts a
        // LessonDownloadEvent instead and returns; an unknown code leaves the action empty, so no
        // broadcast is sent. These broadcasts use KEY_BOOK_ID and KEY_MEDIA_ID, not the
        // KEY_PARAM_* keys of the onLesson* methods.
        DownloadDao.getInstance().updateMediaStatus(courseDb, lessonDownloadStatus, courseId, lessonId);

        String resIntent;
        switch (lessonDownloadStatus) {
            case 1:
                resIntent = "lesson_download_start";
                break;
            case 2:
                resIntent = "lesson_download_stop";
                break;
            case 3:
                // Here the lesson id is the second argument with -1 third and true;
                // markDownloadCompleted posts the mirror form with -1 second and false.
                LessonDownloadEvent event = new LessonDownloadEvent(courseId, lessonId, -1, true);
                EventBus.getDefault().post(event);
                return;
            case 4:
                resIntent = "lesson_download_wait";
                break;
            case 5:
                resIntent = "lesson_download_error";
                break;
            default:
                resIntent = "";
                break;
        }

        if (!TextUtils.isEmpty(resIntent)) {
            Intent intent = new Intent(resIntent);
            intent.putExtra("KEY_BOOK_ID", courseId);
            intent.putExtra("KEY_MEDIA_ID", lessonId);
            BroadcastHelper.sendBroadcast(intent);
        }
    }

    public static void clearDownloadState(CourseDbConnection courseDb, int bookId, int mediaId) {
        DownloadDao.getInstance().clearDownload(courseDb, bookId);
    }

    public static void waitDownload(CourseDbConnection courseDb, int downloadStatus, int courseId, int lessonId) {
        // Nothing changes unless SyncManager reports the course as downloading and the passed
        // status is not 3, the value onDownloadCompleted stores. Then the row becomes 4 and
        // download_wait is broadcast; no EventBus event is posted.
        if (SyncManager.getInstance().isDownloading(courseId)) {
            if (downloadStatus != 3) {
                DownloadDao.getInstance().updateDownloadStatus(courseDb, courseId, lessonId, 4);

                broadcastDownloadAction("download_wait", courseId, 0);
            }
        }
    }

    public static void startDownload(CourseDbConnection courseDb, int downloadStatus, int courseId, int lessonId) {
        // Same guard as waitDownload; it stores 1, broadcasts download_start and also posts
        // DownloadEvent type 1.
        if (SyncManager.getInstance().isDownloading(courseId)) {
            if (downloadStatus != 3) {
                DownloadDao.getInstance().updateDownloadStatus(courseDb, courseId, lessonId, 1);

                broadcastDownloadAction("download_start", courseId, 0);

                DownloadEvent event = new DownloadEvent(1, courseId, 0);
                EventBus.getDefault().post(event);
            }
        }
    }

    public static void resumeOrStopDownload(CourseDbConnection courseDb, DownloadTask fileInfo, boolean isUpdateStatus) {
        // Completion is read from the database by book id, not taken from fileInfo, and then
        // decides the branch in updateSingleStatus.
        boolean isBookCompleted = DownloadDao.getInstance().isComplete(courseDb, fileInfo.id);

        updateSingleStatus(courseDb, fileInfo, isUpdateStatus, isBookCompleted);
    }

    public static void stopDownload(CourseDbConnection courseDb, int courseId, int lessonId) {
        // A book the database reports complete is left untouched, so a late stop can't overwrite
        // its finished status. Otherwise status 2 is stored, markLessonsStopped updates the
        // lessons, and download_stop plus DownloadEvent type 2 go out.
        boolean isBookCompleted = DownloadDao.getInstance().isComplete(courseDb, courseId);
        if (!isBookCompleted) {
            DownloadDao.getInstance().updateDownloadStatus(courseDb, courseId, lessonId, 2);
            DownloadDao.getInstance().markLessonsStopped(courseDb, courseId, lessonId);

            broadcastDownloadAction("download_stop", courseId, 0);

            DownloadEvent event = new DownloadEvent(2, courseId, 0);
            EventBus.getDefault().post(event);
        }
    }

    public static void markDownloadPending(CourseDbConnection courseDb, DownloadTask fileInfo) {
        // Only a task still at 0 changes: progress becomes 3 in the task object and in the
        // database, so repeated calls leave it as is. If the write fails it is printed, but the
        // in-memory value has already been set.
        if (fileInfo.progress == 0) {
            try {
                fileInfo.progress = 3;
                DownloadDao.getInstance().updateDownloadProgress(courseDb, fileInfo.id, fileInfo.subId, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void markDownloadCompleted(CourseDbConnection courseDb, int courseId, int bookId) {
        // The second parameter serves as the lesson id in both writes and becomes the event's
        // third argument, with -1 second and false.
        DownloadDao.getInstance().updateLessonStatus(courseDb, 3, courseId, bookId);
        DownloadDao.getInstance().updateLessonProgress(courseDb, courseId, bookId, 100);

        LessonDownloadEvent event = new LessonDownloadEvent(courseId, -1, bookId, false);
        EventBus.getDefault().post(event);
    }

    public static void markDownloadWaiting(CourseDbConnection courseDb, int bookId) {
        // Sets status 4 on the book's lessons through updateAllLessonStatus, passing 1 as its last
        // argument.
        DownloadDao.getInstance().updateAllLessonStatus(courseDb, 4, bookId, 1);
    }

    /** The shelf's download menu: a queued book is paused, any other entry is downloaded. */
    public static void toggleDownload(ShelfItem shelfItem) {
        // cancelDownload goes straight to the executor, while the start branch first checks the
        // network on this thread.
        if (SyncManager.getInstance().isDownloading(shelfItem.content.id)) {
            cancelDownload(shelfItem.content.id);
        } else {
            startDownloadWithNetworkCheck(shelfItem);
        }
    }

    /** Any other shelf menu entry downloads the book or series. */
    public static void handleItem(ShelfItem shelfItem) {
        // Unlike toggleDownload, this never pauses, even a book that is already queued.
        startDownloadWithNetworkCheck(shelfItem);
    }

    /**
     * Clears the cache (Settings: clear cache): the files in the app's cache directory go, the queue
     * is paused and every stored download state is dropped, so books show as not downloaded.
     */
    public static void clearAll() {
        BaseApplication.instance.executor.execute(() -> {
            // Steps run in order: loadTasks with false, then every stored download row is cleared,
            // then the cache directory's contents are deleted. An exception at any step skips the
            // later ones and is logged.
            CourseDbConnection courseDb = CourseDbHolder.getInstance().openDatabase();
            try {
                SyncManager.getInstance().loadTasks(courseDb, false);
                DownloadDao.getInstance().clearAll(courseDb);
                FileUtils.deleteAllInDir(BaseApplication.instance.getCacheDir());
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                CourseDbHolder.getInstance().closeDatabase();
            }
        });
    }
}
