/*
 * Coordinates course and book downloads through one shared instance that keeps an in-memory task
 * queue, a progress cache and a worker that runs one current task at a time. Requests enter
 * through addTask, addBooks, refreshNextTask and the pause, cancel and stop methods, and
 * checkTaskProgress routes each task by the size and progress stored in the course database. A
 * task with no size yet goes to a first download, and one with a size goes to resume or completion
 * checks. Each starting path ends in resumeDownloadIfNeeded, which starts the worker only when the
 * queue allows it. The post* methods run their work on executors, locking this same instance,
 * opening both databases and either changing the current task directly or starting that lesson
 * with the change as a follow-up action.
 */
package com.bravano.vvportal.download;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.download.builder.LessonCacheManager;
import com.bravano.vvportal.download.cache.ProgressCache;
import com.bravano.vvportal.download.cache.DownloadTaskQueue;
import com.bravano.vvportal.resource.download.DownloadChecker;
import com.bravano.vvportal.loading.LoadingTracker;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ProgressUtil;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadInfo;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadTask;
import com.bravano.vvportal.viewer.questionbank.control.bean.ResourceItem;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Nearly every method is synchronized on the instance, and the executor workers lock the same
 * instance through getInstance(), so queue changes, worker starts and database writes made here
 * happen one at a time.
 */
public class SyncManager {
    /**
     * A separate monitor from the instance one; within this class it is only handed out by getLock
     * and is never locked here.
     */
    private final Object lock = new Object();
    /**
     * Volatile so that a thread reading a non-null instance in getInstance also sees a fully
     * constructed object.
     */
    private static volatile SyncManager instance;
    private final DownloadTaskQueue taskQueue = DownloadTaskQueue.getInstance();
    private final ProgressCache progressCache = ProgressCache.getInstance();

    /**
     * The worker that runs the current download. This class treats getCurrentParam as the task now
     * running (null when idle), clearAll as stopping it and start2 as starting a task.
     */
    private final com.bravano.vvportal.download.queue.SyncManager syncManager = com.bravano.vvportal.download.queue.SyncManager.getInstance();

    private SyncManager() {
    }

