package com.bravano.vvportal.download.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dao.download.DownloadDao;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadTask;

import java.util.ArrayList;

/**
 * The download queue: the tasks waiting or running, in the order they were queued, kept in memory
 * and in the course/download database (download_task, waiting 1 while queued, 0 once paused), so
 * the queue comes back when the app starts again.
 */
public class DownloadTaskQueue {

    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile DownloadTaskQueue instance;

    /**
     * The order is the start order. Index 0 starts next unless current is set.
     */
    private final ArrayList<DownloadTask> tasks = new ArrayList<>();
    /** The task that was running when the queue was reloaded: until reset only it may start. */
    private DownloadTask current;
    /** Paused: no queued task may start until a task is added again. */
    private boolean paused;

    private DownloadTaskQueue() {
    }

    public static DownloadTaskQueue getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskQueue.class) {
                if (instance == null) {
                    instance = new DownloadTaskQueue();
                }
            }
        }
        return instance;
    }

    /** Whether a book of the series is queued. */
    public synchronized boolean containsSeries(Series series) {
        if (series == null || series.books == null) {
            return false;
        }
        for (BookItem book : series.books) {
            if (containsId(book.id)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean containsId(int id) {
        return findTask(id) != null;
    }

    public synchronized boolean contains(DownloadTask task) {
        return containsId(task.id);
    }

    /**
     * Linear scan. Ids are unique in the list because addRecord and loadUnfinished skip ids
     * already queued.
     */
    public synchronized DownloadTask findTask(int id) {
        for (DownloadTask task : tasks) {
            if (task.id == id) {
                return task;
            }
        }
        return null;
    }

    /** The queued task of that id that is to be read at once, or null. */
    public synchronized DownloadTask findPreviewTask(int id) {
        DownloadTask task = findTask(id);
        return task != null && task.read ? task : null;
    }

    /** Queues the task (once; a task to be read at the front) and lifts a pause. */
    public synchronized void addRecord(DownloadTask task) {
        if (!contains(task)) {
            // A task to be read goes in at 0, even ahead of a running head. A repeated id is not
            // added, even if its read flag differs.
            tasks.add(task.read ? 0 : tasks.size(), task);
        }
        // A pause is lifted even when the task was already queued.
        paused = false;
    }

    /** Takes the task off the queue, and off the stored queue. */
    public synchronized DownloadTask removeTask(int id) {
        DownloadTask task = findTask(id);
        if (task != null) {
            tasks.remove(task);
        }
        // The stored row is set to not waiting even when the id wasn't queued in memory, so a
        // reload does not bring it back.
        savePaused(id);
        return task;
    }

    /** The queued task of that id takes its stored download status again. */
    public synchronized void refreshTask(int id) {
        DownloadTask task = findTask(id);
        if (task != null) {
            CourseDbConnection db = CourseDbHolder.getInstance().openDatabase();
            try {
                task.status = DownloadDao.getInstance().getDownloadStatus(db, id);
            } finally {
                CourseDbHolder.getInstance().closeDatabase();
            }
        }
    }

    /** The first queued task, or null. */
    public synchronized DownloadTask nextWaiting() {
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /** Only the first queued task may start (after a reload, the one that was running): the others wait for it. */
    public synchronized boolean isStartable(DownloadTask task) {
        // With current set, only that id may start. Otherwise only the head may start. contains()
        // ensures the list is not empty before get(0).
        return !paused && contains(task) && (current != null ? current.id == task.id : tasks.get(0).id == task.id);
    }

    /** A task to be read goes to the front of the queue. */
    public synchronized void onReadRequested(DownloadTask task) {
        // A task that is not in the list is not added.
        if (tasks.remove(task)) {
            tasks.add(0, task);
        }
    }

    public synchronized void pauseWaiting() {
        paused = true;
    }

    public synchronized void resumeWaiting() {
        paused = false;
    }

    /** The running task goes back to the front of the reloaded queue. */
    public synchronized void restoreCurrent(DownloadTask task) {
        current = task;
        DownloadTask queued = findTask(task.id);
        // Drops the queued entry with that id, so the task is never listed twice.
        tasks.remove(queued != null ? queued : task);
        tasks.add(0, task);
    }

    public synchronized void resetCurrent() {
        current = null;
    }

    /** Stores the task, waiting or (false) paused. */
    public synchronized void saveTask(DownloadTask task, boolean waiting) {
        CourseDbConnection db = CourseDbHolder.getInstance().openDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("type", task.type);
            cv.put("book_id", task.bookId);
            cv.put("waiting", waiting ? 1 : 0);
            cv.put("from_viewer", task.fromViewer ? 1 : 0);
            cv.put("read", task.read ? 1 : 0);
            String[] args = new String[]{String.valueOf(task.id)};
            // Updates first. Only a new id is inserted with add_time, so saving again keeps the
            // task's place in the stored order.
            if (db.update("download_task", cv, "id =?", args) == 0) {
                cv.put("id", task.id);
                cv.put("add_time", System.currentTimeMillis());
                db.insert("download_task", null, cv);
            }
        } finally {
            CourseDbHolder.getInstance().closeDatabase();
        }
    }

    public synchronized void savePaused(int id) {
        CourseDbConnection db = CourseDbHolder.getInstance().openDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("waiting", 0);
            db.update("download_task", cv, "id =?", new String[]{String.valueOf(id)});
        } finally {
            CourseDbHolder.getInstance().closeDatabase();
        }
    }

    /** The queue as stored: every waiting task, oldest first. */
    public synchronized void loadAll(CourseDbConnection db) {
        // current is not reset here; only resetCurrent clears it.
        tasks.clear();
        paused = false;
        loadUnfinished(db);
    }

    /** Adds the stored waiting tasks the queue lacks. */
    public synchronized void loadUnfinished(CourseDbConnection db) {
        // Oldest first, by add_time. Status and progress are not stored here and keep their
        // defaults.
        Cursor c = db.query("download_task", null, "waiting = 1", null, null, null, "add_time");
        if (c != null) {
            while (c.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.id = c.getInt(c.getColumnIndex("id"));
                task.type = c.getInt(c.getColumnIndex("type"));
                task.bookId = c.getInt(c.getColumnIndex("book_id"));
                task.fromViewer = c.getInt(c.getColumnIndex("from_viewer")) == 1;
                task.read = c.getInt(c.getColumnIndex("read")) == 1;
                // A task already queued keeps its place and fields.
                if (!contains(task)) {
                    tasks.add(task);
                }
            }
        }
        db.closeCursor(c);
    }

    public synchronized void refresh(CourseDbConnection db) {
        loadUnfinished(db);
    }

    /** The shelf entry is deleted: its task leaves the queue; true when it was queued. */
    public synchronized boolean release(ShelfItem item) {
        // item.content must not be null.
        return removeTask(item.content.id) != null;
    }
}
