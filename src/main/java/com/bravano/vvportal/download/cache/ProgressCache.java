package com.bravano.vvportal.download.cache;

import android.util.Pair;

import com.bravano.vvportal.download.DownloadDispatcher;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadInfo;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadTask;

import java.util.ArrayList;

/**
 * The running task's file lists (the files still to fetch, in order; files dropped from the book;
 * files put off) and the progress last shown for it.
 */
public class ProgressCache {

    private static volatile ProgressCache instance;

    /**
     * The fetch order: findNext always hands out index 0.
     */
    private final ArrayList<DownloadInfo> list = new ArrayList<>();
    private final ArrayList<DownloadInfo> deletedList = new ArrayList<>();
    private final ArrayList<DownloadInfo> pendingList = new ArrayList<>();
    private boolean paused;
    private int currentId = -1;
    private int currentProgress;

    private ProgressCache() {
    }

    public static ProgressCache getInstance() {
        if (instance == null) {
            synchronized (ProgressCache.class) {
                if (instance == null) {
                    instance = new ProgressCache();
                }
            }
        }
        return instance;
    }

    /**
     * These getters return the lists themselves, not copies. Changes made through them are seen
     * here.
     */
    public synchronized ArrayList<DownloadInfo> getList() {
        return list;
    }

    public synchronized ArrayList<DownloadInfo> getDeletedList() {
        return deletedList;
    }

    public synchronized ArrayList<DownloadInfo> getPendingList() {
        return pendingList;
    }

    /** A copy of the files still to fetch. */
    public synchronized ArrayList<DownloadInfo> getDownloadInfos() {
        // A copy, so callers can iterate it while the list changes.
        return new ArrayList<>(list);
    }

    /** Appends the files not listed yet (the same book, file type and file id). */
    public synchronized void addItems(ArrayList<DownloadInfo> items) {
        // Duplicates are judged by book, type and file id, not equals. A file repeated within
        // items is added once.
        for (DownloadInfo item : items) {
            if (indexOf(item) < 0) {
                list.add(item);
            }
        }
    }

    private int indexOf(DownloadInfo item) {
        for (int i = 0; i < list.size(); i++) {
            DownloadInfo e = list.get(i);
            if (e.bookId == item.bookId && e.type == item.type && e.fileId == item.fileId) {
                return i;
            }
        }
        return -1;
    }

    /** The list of a new task. */
    public synchronized void initList(ArrayList<DownloadInfo> items) {
        // Unlike setList, this also empties the deleted and pending lists and lifts a pause.
        clear();
        list.addAll(items);
    }

    public synchronized void setList(ArrayList<DownloadInfo> items) {
        list.clear();
        list.addAll(items);
    }

    public synchronized boolean isEmpty() {
        return list.isEmpty();
    }

    public synchronized void remove(DownloadInfo item) {
        list.remove(item);
    }

    public synchronized void clear() {
        list.clear();
        deletedList.clear();
        pendingList.clear();
        paused = false;
    }

    /** While paused no next file is handed out. */
    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    /** The next file of the task and its place in the list, or null when paused or done. */
    public synchronized Pair<DownloadInfo, Integer> findNext(DownloadTask task) {
        if (paused || list.isEmpty()) {
            return null;
        }
        // Makes the task current, so restore reports its progress.
        currentId = task.id;
        // The index is always 0; finished files are taken off the front by remove.
        return new Pair<>(list.get(0), 0);
    }

    /** Remembers the progress shown for the task. */
    public synchronized void setProgress(int id, int progress) {
        currentId = id;
        currentProgress = progress;
    }

    /** A task is starting: no progress of an earlier one is kept. */
    public synchronized void clearProgress() {
        // currentId is kept; only the number starts over.
        currentProgress = 0;
    }

    public synchronized void removeCurrent() {
        currentId = -1;
        currentProgress = 0;
    }

    /** Shows the current task's progress again (the queue was reloaded). */
    public synchronized void restore() {
        // -1 means there is no current task, so nothing is posted.
        if (currentId != -1) {
            DownloadDispatcher.postDownloadProgress(currentId, currentProgress);
        }
    }

    /** Shows the progress the current task stopped at (the queue is paused). */
    public synchronized void updateBookProgress() {
        restore();
    }
}
