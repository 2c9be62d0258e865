/*
 * Runs one download task at a time. start2 clears old state and stores the task, loads its book
 * data, and fills ProgressCache with the DownloadInfo entries it queries from the course database.
 * loadOrStart then asks the cache for the next entry and starts a DownloadSession for it. When no
 * entry is left, saveAndReset clears everything and passes the finished task to pauseOrContinue on
 * com.bravano.vvportal.download.SyncManager. While a task runs, the public methods merge, reorder
 * or remove queued entries and set the changed flag. State changes run inside blocks synchronized
 * on the object returned by com.bravano.vvportal.download.SyncManager.getInstance(), while pause,
 * resume and the list getters take no lock.
 */
package com.bravano.vvportal.download.queue;

import android.util.Pair;

import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.download.DownloadDispatcher;
import com.bravano.vvportal.download.cache.ProgressCache;
import com.bravano.vvportal.download.event.SyncEvent;
import com.bravano.vvportal.resource.download.DownloadProgress;
import com.bravano.vvportal.resource.download.DownloadStateUpdater;
import com.bravano.vvportal.resource.download.SplitPagePlaylists;
import com.bravano.vvportal.loading.event.LoadingEvent;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadInfo;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadTask;
import com.bravano.vvportal.viewer.questionbank.control.bean.ResourceItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

/**
 * Singleton that drives one download queue at a time; every state change is guarded by the
 * queue's (download.SyncManager) instance lock, so callers share one monitor with the queue.
 */
public class SyncManager {

    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile SyncManager syncManager;

    private final ProgressCache dbCache = ProgressCache.getInstance();

    /**
     * Copied from the task in prepare and set back to false by reset.
     */
    public boolean landscape;

    /**
     * Set to true by reset and then replaced in loadData by SyncUtils.isSyncable; it decides which
     * of two offsets pickIndex and selectOffset return.
     */
    public boolean firstLoad;
    /**
     * Index reported by ProgressCache.findNext for the entry being downloaded; resetFlags sets it
     * back to 0.
     */
    public int position;
    /**
     * Set when the queue is edited or CourseDao.hasChanges reports changes, and cleared when
     * loadOrStart picks the next entry.
     */
    public boolean changed;
    /**
     * True after reset and false only after prepare; while it is true, loadIfNeeded does nothing,
     * so a cleared task cannot restart the queue.
     */
    private boolean dirty;

    /**
     * The task being run, null between tasks; bookData is loaded only for the types that isEnabled
     * accepts.
     */
    private DownloadTask currentParam;
    private ResourceItem bookData;

    /**
     * Start position chosen in loadData or updateOffset; it is passed by value to each new
     * DownloadSession, so a later change only affects sessions started afterwards.
     */
    private int offset;

    /**
     * reset replaces these with new objects; each session and DownloadStateUpdater receives the
     * instances current at that time.
     */
    private DownloadProgress progress = new DownloadProgress();
    private SplitPagePlaylists pagePlaylists = new SplitPagePlaylists();

    /**
     * At most one session is kept, because startThread cancels the old one before creating
     * another.
     */
    private DownloadSession syncThread;

    private SyncManager() {

    }

    public static SyncManager getInstance() {
        if (syncManager == null) {
            synchronized (SyncManager.class) {
                if (syncManager == null) {
                    syncManager = new SyncManager();
                }
            }
        }

        return syncManager;
    }

    /**
     * An empty typeList skips both queries; entries marked deleted are added to the cache before
     * the current ones.
     */
    private void addFromDb(CourseDbConnection db, int bookId, ArrayList<Integer> typeList) {
        if (typeList.size() > 0) {
            ArrayList<DownloadInfo> items = CourseDao.getInstance().queryByTypes(db, bookId, typeList);
            ArrayList<DownloadInfo> templeDeleteList = CourseDao.getInstance().queryDeletedByTypes(db, bookId, typeList);

            dbCache.addItems(templeDeleteList);
            dbCache.addItems(items);
        }
    }

