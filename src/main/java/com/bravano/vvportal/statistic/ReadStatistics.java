package com.bravano.vvportal.statistic;

import android.util.Pair;
import android.util.SparseLongArray;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.StatisticDatabase;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.response2.RequestParams;
import com.bravano.vvportal.response2.rx.RxRequests;
import com.bravano.vvportal.statistic.i.ApiRecord;
import com.bravano.vvportal.statistic.i.ViewerStudy;
import com.bravano.vvportal.statistic.i.ViewerStudyDao;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Reading statistics: the books read (a detail page's visit is stored as a study record,
 * viewer_study) and the network traffic each book's downloads used; both are sent to the
 * statistics server the app server names (statisticConfig: stat_domain + insert_material_record).
 */
public class ReadStatistics {

    /**
     * SparseLongArray is not thread-safe, so every access locks on it. The counts live only in
     * memory and are lost when the process ends.
     */
    private static final SparseLongArray TRAFFIC = new SparseLongArray();

    /** A book's detail page was visited (once per page): stored as the study record of the visit. */
    public static void logBookVisit(int bookId, int companyId, int source, int bookType, int lastReadPage) {
        AppLogger.log("ReadStatistics", "visit book " + bookId + " type " + bookType + " company " + companyId
                + " source " + source + " last page " + lastReadPage);
        // Milliseconds are cut to seconds, e.g. 1700000000123 gives 1700000000.
        long now = System.currentTimeMillis() / 1000;
        // The tid is "bookId_seconds", e.g. "12_1700000000", so two visits to a book in the same
        // second share one record.
        store(now, companyId, bookType, bookId, String.valueOf(lastReadPage), bookId + "_" + now, now, 0);
    }

    /** A lesson's exam was opened from its course: stored as a study record of the lesson. */
    public static void recordExamOpen(MediaItem lesson, BookItem book) {
        AppLogger.log("ReadStatistics", "exam of lesson " + lesson.id + " of course " + book.id);
        // The tid uses milliseconds, e.g. "5_9_1700000000123", so each opening is its own record
        // with a read time of 0.
        recordStudy(book, lesson, book.id + "_" + lesson.id + "_" + System.currentTimeMillis(), 0L);
    }

    /**
     * One entry of a study record (the entries of a record share its tid): the book read, the lesson
     * when there is one (its id as the view number), and the time read in ms.
     */
    public static void recordStudy(BookItem book, MediaItem lesson, String tid, long readTime) {
        // Without a lesson, the view number is "0" and the audio type is 0.
        store(System.currentTimeMillis() / 1000, book.companyId, book.type, book.id, lesson != null ? String.valueOf(lesson.id) : "0",
                tid, readTime, lesson != null ? lesson.audioType : 0);
    }

    /** Stores a study record of the current user (viewer_study) at now (s): the book, its view number, the record's tid and read time. */
    private static void store(long now, int companyId, int bookType, int bookId, String viewNo, String tid, long readTime, int audioType) {
        UserInfo user = BaseApplication.instance.getCurrentUser();
        // Without a signed-in user, the user id and user type are stored as 0.
        ViewerStudy study = new ViewerStudy(BaseApplication.instance.appInfo.appIdentifier, user != null ? user.id : 0,
                user != null ? user.type : 0, AppSettings.getCurVersion(), now, String.valueOf(companyId), String.valueOf(bookType),
                String.valueOf(bookId), viewNo, tid, 0, 0, 0, 0, 0, readTime, 0, audioType, bookType, 0);
        // Room refuses the main thread
        BaseApplication.instance.recordExecutor.execute(() ->
                StatisticDatabase.getInstance(BaseApplication.instance).viewerStudyDao().insert(study));
    }

    /** Adds the bytes one request of a book's download read to the book's traffic. */
    public static void recordTraffic(int bookId, int bookType, int fileType, int fileId, long bytes, int channel) {
        synchronized (TRAFFIC) {
            // get gives 0 for a book not seen yet, so the first request's bytes start the count.
            TRAFFIC.put(bookId, TRAFFIC.get(bookId) + bytes);
        }
    }

    /** The bytes the book's downloads read since the app started (or since they were last sent). */
    public static long getTraffic(int bookId) {
        synchronized (TRAFFIC) {
            return TRAFFIC.get(bookId);
        }
    }

    /**
     * Sends the stored study records (each from its first to its last entry) and the traffic to the
     * statistics server; what the server took is removed. Nothing goes out before the app server
     * named the statistics server.
     */
    public static void upload() {
        ApiRecord config = BaseApplication.instance.statisticConfig;
        // Without a config, the records stay stored and the traffic stays counted.
        if (config == null) return;
        BaseApplication.instance.recordExecutor.execute(() -> {
            try {
                ViewerStudyDao dao = StatisticDatabase.getInstance(BaseApplication.instance).viewerStudyDao();
                JSONArray records = new JSONArray();
                for (String tid : dao.getAllTids()) {
                    // The first entry gives the target and the start time; the last entry gives
                    // the latest view number and the end time.
                    ViewerStudy first = dao.findFirstByTid(tid);
                    ViewerStudy last = dao.findLastByTid(tid);
                    records.put(new JSONObject().put("tid", tid).put("target_company_id", first.targetCompanyId)
                            .put("target_type", first.targetType).put("target_id", first.targetId)
                            .put("book_view_no", last.bookViewNo).put("book_type", first.bookType).put("user_id", first.userId)
                            .put("start_time", first.actTime).put("end_time", last.actTime));
                }
                SparseLongArray sent;
                synchronized (TRAFFIC) {
                    // This is a snapshot taken under the lock. Bytes added while the upload runs
                    // are not in it.
                    sent = TRAFFIC.clone();
                }
                JSONArray traffic = new JSONArray();
                for (int i = 0; i < sent.size(); i++) {
                    traffic.put(new JSONObject().put("book_id", sent.keyAt(i)).put("bytes", sent.valueAt(i)));
                }
                // When there is nothing to send, no request is made.
                if (records.length() == 0 && traffic.length() == 0) return;
                // This blocks the recordExecutor thread until the answer arrives, which is never
                // the main thread.
                Pair<String, Map<String, String>> answer = RxRequests.post(config.statDomain + config.insertRecord,
                        RequestParams.statRecordParams(config.statSD, records.toString(), traffic.toString())).blockingGet();
                // Only status 1 removes anything; any other answer keeps everything for the next
                // upload.
                if (new JSONObject(answer.first).optInt("status") == 1) {
                    dao.deleteAll();
                    synchronized (TRAFFIC) {
                        for (int i = 0; i < sent.size(); i++) {
                            // Only what was sent is subtracted, so bytes added meanwhile remain.
                            // For example, 700 counted with 500 sent leaves 200; a book with
                            // nothing left stays at 0.
                            TRAFFIC.put(sent.keyAt(i), TRAFFIC.get(sent.keyAt(i)) - sent.valueAt(i));
                        }
                    }
                }
            } catch (Exception e) {
                // Network, JSON and database errors end up here. Nothing is removed unless the
                // server answered status 1.
                AppLogger.logError(e);
            }
        });
    }
}
