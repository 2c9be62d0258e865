/*
 * Decides whether a book's downloaded resources are already present on disk, choosing one check by
 * item type. Paged items need their first cached pages plus trial permission, file items need both
 * a data file and an auth file, and text items need their text file whenever a text path is
 * recorded. checkReady is the single dispatcher, and isReady calls it with file checks on. Any
 * exception thrown by a check is logged and reported as not ready. finishLoading and
 * postLoadingEvent clear a task's loading flag and post one LoadingEvent on the default EventBus.
 */
package com.bravano.vvportal.resource.download;

import android.text.TextUtils;

import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.loading.event.LoadingEvent;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.util.CacheFileUtils;
import com.bravano.vvportal.util.ConfigUtil;
import com.bravano.vvportal.util.PageUtils;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadTask;
import com.bravano.vvportal.viewer.questionbank.control.bean.ResourceItem;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class DownloadChecker {
    /**
     * With skipFileCheck, only whether a text path is recorded matters, so an empty but non-null
     * path still counts as ready. Otherwise an empty or null path counts as ready, and a non-empty
     * path needs its file under the book's cache folder to exist.
     */
    private static boolean isTextResourceReady(CourseDbConnection connection, int bookId, boolean skipFileCheck) {
        String extra = CourseDao.getInstance().getTextPath(connection, bookId);
        if (skipFileCheck) {
            return extra != null;
        }
        if (TextUtils.isEmpty(extra)) {
            return true;
        }
        File file = CacheFileUtils.getBookFile(bookId, extra);
        return file != null && file.exists();
    }

    /**
     * Authorized books need both a resource row and a book card, and then the data file and the
     * auth file must both exist. A missing row gives false. Unauthorized books read the data path
     * through getDataPath and the auth path from the resource row.
     */
    private static boolean isFileResourceReady(DbConnection dbConnection, CourseDbConnection connection, int bookId) {
        if (isAuthorized(dbConnection, connection, bookId)) {
            ResourceItem item = CourseDao.getInstance().getResourceItem(connection, bookId);
            BookItem bookItem = CourseCardRepository.getInstance().getBookItem(dbConnection, connection, bookId);
            if (item != null && bookItem != null) {
                File dataFile = CacheFileUtils.getBookFile(bookId, item.dataPath);
                File authFile = CacheFileUtils.getBookFile(bookId, item.authPath);
                return dataFile != null && dataFile.exists() && authFile != null && authFile.exists();
            }
        } else {
            String dataPath = CourseDao.getInstance().getDataPath(connection, bookId);
            File dataFile = CacheFileUtils.getBookFile(bookId, dataPath);
            ResourceItem item = CourseDao.getInstance().getResourceItem(connection, bookId);
            File authFile = CacheFileUtils.getBookFile(bookId, item.authPath);
            return dataFile != null && dataFile.exists() && authFile != null && authFile.exists();
        }
        return false;
    }

    private static boolean isHlsResourceReady(DbConnection dbConnection, CourseDbConnection connection, int bookId) {
        // The trial permission is read before anything else but only applied at the end, so a book
        // whose pages are all cached still reports not ready when this check fails.
        boolean allowTrial = PageUtils.isAllowed(bookId, 1);
        ResourceItem item = CourseDao.getInstance().getResourceItem(connection, bookId);
        BookItem bookItem = CourseCardRepository.getInstance().getBookItem(dbConnection, connection, bookId);
        if (item == null || bookItem == null) return false;
        // At most the first three pages are checked
        int lastPage;
        // At most three pages are checked. An authorized book with fullPageCount 10 gives lastPage
        // 3, and an unauthorized one with trialPageCount 2 gives lastPage 2. A count of 0 skips
        // the loop and leaves allPagesExist true.
        if (ConfigUtil.isAuthorized(bookItem.getChargeType(), bookItem.chargeState)) {
            lastPage = item.fullPageCount <= 3 ? item.fullPageCount : 3;
        } else {
            lastPage = item.trialPageCount <= 3 ? item.trialPageCount : 3;
        }

        boolean allPagesExist = true;
        // Pages are numbered from 1, and the first missing page file ends the scan.
        for (int page = 1; page <= lastPage; page++) {
            File file = CacheFileUtils.getPageFile(item.id, page, item.pagePath);
            if (!file.exists()) {
                allPagesExist = false;
                break;
            }
        }
        return allowTrial && allPagesExist;
    }

    public static boolean isReady(DbConnection db, CourseDbConnection connection, int bookId, int type) {
        return checkReady(db, connection, bookId, type, false);
    }

    /**
     * The type predicates are tried in order, so the first one that matches decides the check.
     * Types matching none of them, and those matching isType11, return false. Exceptions thrown
     * inside a check are logged and also give false.
     */
    public static boolean checkReady(DbConnection db, CourseDbConnection connection, int bookId, int type, boolean skipFileCheck) {
        boolean result = false;
        try {
            if (ItemTypes.isType0Or12(type)) {
                result = isHlsResourceReady(db, connection, bookId);
            } else if (ItemTypes.isBookType1(type)) {
                result = isFileResourceReady(db, connection, bookId);
            } else if (ItemTypes.isGroupThree(type)) {
                result = isTextResourceReady(connection, bookId, skipFileCheck);
            } else if (ItemTypes.isType11(type)) {
            }
        } catch (Exception e) {
            AppLogger.error(e);
        }
        return result;
    }

    /**
     * Reads the book card again and passes its charge type and charge state to ConfigUtil to
     * decide authorization.
     */
    private static boolean isAuthorized(DbConnection dbConnection, CourseDbConnection connection, int bookId) {
        BookItem bookItem = CourseCardRepository.getInstance().getBookItem(dbConnection, connection, bookId);
        return ConfigUtil.isAuthorized(bookItem.getChargeType(), bookItem.chargeState);
    }

    public static void finishLoading(DownloadTask task) {
        postLoadingEvent(task, false);
    }

    /**
     * The isLoading guard makes repeated calls harmless, so a second call for the same task posts
     * nothing. The flag is cleared before posting, so subscribers already see the task as no
     * longer loading.
     */
    public static void postLoadingEvent(DownloadTask task, boolean isFail) {
        if (task.isLoading) {
            task.isLoading = false;
            EventBus.getDefault().post(new LoadingEvent(task, isFail));
        }
    }
}