    /**
     * Only acts when the unit has entries; if the head of the queue is a 21/22 lesson it is put
     * back to waiting before the queue is rebuilt, and a lesson's (21) files then start at once.
     */
    public void applyUpdate(DbConnection dbConn, CourseDbConnection db, int bookId, int type, int unitId) {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            ArrayList<DownloadInfo> items = CourseDao.getInstance().queryByUnit(db, bookId, unitId);
            if (!items.isEmpty()) {
                ArrayList<DownloadInfo> currentList = getList();

                if (!currentList.isEmpty()) {
                    DownloadInfo downloadInfo = currentList.get(0);
                    if (ItemTypes.isType21Or22(downloadInfo.type)) {
                        DownloadDispatcher.onLessonDownloadWait(db, downloadInfo.bookId, downloadInfo.unitId);
                    }
                }

                // Nothing below runs unless the running task is of group three; the unit's entries
                // are appended after queued entries with the same book, unit and type are dropped.
                if (ItemTypes.isGroupThree(currentParam.type)) {
                    mergeList(items, false);

                    DownloadInfo tempDownloadInfo = items.get(0);
                    // items is known to be non-empty here, so the first entry returned by
                    // queryByUnit decides whether the queue is rebuilt.
                    if (ItemTypes.isType21(tempDownloadInfo.type)) {
                        changed = true;

                        // The current 22 entries are collected.
                        ArrayList<DownloadInfo> tempeList = new ArrayList<>();
                        // The type-22 entries are taken out before reordering and appended again
                        // afterwards, so they end up behind every other entry.
                        for (int i = 0; i < currentList.size(); i++) {
                            DownloadInfo e = currentList.get(i);

                            if (ItemTypes.isSubtype22(e.type)) {
                                tempeList.add(e);
                            }
                        }

                        if (!tempeList.isEmpty()) {
                            currentList.removeAll(tempeList);
                        }

                        // For example, with queued units 1, 2, 3 and 4 and unitId 3, the order
                        // becomes 3, 4, 1, 2.
                        reorderList(unitId);

                        if (!tempeList.isEmpty()) {
                            mergeList(tempeList, false);
                        }

                        // Starts a session for whatever entry the cache now gives first, or
                        // finishes the task if none is left.
                        loadOrStart(dbConn, db);
                    }
                }
            }
        }
    }

    /**
     * Reports a failed task: it posts the error to DownloadDispatcher and a SyncEvent and
     * LoadingEvent on EventBus, then either hands over to clearAndRefresh or refreshes the
     * download status.
     */
    public void handleFailure(DbConnection dbConn, CourseDbConnection dbCloudCon, DownloadTask tempParam) {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            try {
                // A null argument falls back to the running task; if both are null, the
                // NullPointerException is caught below.
                if (tempParam == null) tempParam = currentParam;

                DownloadDispatcher.postDownloadError(tempParam.bookId);
                org.greenrobot.eventbus.EventBus.getDefault().post(new SyncEvent());
                org.greenrobot.eventbus.EventBus.getDefault().post(new LoadingEvent(true, tempParam.bookId));
                // When online, only tasks of type 0/1 or group three are passed to
                // clearAndRefresh, and other types get the events alone; when offline, only
                // refreshDownloadStatus runs.
                if (ApiRequests.isNetworkAvailable()) {
                    if (ItemTypes.isType0OrType1(tempParam.type)) {
                        com.bravano.vvportal.download.SyncManager.getInstance().clearAndRefresh(dbConn, dbCloudCon, tempParam.id, tempParam.bookId);
                    } else if (ItemTypes.isGroupThree(tempParam.type)) {
                        com.bravano.vvportal.download.SyncManager.getInstance().clearAndRefresh(dbConn, dbCloudCon, tempParam.id, tempParam.bookId);
                    }
                } else {
                    DownloadDispatcher.refreshDownloadStatus(dbCloudCon, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops every entry of the given book and unit, both from the queue and from the deleted list,
     * and marks the queue changed.
     */
    public void removeMatching(DbConnection dbConn, CourseDbConnection db, int bookId, int unitId) {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            changed = true;

            ArrayList<DownloadInfo> currentList = getList();
            // The loop runs backwards, so removing an entry does not shift the indexes still to be
            // visited.
            for (int i = currentList.size() - 1; i > -1; i--) {
                DownloadInfo e = currentList.get(i);
                if (e.bookId == bookId && e.unitId == unitId) {
                    removeItem(e);
                }
            }

            ArrayList<DownloadInfo> tempDeleteList = getDeletedList();
            for (int i = tempDeleteList.size() - 1; i > -1; i--) {
                DownloadInfo e = tempDeleteList.get(i);
                if (e.bookId == bookId && e.unitId == unitId) {
                    tempDeleteList.remove(e);
                }
            }
        }
    }

    /**
     * Cancels any running session first, then starts a new one with the current task, book data,
     * progress, playlists and offset.
     */
    private void startThread(DownloadInfo downloadInfo) {
        stopThread();

        syncThread = new DownloadSession(currentParam, bookData, downloadInfo, progress, pagePlaylists, offset);
        syncThread.start();
    }

    private void loadOrStart(DbConnection dbConn, CourseDbConnection db) {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            // A null pair or a null entry means the queue is used up, and both cases end in
            // saveAndReset.
            Pair<DownloadInfo, Integer> next = dbCache.findNext(currentParam);

            if (next != null) {
                DownloadInfo downloadInfo = next.first;
                position = next.second;
                changed = false;

                if (downloadInfo != null) {
                    startThread(downloadInfo);
                    return;
                }
            }

            saveAndReset(dbConn, db);
        }
    }

    /**
     * Leaves dirty set to true, so a later loadIfNeeded will not restart the queue until start2
     * prepares a new task.
     */
    public void clearAll() {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            stopThread();
            reset();
        }
    }

    /**
     * Entry point for a new task; any exception from syncOnline is logged and then reported
     * through handleFailure with the same task.
     */
    public void start2(DbConnection dbConn, CourseDbConnection dbCon, DownloadTask tempParam) {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            prepare(tempParam);

            try {
                syncOnline(dbConn, dbCon);
            } catch (Exception e) {
                AppLogger.logError(e);

                handleFailure(dbConn, dbCon, tempParam);
            }
        }
    }

    /**
     * Restarts the queue after a pause or an edit, unless reset has run without a following
     * prepare.
     */
    public void loadIfNeeded(DbConnection dbConn, CourseDbConnection db) {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            if (!dirty)
                loadOrStart(dbConn, db);
        }
    }

    /**
     * Adds entries for three lists of type ids plus a list of items not yet downloaded; the cache
     * is resumed first when any of the three id lists is non-empty.
     */
    public void syncRecords(CourseDbConnection db, int bookId, ArrayList<Integer> arrCounted, ArrayList<Integer> arrMarked, ArrayList<Integer> arrAnswered, ArrayList<DownloadInfo> notDownLoadedList) {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            if (CourseDao.getInstance().hasChanges(db, bookId)) {
                changed = true;
            }

            if ((arrCounted.size() + arrMarked.size() + arrAnswered.size()) > 0) resume();

            addFromDb(db, bookId, arrCounted);
            addFromDb(db, bookId, arrMarked);
            addFromDb(db, bookId, arrAnswered);

            if (!notDownLoadedList.isEmpty()) {
                dbCache.addItems(notDownLoadedList);
            }
        }
    }

    /**
     * Replaces the whole queue with the module's entries and stamps the given link type and id on
     * each of them.
     */
    public void updateDisplayInfo(CourseDbConnection db, int bookId, int linkType, int linkId, int moduleId) {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            if (CourseDao.getInstance().hasChanges(db, bookId))
                changed = true;

            ArrayList<DownloadInfo> tempeDownloadInfo = CourseDao.getInstance().queryByModule(db, bookId, moduleId);
            dbCache.setList(tempeDownloadInfo);

            for (int i = 0; i < tempeDownloadInfo.size(); i++) {
                DownloadInfo downloadInfo = tempeDownloadInfo.get(i);
                downloadInfo.linkType = linkType;
                downloadInfo.linkId = linkId;
            }
        }
    }

    /**
     * pageIndex is used as the module id in the query; the new entries go to the front of the
     * queue, replacing queued ones with the same book, module and type.
     */
    public void mergeFromDb(CourseDbConnection db, int bookId, int pageIndex) {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            ArrayList<DownloadInfo> items = CourseDao.getInstance().queryByModule(db, bookId, pageIndex);
            ArrayList<DownloadInfo> currentList = getList();

            if (!items.isEmpty()) {
                if (!currentList.isEmpty()) {
                    DownloadInfo downloadInfo = currentList.get(0);

                    // If the head of the queue is a type-8 entry, its lesson status is set to 4
                    // before the queue is changed.
                    if (downloadInfo.type == 8) {
                        DownloadDispatcher.updateLessonStatus(db, 4, downloadInfo.bookId, downloadInfo.moduleId);
                    }

                    for (int i = items.size() - 1; i > -1; i--) {
                        DownloadInfo tempDownloadInfo = items.get(i);
                        for (int j = currentList.size() - 1; j > -1; j--) {
                            DownloadInfo downloadInfo1 = currentList.get(j);
                            // The match here is on moduleId, whereas mergeList matches on unitId.
                            if (tempDownloadInfo != null && downloadInfo1 != null && tempDownloadInfo.bookId == downloadInfo1.bookId && tempDownloadInfo.moduleId == downloadInfo1.moduleId && tempDownloadInfo.type == downloadInfo1.type) {
                                removeItem(downloadInfo1);
                            }
                        }
                    }

                    currentList.addAll(0, items);

                } else {
                    // An empty queue is simply replaced by the queried entries.
                    dbCache.setList(items);
                }

                changed = true;
            }
        }
    }

    // Drops queued entries matching the given ones, then inserts the given entries at the front or the end.
    private void mergeList(ArrayList<DownloadInfo> items, boolean addToFront) {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            if (!items.isEmpty()) {
                ArrayList<DownloadInfo> currentList = getList();

                // Null entries on either side never match; the match is on book, unit and type.
                for (int i = items.size() - 1; i > -1; i--) {
                    DownloadInfo templeDownloadInfo = items.get(i);
                    for (int j = currentList.size() - 1; j > -1; j--) {
                        DownloadInfo currentDownLoadInfo = currentList.get(j);
                        if (templeDownloadInfo != null && currentDownLoadInfo != null && templeDownloadInfo.bookId == currentDownLoadInfo.bookId && templeDownloadInfo.unitId == currentDownLoadInfo.unitId && templeDownloadInfo.type == currentDownLoadInfo.type)
                            removeItem(currentDownLoadInfo);
                    }
                }

                if (addToFront) currentList.addAll(0, items);
                else currentList.addAll(items);
            }
        }
    }

    /**
     * Works like removeMatching, but compares each entry's moduleId, not its unitId, with the
     * unitId argument.
     */
    public void removeByKey(int bookId, int unitId) {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            changed = true;

            ArrayList<DownloadInfo> currentList = getList();
            for (int i = currentList.size() - 1; i > -1; i--) {
                DownloadInfo e = currentList.get(i);
                if (e.moduleId == unitId && e.bookId == bookId)
                    removeItem(e);
            }

            ArrayList<DownloadInfo> tempDeleteList = getDeletedList();
            for (int i = tempDeleteList.size() - 1; i > -1; i--) {
                DownloadInfo e = tempDeleteList.get(i);
                if (e.moduleId == unitId && e.bookId == bookId)
                    tempDeleteList.remove(e);
            }
        }
    }

    /**
     * Every removal from the queue in this class goes through here to ProgressCache.remove.
     */
    public void removeItem(DownloadInfo downloadInfo) {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            dbCache.remove(downloadInfo);
        }
    }

    /**
     * Recomputes the offset and appends the entries from that point; for example, pickIndex(10,
     * 25, true) gives 25 and pickIndex(10, 25, false) gives 10.
     */
    public void updateOffset(CourseDbConnection db, int offsetOnline, int offsetOffline) {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            offset = SyncUtils.pickIndex(offsetOnline, offsetOffline, firstLoad);
            ArrayList<DownloadInfo> downloadInfoList = CourseDao.getInstance().queryItemsFromOffset(db, currentParam.bookId, currentParam.groupId, offset);

            if (!downloadInfoList.isEmpty())
                mergeList(downloadInfoList, false);
        }
    }

    /**
     * pause and resume pass straight to the cache and take no lock.
     */
    public void pause() {
        dbCache.pause();
    }

    public void resume() {
        dbCache.resume();
    }

    private void stopThread() {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            if (syncThread != null) {
                syncThread.cancel();
                syncThread = null;
            }
        }
    }

    /**
     * Runs when loadData finds nothing to queue or loadOrStart finds no next entry.
     */
    private void saveAndReset(DbConnection dbConn, CourseDbConnection db) {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            // The worker is reset before the queue goes on, so the next task it starts is kept.
            DownloadTask finishedParam = currentParam;
            reset();

            com.bravano.vvportal.download.SyncManager.getInstance().pauseOrContinue(dbConn, db, finishedParam);
        }
    }

    private void resetFlags() {
        changed = false;
        position = 0;
    }

    /**
     * Clears every trace of the task, sets dirty so loadIfNeeded stays idle, and empties the
     * cache.
     */
    private void reset() {
        currentParam = null;
        bookData = null;
        dirty = true;
        firstLoad = true;
        landscape = false;
        offset = 0;
        // New objects are made, so a session started earlier keeps the old instances and the next
        // task starts with fresh ones.
        pagePlaylists = new SplitPagePlaylists();
        progress = new DownloadProgress();
        dbCache.clear();
        resetFlags();

        stopThread();
    }

    /**
     * Because && binds tighter than ||, it throws when there is no task, or when a type 0/1/12
     * task has no book data; short-circuiting keeps isEnabled from seeing a null task.
     */
    private void checkData() {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            if (currentParam == null || isEnabled() && bookData == null)
                throw new IllegalArgumentException("data err");
        }
    }

    /**
     * loadState fills progress first, and updateIfAllowed then uses that same progress with the
     * current firstLoad and offset.
     */
    private void prepareData(CourseDbConnection db) throws IOException, JSONException {
        checkData();
        DownloadStateUpdater.loadState(currentParam, bookData, db, progress);
        DownloadStateUpdater.updateIfAllowed(currentParam, bookData, db, firstLoad, offset, pagePlaylists, progress);
    }

    /**
     * reset runs first, so clearing dirty afterwards is what lets loadIfNeeded work again for the
     * new task.
     */
    private void prepare(DownloadTask tempParam) {
        reset();

        dirty = false;

        currentParam = tempParam;

        landscape = tempParam.landscape;
    }

    /**
     * Reads currentParam.type, so it is only called once a task is set.
     */
    private boolean isEnabled() {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            return ItemTypes.isType0Or1Or12(currentParam.type);
        }
    }

    private void syncOnline(DbConnection dbConn, CourseDbConnection db) throws IOException, JSONException {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            if (isEnabled()) {
                bookData = CourseDao.getInstance().queryResourceItem(db, currentParam.bookId);
            }

            boolean needBuy = CourseDao.getInstance().needsPurchase(db, currentParam.bookId);

            // When isVipOnMobile is true and no purchase is needed, only the VIP check and a
            // status refresh run and no entries are loaded; otherwise the queue is built.
            if (ApiRequests.isVipOnMobile() && !needBuy) {
                ApiRequests.checkVipAndNotify(true);
                DownloadDispatcher.refreshDownloadStatus(db, true);
            } else {
                loadData(dbConn, db);
            }
        }
    }

    private void loadData(DbConnection dbConn, CourseDbConnection db) throws IOException, JSONException {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            checkData();
            // From here on, firstLoad decides which offset each type-specific query starts from.
            firstLoad = SyncUtils.isSyncable(dbConn, db, currentParam);

            checkData();
            ArrayList<DownloadInfo> downloadInfoList = null;

            if (ItemTypes.isType0Or12(currentParam.type)) {
                // selectOffset reads bookData, which is loaded for type 0/1/12 tasks.
                offset = SyncUtils.selectOffset(firstLoad, bookData);
                downloadInfoList = CourseDao.getInstance().queryCourseItems(db, currentParam.bookId, offset, currentParam.groupId, firstLoad);
            } else if (ItemTypes.isBookType1(currentParam.type)) {
                offset = 0;
                downloadInfoList = CourseDao.getInstance().queryAllItems(db, currentParam.bookId, firstLoad);
            } else if (ItemTypes.isGroupThree(currentParam.type)) {
                // indexes[0] is used when firstLoad is false and indexes[1] when it is true.
                int[] indexes = CourseDao.getInstance().queryOffsets(db, currentParam.bookId);
                offset = SyncUtils.pickIndex(indexes[0], indexes[1], firstLoad);
                downloadInfoList = CourseDao.getInstance().queryItemsFromOffset(db, currentParam.bookId, currentParam.groupId, offset);
            }

            // A type outside the three branches leaves the list null, so the task stays set with
            // no session and no reset.
            if (downloadInfoList != null) {
                dbCache.initList(downloadInfoList);

                // When both the new list and the cache are empty, the task ends at once without
                // notifying DownloadDispatcher.
                if (downloadInfoList.isEmpty() && dbCache.isEmpty()) {
                    saveAndReset(dbConn, db);
                } else {
                    // The dispatcher is told the task is pending and starting, progress is
                    // prepared, and only then does the first session start.
                    DownloadDispatcher.markDownloadPending(db, currentParam);
                    DownloadDispatcher.startDownload(db, currentParam.status, currentParam.bookId, currentParam.companyId);
                    prepareData(db);
                    loadOrStart(dbConn, db);
                }
            }
        }
    }

    // Sorts by unit and type, then moves the entries whose unit lies before the key to the end.
    private void reorderList(final int key) {
        ArrayList<DownloadInfo> currentList = getList();
        // Ascending by unitId, with ties broken by ascending type.
        Collections.sort(currentList, (downloadInfo1, downloadInfo2) -> {
            if (downloadInfo1.unitId != downloadInfo2.unitId) return (downloadInfo1.unitId - downloadInfo2.unitId);
            else return downloadInfo1.type - downloadInfo2.type;
        });

        ArrayList<DownloadInfo> tempeList = new ArrayList<>();
        for (int i = 0; i < currentList.size(); i++) {
            DownloadInfo e = currentList.get(i);
            // Since the list is sorted, the first unit at or above key ends the prefix that is
            // moved; this method takes no lock itself and is called only from inside applyUpdate's
            // lock.
            if (e.unitId >= key) break;
            tempeList.add(e);
        }

        if (!tempeList.isEmpty()) {
            currentList.removeAll(tempeList);
            currentList.addAll(tempeList);
        }
    }

    /**
     * Methods in this class edit these returned lists in place with addAll, removeAll, remove and
     * sort.
     */
    public ArrayList<DownloadInfo> getList() {
        return dbCache.getList();
    }

    public ArrayList<DownloadInfo> getDeletedList() {
        return dbCache.getDeletedList();
    }

    public ArrayList<DownloadInfo> getPendingList() {
        return dbCache.getPendingList();
    }

    public DownloadTask getCurrentParam() {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            return currentParam;
        }
    }

    public boolean isRunning() {
        synchronized (com.bravano.vvportal.download.SyncManager.getInstance()) {
            // True only while a session exists and has not finished.
            return syncThread != null && !syncThread.isFinished();
        }
    }
}