    /**
     * 加载下载任务到内存，并重设当前下载
     */
    public synchronized void loadTasks(CourseDbConnection holder, boolean isOpen) {
        try {
            if (isOpen) {
                taskQueue.loadAll(holder);
                DownloadTask cur = syncManager.getCurrentParam();
                if (cur != null) {
                    taskQueue.restoreCurrent(cur);
                    progressCache.restore();
                }
            } else {
                taskQueue.pauseWaiting();
                progressCache.updateBookProgress();
            }
            taskQueue.resetCurrent();
            // Opening passes 2, which clears a media task's download state; closing passes 1,
            // which writes it back as waiting so it can be resumed later.
            resetCurrentTask(holder, isOpen ? 2 : 1);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * 未下载完成的任务：先把进度显示为10%，写入等待状态后尝试开始下载
     */
    private synchronized void prepareDownload(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, DownloadTask item) {
        if (ItemTypes.isBook(item.type)) {
            DownloadDispatcher.postDownloadProgress(item.id, 10);
        } else if (ItemTypes.isCourse(item.type)) {
            DownloadDispatcher.postDownloadPercent(item.id, 10);
        }
        try {
            // The task is marked pending and waiting before its type-specific status is written.
            // Media tasks use the special status and books the normal download status.
            DownloadDispatcher.markDownloadPending(courseDbSwitcher, item);
            DownloadDispatcher.waitDownload(courseDbSwitcher, item.status, item.id, item.bookId);
            if (ItemTypes.isMedia(item.type)) {
                DownloadDispatcher.updateSpecialStatus(courseDbSwitcher, item);
            } else if (ItemTypes.isBook(item.type)) {
                DownloadDispatcher.updateDownloadStatus(courseDbSwitcher, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        resumeDownloadIfNeeded(dbSwitcher, courseDbSwitcher, item);
    }

    /**
     * 第一次下载：写入等待状态，进度清零，再请求下载信息
     */
    private synchronized void startNewDownload(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, DownloadTask item) {
        try {
            DownloadDispatcher.markDownloadPending(courseDbSwitcher, item);
            if (ItemTypes.isBook(item.type)) {
                DownloadDispatcher.postDownloadProgress(item.id, 0);
            } else if (ItemTypes.isCourse(item.type)) {
                DownloadDispatcher.postDownloadPercent(item.id, 0);
            }
            DownloadDispatcher.waitDownload(courseDbSwitcher, item.status, item.id, item.bookId);
            ProgressUtil.requestDownloadInfo(item);
        } catch (Exception e) {
            AppLogger.logError(e);
            LoadingTracker.clear(item.id);
            clearAndRefresh(dbSwitcher, courseDbSwitcher, item.id, item.bookId);
        }
    }

    /**
     * 数据库状态为下载完成时，检查资源是否存在，不存在则重新下载，最后发送下载结果
     */
    private synchronized void finishOrPost(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, DownloadTask item) {
        boolean isProgressReady = DownloadChecker.isReady(dbSwitcher, courseDbSwitcher, item.id, item.type);

        if (!isProgressReady) {
            resumeDownloadIfNeeded(dbSwitcher, courseDbSwitcher, item);
        }

        boolean hasDownloaded = CourseDao.getInstance().hasDownloaded(courseDbSwitcher, item.id);
        DownloadChecker.postLoadingEvent(item, hasDownloaded);
    }

    /**
     * 根据数据库资源状态进行处理
     */
    private synchronized void handleExisting(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, DownloadTask item) {
        if (CourseDao.getInstance().isComplete(courseDbSwitcher, item.id)) {
            taskQueue.removeTask(item.id);
            DownloadChecker.postLoadingEvent(item, true);
        } else {
            resumeDownloadIfNeeded(dbSwitcher, courseDbSwitcher, item);
            boolean hasDownloaded = CourseDao.getInstance().hasDownloaded(courseDbSwitcher, item.id);
            DownloadChecker.postLoadingEvent(item, hasDownloaded);
        }
    }


    /**
     * The task is recorded and saved before routing because processTask, startDownload and
     * saveNewTask each act only when taskQueue.contains(item) holds. Only the viewer path in
     * checkTaskProgress skips that check.
     */
    private synchronized void addItemToCache(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, DownloadTask item) {
        taskQueue.addRecord(item);
        taskQueue.saveTask(item, true);
        checkTaskProgress(dbSwitcher, courseDbSwitcher, item);
    }

    /**
     * 检测是否已经在下载队列中了
     */
    private synchronized boolean checkCached(DownloadTask item) {
        return taskQueue.contains(item);
    }

    /**
     * 把任务加入下载队列；如果该任务正在下载，只合并标记
     */
    public synchronized void addTask(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, int taskId, int type, int bookId, boolean isFromViewer, boolean isRead, boolean canDelete) {
        try {
            DownloadTask item = LessonCacheManager.getInstance().createTask(courseDbSwitcher, dbSwitcher, taskId, type, isFromViewer, isRead);
            DownloadTask task = syncManager.getCurrentParam();
            item.canDelete = canDelete;
            if (task != null) {
                //如果当前正在下载
                if (task.id == taskId) {
                    // canDelete is copied to the running task so the latest request's value wins,
                    // while fromViewer and read only ever get switched on by mergeTaskFlags.
                    task.canDelete = canDelete;
                    mergeTaskFlags(item, task);
                    DownloadChecker.finishLoading(task);
                } else {
                    addItemToCache(dbSwitcher, courseDbSwitcher, item);
                }
            } else {
                addItemToCache(dbSwitcher, courseDbSwitcher, item);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
            LoadingTracker.clear(taskId);
            clearAndRefresh(dbSwitcher, courseDbSwitcher, taskId, bookId);
        }
    }

    /**
     * Flags are only raised, never cleared. Example: the running task has fromViewer=false and
     * read=false, and a request has both true. The running task ends with both true, and
     * onReadRequested is called before read is set.
     */
    private synchronized void mergeTaskFlags(DownloadTask newTask, DownloadTask currentTask) {
        if (newTask.fromViewer) {
            currentTask.fromViewer = true;
        }
        if (newTask.read) {
            taskQueue.onReadRequested(currentTask);
            currentTask.read = true;
        }
    }

    /**
     * Every book is built with fromViewer true and read false. Books with status 3 are not marked
     * pending or saved, but their ids are still collected. There is no try here, so a failure from
     * createTask reaches the caller and the books after it are not processed.
     */
    public synchronized void addBooks(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, ArrayList<BookItem> bookList) {
        LinkedList<Integer> bookIds = new LinkedList<>();
        for (BookItem bookItem : bookList) {
            DownloadTask item;
            item = LessonCacheManager.getInstance().createTask(courseDbSwitcher, dbSwitcher, bookItem.id, bookItem.type, true, false);
            if (bookItem.status != 3) {
                DownloadDispatcher.markDownloadPending(courseDbSwitcher, item);
                DownloadDispatcher.waitDownload(courseDbSwitcher, item.status, item.id, item.bookId);
                taskQueue.saveTask(item, true);
            }
            // push adds at the front, but the list is only used with contains, so the order does
            // not matter.
            bookIds.push(bookItem.id);
        }
        DownloadTask cur = syncManager.getCurrentParam();
        // Example: for books [7, 9], a worker on 9 keeps running and nothing else starts. A worker
        // on 4, or no worker, leads to the next waiting task being routed.
        if (cur == null || !bookIds.contains(cur.id)) {
            //当前没有在下载这些书，取内存中下一个等待的任务
            DownloadTask next = taskQueue.nextWaiting();
            if (next != null) {
                checkTaskProgress(dbSwitcher, courseDbSwitcher, next);
            }
        }
    }

    /**
     * 刷新内存数据，重新生成下一个等待任务的下载信息
     */
    public synchronized void refreshNextTask(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher) {
        taskQueue.refresh(courseDbSwitcher);
        DownloadTask item = taskQueue.nextWaiting();
        if (item != null) {

            DownloadTask downloadTask;

            try {
                downloadTask = LessonCacheManager.getInstance().createTask(courseDbSwitcher, dbSwitcher, item.id, item.type, item.fromViewer, item.read);
                item.status = downloadTask.status;
                item.url = downloadTask.url;
                checkTaskProgress(dbSwitcher, courseDbSwitcher, item);
            } catch (Exception e) {
                AppLogger.logError(e);
                // The failed task is stopped and removed from the queue. clearAndRefresh can then
                // call back into this method, and the next call no longer finds that task.
                clearAndRefresh(dbSwitcher, courseDbSwitcher, item.id, item.bookId);
            }
        }
    }

    /**
     * Not synchronized itself, but every caller in this class already holds the instance monitor.
     * The action runs only after start2 returns, so it sees the new task as current. If any
     * earlier step throws, the action is skipped and the error is only printed.
     */
    private void startTaskWithAction(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, int taskId, int type, boolean isRead, Action action) {
        resetCurrentTask(courseDbSwitcher, 2);
        try {
            // isRead is passed as the fifth argument of createTask, and the sixth argument is
            // always false.
            DownloadTask task = LessonCacheManager.getInstance().createTask(courseDbSwitcher, dbSwitcher, taskId, type, isRead, false);
            taskQueue.saveTask(task, true);
            progressCache.clearProgress();
            syncManager.start2(dbSwitcher, courseDbSwitcher, task);
            if (action != null) action.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把当前下载项重新写回等待状态
     */
    private void restoreCurrentDownload(CourseDbConnection courseDbSwitcher, int targetTaskId) {
        DownloadTask curTask = syncManager.getCurrentParam();
        if (curTask != null) {
            //当前下载的不是要请求的
            if (curTask.id != targetTaskId) {
                resetCurrentTask(courseDbSwitcher, 1);
            }
            try {
                DownloadDispatcher.markDownloadPending(courseDbSwitcher, curTask);
                DownloadDispatcher.waitDownload(courseDbSwitcher, curTask.status, curTask.id, curTask.bookId);
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }
    }

    /**
     * 终止课程下载
     */
    private synchronized void stopDownloadAndRefresh(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, int taskId, int bookId, boolean isSave) {
        try {
            DownloadDispatcher.stopDownload(courseDbSwitcher, taskId, bookId);
            //修改内存
            DownloadTask task = taskQueue.removeTask(taskId);
            if (isSave) {
                taskQueue.savePaused(taskId);
            }
            if (task != null) {
                DownloadTask curTask = syncManager.getCurrentParam();
                if (curTask == null || curTask.id == taskId) {
                    refreshDownloadState(dbSwitcher, courseDbSwitcher, isSave);
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * 停止当前下载；多媒体任务按type=2清除状态，否则写回等待状态
     */
    private synchronized void resetCurrentTask(CourseDbConnection courseDbSwitcher, int type) {
        DownloadTask curTask = syncManager.getCurrentParam();
        if (curTask != null && ItemTypes.isMedia(curTask.type)) {
            try {
                if (type == 2) {
                    DownloadDispatcher.clearDownloadState(courseDbSwitcher, curTask.id, curTask.type);
                } else {
                    DownloadDispatcher.markDownloadWaiting(courseDbSwitcher, curTask.id);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }
        syncManager.clearAll();
    }

    /**
     * 重设当前的下载资源
     */
    private synchronized void refreshCurrentDownload(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher) {
        refreshDownloadState(dbSwitcher, courseDbSwitcher, false);
    }

    /**
     * 停止当前下载，并开始其它可以下载的任务
     */
    private synchronized void refreshDownloadState(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, boolean isSave) {
        resetCurrentTask(courseDbSwitcher, 1);
        // After a saved pause, with isVipOnMobile true, the worker is left idle and no next task
        // is started.
        if (isSave && ApiRequests.isVipOnMobile()) return;
        refreshNextTask(dbSwitcher, courseDbSwitcher);
    }

    /**
     * 任务可以开始时，停止其它下载并开始该任务
     */
    private synchronized void resumeDownloadIfNeeded(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, DownloadTask targetTask) {
        if (canStart(targetTask)) {
            restoreCurrentDownload(courseDbSwitcher, targetTask.id);
            try {
                startDownloadFlow(dbSwitcher, courseDbSwitcher, targetTask);
                DownloadChecker.postLoadingEvent(targetTask, CourseDao.getInstance().hasDownloaded(courseDbSwitcher, targetTask.id));
            } catch (Exception e) {
                AppLogger.logError(e);
                clearAndRefresh(dbSwitcher, courseDbSwitcher, targetTask.id, targetTask.bookId);
            }
        }
    }

    /**
     * 准备开始下载
     */
    private void startDownloadFlow(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, DownloadTask item) {
        resetCurrentTask(courseDbSwitcher, 2);
        progressCache.clearProgress();
        syncManager.start2(dbSwitcher, courseDbSwitcher, item);
    }

    /**
     * 清除资源下载
     */
    public synchronized void clearAndRefresh(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, int taskId, int bookId) {
        progressCache.removeCurrent();
        stopDownloadAndRefresh(dbSwitcher, courseDbSwitcher, taskId, bookId, false);
    }

    /**
     * The application's current book supplies the bookId. With no current book open, nothing is
     * stopped.
     */
    public synchronized void clearForCurrentBook(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, int taskId) {
        if (BaseApplication.instance.getCurrentBook() != null) {
            clearAndRefresh(dbSwitcher, courseDbSwitcher, taskId, BaseApplication.instance.getCurrentBook().id);
        }
    }

    /**
     * 批量暂停下载
     */
    public synchronized void pauseBookDownloads(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, ArrayList<BookItem> bookItemList, int status) {
        LinkedList<Integer> bookIds = new LinkedList<>();
        for (BookItem bookItem : bookItemList) {
            taskQueue.removeTask(bookItem.id);
            bookIds.push(bookItem.id);
        }
        DownloadTask task = syncManager.getCurrentParam();
        if (task == null || bookIds.contains(task.id)) {
            refreshCurrentDownload(dbSwitcher, courseDbSwitcher);
        }
        DownloadDispatcher.stopActiveDownloadsAsync(bookItemList, status);
    }

    /**
     * 暂停正在下载或者等待下载中的item
     */
    public synchronized void pauseTask(int taskId) {
        CourseDbConnection courseDbSwitcher = CourseDbHolder.getInstance().openDatabase();
        try {
            taskQueue.loadUnfinished(courseDbSwitcher);
            taskQueue.pauseWaiting();
            progressCache.updateBookProgress();
            //查找该资源
            DownloadTask task = taskQueue.removeTask(taskId);
            taskQueue.resetCurrent();
            if (task != null) {
                // Saved with false as the second argument, where the queueing paths pass true.
                taskQueue.saveTask(task, false);
            }

            DownloadTask cur = syncManager.getCurrentParam();
            // The worker is stopped when it runs the paused task.
            if (cur != null && cur.id == taskId) {
                resetCurrentTask(courseDbSwitcher, 1);
            }
            // The pause holds only the paused book: the queue goes on, and an idle worker starts
            // the next waiting task.
            taskQueue.resumeWaiting();
            // The worker is read again because the step above may have cleared it. A worker busy
            // with a different task is left alone, and nothing new starts.
            if (syncManager.getCurrentParam() == null) {
                try {
                    // The general database is opened only for this refresh and closed in its own
                    // finally, even when refreshNextTask throws.
                    refreshNextTask(DatabaseManager.getInstance().openDatabase(), courseDbSwitcher);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {
            CourseDbHolder.getInstance().closeDatabase();
        }
    }

    /**
     * -1 means no task and does nothing. The task is looked up among preview tasks first, then in
     * the queue. Its read flag is cleared in both cases, but only tasks not from the viewer are
     * stopped, and that stop is saved as a pause. An unknown id only updates book progress.
     */
    public synchronized void cancelRead(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, int taskId) {
        if (taskId != -1) {
            progressCache.updateBookProgress();
            DownloadTask item;
            item = taskQueue.findPreviewTask(taskId);
            if (item == null) {
                item = taskQueue.findTask(taskId);
            }
            if (item != null) {
                item.read = false;
                if (!item.fromViewer) stopDownloadAndRefresh(dbSwitcher, courseDbSwitcher, taskId, item.bookId, true);
            }
        }
    }

    /**
     * 拿到文件大小后更新数据库，再尝试开始下载
     */
    public synchronized void saveNewTask(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, DownloadTask item, long totalSize) {
        if (checkCached(item)) {
            try {
                boolean isMedia = ItemTypes.isMedia(item.type);
                if (ItemTypes.isResource(item.type)) {
                    ResourceItem ri = CourseDao.getInstance().getResourceItem(courseDbSwitcher, item.id);
                    CourseDao.getInstance().updateResourceItem(courseDbSwitcher, item, ri);
                    CourseDao.getInstance().updateResourceSize(courseDbSwitcher, item.id, totalSize);
                    // Once a size above 0 is stored with progress 0, a later checkTaskProgress
                    // sends this task to processTask instead of a new first download.
                    CourseDao.getInstance().updateResourceProgress(courseDbSwitcher, item.id, 0);
                    if (ItemTypes.isBook(item.type)) {
                        DownloadDispatcher.postDownloadProgress(item.id, 10);
                    } else if (ItemTypes.isCourse(item.type)) {
                        DownloadDispatcher.postDownloadPercent(item.id, 10);
                    }
                } else if (isMedia) {
                    CourseInfo ci = CourseDao.getInstance().getMediaInfo(courseDbSwitcher, item.id, item.type, item.parentId);
                    CourseDao.getInstance().updateMediaInfo(courseDbSwitcher, item.id, ci);
                    CourseDao.getInstance().updateMediaSize(courseDbSwitcher, item.id, totalSize);
                    CourseDao.getInstance().updateMediaProgress(courseDbSwitcher, item.id, 0);
                }
                if (isMedia) {
                    DownloadDispatcher.updateSpecialStatus(courseDbSwitcher, item);
                } else if (ItemTypes.isBook(item.type)) {
                    DownloadDispatcher.updateDownloadStatus(courseDbSwitcher, item);
                }
                resumeDownloadIfNeeded(dbSwitcher, courseDbSwitcher, item);
            } catch (Exception e) {
                AppLogger.logError(e);
                clearAndRefresh(dbSwitcher, courseDbSwitcher, item.id, item.bookId);
            }
        }
    }

    /**
     * 已有文件大小的任务：按下载状态处理
     */
    public synchronized void processTask(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, DownloadTask item) {
        if (checkCached(item)) {
            if (item.status == 3) {
                if (ItemTypes.isBook(item.type)) {
                    handleExisting(dbSwitcher, courseDbSwitcher, item);
                } else {
                    finishOrPost(dbSwitcher, courseDbSwitcher, item);
                }
            } else prepareDownload(dbSwitcher, courseDbSwitcher, item);
        }
    }

    /**
     * 还没有文件大小的任务：开始第一次下载
     */
    public synchronized void startDownload(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, DownloadTask item) {
        if (checkCached(item)) {
            startNewDownload(dbSwitcher, courseDbSwitcher, item);
        }
    }

    /**
     * 根据数据库中的文件大小和进度决定怎样继续下载
     */
    private synchronized void checkTaskProgress(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, DownloadTask item) {
        long totalSize;
        int progress;
        if (ItemTypes.isResource(item.type)) {
            totalSize = CourseDao.getInstance().getResourceSize(courseDbSwitcher, item.id);
            progress = CourseDao.getInstance().getResourceProgress(courseDbSwitcher, item.id);
        } else {
            totalSize = CourseDao.getInstance().getMediaSize(courseDbSwitcher, item.id);
            progress = CourseDao.getInstance().getMediaProgress(courseDbSwitcher, item.id);
        }
        if (totalSize > 0 && progress != 1) {
            if (item.fromViewer) {
                ProgressUtil.requestDownload(item, totalSize);
            } else {
                processTask(dbSwitcher, courseDbSwitcher, item);
            }
        } else {
            startDownload(dbSwitcher, courseDbSwitcher, item);
        }
    }

    /**
     * 根据网络状态，判断是暂停还是继续下载
     */
    public synchronized void pauseOrContinue(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, DownloadTask task) {
        if (!ApiRequests.isNetworkAvailable()) {
            DownloadDispatcher.refreshDownloadStatus(courseDbSwitcher, false);
        } else {
            DownloadDispatcher.resumeOrStopDownload(courseDbSwitcher, task, true);
            taskQueue.removeTask(task.id);
            refreshCurrentDownload(dbSwitcher, courseDbSwitcher);
        }
    }

    /**
     * Only book basic types set an action. pojoType 1 uses the image action with a media id for
     * item types 4, 5 and 6, and the pdf action for others. pojoType 2 uses the media action
     * unless the item type is 8. In every other case an intent with no action or extras is still
     * sent.
     */
    public void sendJumpBroadcast(DownloadInfo item, int pojoType, int basicType) {
        Intent intent = new Intent();
        if (ItemTypes.isBook(basicType)) {
            if (pojoType == 1) {
                if (item.type != 5 && item.type != 4 && item.type != 6) {
                    intent.setAction("com.bravano.vvportal.viewer.download.pdf.jump.over");
                    intent.putExtra("jumpPageNo", item.pageNo);
                } else {
                    intent.setAction("com.bravano.vvportal.viewer.download.img.jump.over");
                    intent.putExtra("jumpPageNo", item.pageNo);
                    intent.putExtra("jumpMediaId", item.mediaId);
                }
            } else if (pojoType == 2 && item.type != 8) {
                intent.setAction("com.bravano.vvportal.viewer.download.media.jump.over");
                intent.putExtra("jumpLinkId", item.linkId);
                intent.putExtra("jumpEventType", item.eventType);
            }
        }
        BroadcastHelper.sendBroadcast(intent);
    }

    /**
     * The queue alone decides whether a task may start, and resumeDownloadIfNeeded acts on nothing
     * else.
     */
    public synchronized boolean canStart(DownloadTask task) {
        return taskQueue.isStartable(task);
    }

    /**
     * Answers from the queue's ids, not from the worker's current task.
     */
    public synchronized boolean isDownloading(int basicTaskId) {
        return taskQueue.containsId(basicTaskId);
    }

    public Object getLock() {
        return lock;
    }

    /**
     * Double-checked locking: the unsynchronized first check avoids taking the class lock once the
     * instance exists.
     */
    public static SyncManager getInstance() {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each post* method only hands a job to an executor and returns at once. Start and stop jobs
     * go to taskExecutor, and the rest go to downloadExecutor.
     */
    public void postSyncList(int lessonId, int bookId, boolean autoDownload, ArrayList<Integer> toUpdate, ArrayList<Integer> toInsert, ArrayList<Integer> toDelete, ArrayList<DownloadInfo> toUpdateVersion) {
        BaseApplication.instance.downloadExecutor.execute(() -> syncList(lessonId, toUpdate, toInsert, toDelete, toUpdateVersion, bookId, autoDownload));
    }

    public void postSyncOffsets(int lessonId, int bookId, boolean autoDownload) {
        BaseApplication.instance.downloadExecutor.execute(() -> syncOffsets(lessonId, bookId, autoDownload));
    }

    public void postStartDownload(int lessonId, int bookId, boolean autoDownload) {
        BaseApplication.instance.taskExecutor.execute(() -> startDownloadSync(lessonId, bookId, autoDownload));
    }

    public void postResumeDownload(int lessonId, boolean hasNetworkChanged, int forceStatus) {
        BaseApplication.instance.downloadExecutor.execute(() -> handleLessonStatus(lessonId, forceStatus, hasNetworkChanged));
    }

    public void postLessonUpdate(int bookId, int lessonId, int status, boolean isFromViewer, int itemId) {
        BaseApplication.instance.downloadExecutor.execute(() -> updateLessonRecord(lessonId, bookId, status, itemId, isFromViewer));
    }

    public void postLessonStop(int lessonId, int status) {
        BaseApplication.instance.taskExecutor.execute(() -> handleLessonStop(lessonId, status));
    }

    public void postStopDownload(int bookId, int status) {
        BaseApplication.instance.taskExecutor.execute(() -> stopLessonDownload(bookId, status));
    }

    public void postResetProgress(int lessonId, int status, boolean isFromViewer, int progress, int totalHead, int totalRemaining) {
        BaseApplication.instance.downloadExecutor.execute(() -> updateLessonDisplay(progress, totalHead, totalRemaining, status, lessonId, isFromViewer));
    }

    /**
     * Holds the instance monitor for the whole job, so it cannot interleave with the synchronized
     * methods. Both connections are opened inside the lock and closed in the finally. When the
     * worker is already on the lesson, the display info is written at once.
     */
    private void updateLessonDisplay(int progress, int totalHead, int totalRemaining, int status, int lessonId, boolean isFromViewer) {
        Action action;
        synchronized (getInstance()) {
            DbConnection dbSwitcher = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDbSwitcher = CourseDbHolder.getInstance().openDatabase();
            try {
                if (syncManager.isRunning()) {
                    DownloadTask task = syncManager.getCurrentParam();
                    if (task != null && task.id == lessonId) {
                        syncManager.updateDisplayInfo(courseDbSwitcher, lessonId, progress, totalHead, totalRemaining);
                    } else {
                        action = () -> updateDisplayInfo(courseDbSwitcher, lessonId, progress, totalHead, totalRemaining);
                        // The progress belongs to a lesson that is not the current download, so
                        // that lesson is started first and the display info is written once it is
                        // current. Here status is passed in the type slot and isFromViewer in
                        // the isRead slot.
                        startTaskWithAction(dbSwitcher, courseDbSwitcher, lessonId, status, isFromViewer, action);
                    }
                } else {
                    // With the worker stopped, the lesson is started first and then the Alt helper
                    // writes the display info. That helper makes the same call as the other
                    // branch.
                    action = () -> updateDisplayInfoAlt(courseDbSwitcher, lessonId, progress, totalHead, totalRemaining);
                    startTaskWithAction(dbSwitcher, courseDbSwitcher, lessonId, status, isFromViewer, action);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Wrapper used as the deferred action target. The action runs inside startTaskWithAction,
     * before the finally closes the connection it captures.
     */
    private void updateDisplayInfo(CourseDbConnection c, int lessonId, int progress, int totalHead, int totalRemaining) {
        syncManager.updateDisplayInfo(c, lessonId, progress, totalHead, totalRemaining);
    }

    private void updateDisplayInfoAlt(CourseDbConnection c, int lessonId, int progress, int totalHead, int totalRemaining) {
        syncManager.updateDisplayInfo(c, lessonId, progress, totalHead, totalRemaining);
    }

    private void syncRecords(CourseDbConnection c, int lessonId, ArrayList<Integer> toUpdate, ArrayList<Integer> toInsert, ArrayList<Integer> toDelete, ArrayList<DownloadInfo> toUpdateVersion) {
        syncManager.syncRecords(c, lessonId, toUpdate, toInsert, toDelete, toUpdateVersion);
    }

    private void syncRecordsAlt(CourseDbConnection c, int lessonId, ArrayList<Integer> toUpdate, ArrayList<Integer> toInsert, ArrayList<Integer> toDelete, ArrayList<DownloadInfo> toUpdateVersion) {
        syncManager.syncRecords(c, lessonId, toUpdate, toInsert, toDelete, toUpdateVersion);
    }

    /**
     * Follows the same current-or-start pattern as updateLessonDisplay. Here bookId fills the type
     * slot of startTaskWithAction and autoDownload fills its isRead slot.
     */
    private void syncList(int lessonId, ArrayList<Integer> toUpdate, ArrayList<Integer> toInsert, ArrayList<Integer> toDelete, ArrayList<DownloadInfo> toUpdateVersion, int bookId, boolean autoDownload) {
        synchronized (getInstance()) {
            DbConnection dbSwitcher = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDbSwitcher = CourseDbHolder.getInstance().openDatabase();
            try {
                Action action;
                if (syncManager.isRunning()) {
                    DownloadTask task = syncManager.getCurrentParam();
                    if (task != null && task.id == lessonId) {
                        try {
                            // A failure syncing the current lesson is logged here, and the
                            // connections are still closed by the finally.
                            syncRecords(courseDbSwitcher, lessonId, toUpdate, toInsert, toDelete, toUpdateVersion);
                        } catch (Exception e) {
                            AppLogger.logError(e);
                        }
                    } else {
                        action = () -> syncRecords(courseDbSwitcher, lessonId, toUpdate, toInsert, toDelete, toUpdateVersion);
                        startTaskWithAction(dbSwitcher, courseDbSwitcher, lessonId, bookId, autoDownload, action);
                    }
                } else {
                    action = () -> syncRecordsAlt(courseDbSwitcher, lessonId, toUpdate, toInsert, toDelete, toUpdateVersion);
                    startTaskWithAction(dbSwitcher, courseDbSwitcher, lessonId, bookId, autoDownload, action);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Uses only the first two array elements as the arguments to updateOffset. An array shorter
     * than two throws, and startTaskWithAction catches that and prints it.
     */
    private void updateOffsetFromArrayAlt(CourseDbConnection courseDbSwitcher, int[] recountMedia) {
        syncManager.updateOffset(courseDbSwitcher, recountMedia[0], recountMedia[1]);
    }

    private void updateOffsetFromArray(CourseDbConnection courseDbSwitcher, int[] recountMedia) {
        syncManager.updateOffset(courseDbSwitcher, recountMedia[0], recountMedia[1]);
    }

    /**
     * The media counts are read before the worker is checked. If countMedia throws, the outer
     * catch logs it and no lesson is started.
     */
    private void syncOffsets(int lessonId, int bookId, boolean autoDownload) {
        synchronized (getInstance()) {
            DbConnection dbSwitcher = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDbSwitcher = CourseDbHolder.getInstance().openDatabase();
            try {
                int[] offsets = CourseDao.getInstance().countMedia(courseDbSwitcher, lessonId);
                Action action;
                if (syncManager.isRunning()) {
                    DownloadTask task = syncManager.getCurrentParam();
                    if (task != null && task.id == lessonId) {
                        try {
                            updateOffsetFromArray(courseDbSwitcher, offsets);
                        } catch (Exception e) {

                            AppLogger.logError(e);
                        }

                    } else {
                        action = () -> updateOffsetFromArray(courseDbSwitcher, offsets);
                        startTaskWithAction(dbSwitcher, courseDbSwitcher, lessonId, bookId, autoDownload, action);
                    }
                } else {
                    action = () -> updateOffsetFromArrayAlt(courseDbSwitcher, offsets);
                    startTaskWithAction(dbSwitcher, courseDbSwitcher, lessonId, bookId, autoDownload, action);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Starts the lesson with no follow-up action, clearing whatever task the worker held.
     */
    private void startDownloadSync(int lessonId, int bookId, boolean autoDownload) {
        synchronized (getInstance()) {
            DbConnection dbSwitcher = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDbSwitcher = CourseDbHolder.getInstance().openDatabase();
            try {
                startTaskWithAction(dbSwitcher, courseDbSwitcher, lessonId, bookId, autoDownload, null);
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        }
    }

    private void mergeFromDbAlt(CourseDbConnection courseDbSwitcher, int lessonId, int status) {
        syncManager.mergeFromDb(courseDbSwitcher, lessonId, status);
    }

    private void mergeFromDb(CourseDbConnection courseDbSwitcher, int lessonId, int status) {
        syncManager.mergeFromDb(courseDbSwitcher, lessonId, status);
    }

    /**
     * The lesson's status is written first in both branches, 4 with network and 5 without. Only
     * the network branch merges the database state into the worker, starting the lesson with 0 as
     * its type if it is not current.
     */
    private void handleLessonStatus(int lessonId, int forceStatus, boolean hasNetworkChanged) {
        Action action;
        synchronized (getInstance()) {
            DbConnection dbSwitcher = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDbSwitcher = CourseDbHolder.getInstance().openDatabase();
            try {
                //根据是否有网络设置不同的状态
                if (ApiRequests.isNetworkAvailable()) {
                    DownloadDispatcher.updateLessonStatus(courseDbSwitcher, 4, lessonId, forceStatus);
                    if (syncManager.isRunning()) {
                        DownloadTask task = syncManager.getCurrentParam();
                        if (task != null && task.id == lessonId) {
                            try {
                                mergeFromDb(courseDbSwitcher, lessonId, forceStatus);
                            } catch (Exception e) {

                                AppLogger.logError(e);
                            }
                        } else {
                            action = () -> mergeFromDb(courseDbSwitcher, lessonId, forceStatus);
                            // Passes 0 in the type slot and hasNetworkChanged in the isRead slot
                            // of startTaskWithAction.
                            startTaskWithAction(dbSwitcher, courseDbSwitcher, lessonId, 0, hasNetworkChanged, action);
                        }
                    } else {
                        action = () -> mergeFromDbAlt(courseDbSwitcher, lessonId, forceStatus);
                        startTaskWithAction(dbSwitcher, courseDbSwitcher, lessonId, 0, hasNetworkChanged, action);
                    }
                } else {
                    DownloadDispatcher.updateLessonStatus(courseDbSwitcher, 5, lessonId, forceStatus);
                }

            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Writes status 2 for the lesson. The worker's entry is removed only when the worker is
     * running this lesson, and nothing new is started here.
     */
    private void handleLessonStop(int lessonId, int status) {
        synchronized (getInstance()) {
            CourseDbConnection courseDbSwitcher = CourseDbHolder.getInstance().openDatabase();
            try {
                DownloadDispatcher.updateLessonStatus(courseDbSwitcher, 2, lessonId, status);
                if (syncManager.isRunning()) {
                    DownloadTask task = syncManager.getCurrentParam();
                    if (task != null && task.id == lessonId) {
                        syncManager.removeByKey(lessonId, status);
                    }
                }
            } catch (Exception e) {

                AppLogger.logError(e);
            } finally {
                CourseDbHolder.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Forwards its three ints in the same order to the worker's applyUpdate.
     */
    private void applyUpdate(DbConnection dbSwitcher, CourseDbConnection courseDbSwitcher, int lessonId, int itemId, int bookId) {
        syncManager.applyUpdate(dbSwitcher, courseDbSwitcher, lessonId, itemId, bookId);
    }

    /**
     * The id is compared with the worker's current task, and matching entries are removed from the
     * worker only when that task is running. The dispatcher is told about the stop in every case.
     */
    private void stopLessonDownload(int lessonId, int status) {
        synchronized (getInstance()) {
            CourseDbConnection courseDbSwitcher = CourseDbHolder.getInstance().openDatabase();
            DbConnection dbSwitcher = DatabaseManager.getInstance().openDatabase();

            try {
                DownloadDispatcher.onLessonDownloadStop(courseDbSwitcher, lessonId, status);
                if (syncManager.isRunning()) {
                    DownloadTask task = syncManager.getCurrentParam();
                    if (task != null && task.id == lessonId) {
                        syncManager.removeMatching(dbSwitcher, courseDbSwitcher, lessonId, status);
                    }
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                CourseDbHolder.getInstance().closeDatabase();
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Here bookId identifies the task: it is compared with the worker's current task and passed as
     * the task id to startTaskWithAction, with lessonId in the type slot.
     */
    private void updateLessonRecord(int lessonId, int bookId, int status, int itemId, boolean isFromViewer) {
        Action action;
        synchronized (getInstance()) {
            DbConnection dbSwitcher = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDbSwitcher = CourseDbHolder.getInstance().openDatabase();
            try {
                if (ItemTypes.isMedia(lessonId)) {
                    if (status == 3) {
                        if (ApiRequests.isNetworkAvailable()) {
                            DownloadDispatcher.onLessonDownloadWait(courseDbSwitcher, bookId, itemId);
                        } else {
                            DownloadDispatcher.onLessonDownloadError(courseDbSwitcher, bookId, itemId);
                            // Returning inside the try still runs the finally, so both connections
                            // are closed and nothing is started.
                            return;
                        }
                    }
                }
                // Built once for both start branches. The wrapper forwards bookId, lessonId and
                // itemId in that order, so the action makes the same worker call as the direct
                // branch.
                action = () -> applyUpdate(dbSwitcher, courseDbSwitcher, bookId, lessonId, itemId);
                if (syncManager.isRunning()) {
                    DownloadTask task = syncManager.getCurrentParam();
                    if (task != null && task.id == bookId) {
                        try {
                            syncManager.applyUpdate(dbSwitcher, courseDbSwitcher, bookId, lessonId, itemId);
                        } catch (Exception e) {
                            // A failed direct update reports an error for the item before logging,
                            // so the item does not stay waiting.
                            DownloadDispatcher.onLessonDownloadError(courseDbSwitcher, bookId, itemId);
                            AppLogger.logError(e);
                        }
                    } else {
                        startTaskWithAction(dbSwitcher, courseDbSwitcher, bookId, lessonId, isFromViewer, action);
                    }
                } else {
                    startTaskWithAction(dbSwitcher, courseDbSwitcher, bookId, lessonId, isFromViewer, action);
                }
            } catch (Exception e) {
                // The error report has its own try so that a failure while reporting cannot stop
                // the original exception from being logged.
                try {
                    DownloadDispatcher.onLessonDownloadError(courseDbSwitcher, bookId, itemId);
                } catch (Exception ignore) {

                }
                AppLogger.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        }
    }
}
