/*
 * Runs one-off data migrations based on the version the app is upgrading from. upgradeFromVersion
 * checks the version against four thresholds with separate ifs, so one version can start several
 * steps in threshold order. The three data steps are queued on dbExecutor and run after the call
 * returns, and their errors are only logged.
 */
package com.bravano.vvportal.qr;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.database.dao.download.DownloadDao;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.AppVersion;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.download.SyncManager;
import com.bravano.vvportal.download.cache.DownloadTaskQueue;

import java.util.ArrayList;

/**
 * 数据库版本大变动时用到的指令类
 */

public final class DataUpgrader {
    /**
     * Lazily created singleton; volatile plus the second null check under the lock stop
     * double-checked locking from publishing a partly built instance.
     */
    private static volatile DataUpgrader instance;

    public static DataUpgrader getInstance() {
        if (instance == null) {
            synchronized (DataUpgrader.class) {
                if (instance == null) {
                    instance = new DataUpgrader();
                }
            }
        }
        return instance;
    }

    private DataUpgrader() {

    }

    /**
     * Holds SyncManager's lock for the whole step. Courses with status 1 therefore have their
     * download data cleared and their queued tasks removed without interleaving with other holders
     * of that lock.
     */
    private void upgradeV226Data() {
        BaseApplication.instance.dbExecutor.execute(() -> {
            synchronized (SyncManager.getInstance().getLock()) {
                CourseDbConnection connCourse = CourseDbHolder.getInstance().openDatabase();
                try {
                    ArrayList<Integer> needDeleteBookIds = CourseDao.getInstance().getIdsByStatus(connCourse, 1);
                    for (Integer bookId : needDeleteBookIds) {
                        DownloadDao.getInstance().clearDownload(connCourse, bookId);
                        DownloadTaskQueue.getInstance().removeTask(bookId);
                    }
                } catch (Exception e) {
                    AppLogger.logError(e);
                } finally {
                    CourseDbHolder.getInstance().closeDatabase();
                }
            }
        });
    }

    /**
     * Clears legacy book rows and marks every status-0 course as deleted. Each of those courses is
     * then set to status 13 and its queued download task refreshed. The connections close in the
     * reverse order of opening.
     */
    private void upgradeV219Data() {
        BaseApplication.instance.dbExecutor.execute(() -> {
            CourseDbConnection connCourse = CourseDbHolder.getInstance().openDatabase();
            DbConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                BookDao.getInstance().clearLegacyRows(connection);
                ArrayList<Integer> idList = CourseDao.getInstance().getIdsByStatus(connCourse, 0);
                CourseDao.getInstance().markDeleted(connCourse, idList);

                for (Integer itemId : idList) {
                    CourseDao.getInstance().updateStatus(connCourse, itemId, 13);
                    DownloadTaskQueue.getInstance().refreshTask(itemId);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        });

    }

    /**
     * Deletes the course rows that still have status 0 when this task runs.
     */
    private void upgradeV222Data() {
        BaseApplication.instance.dbExecutor.execute(() -> {

            CourseDbConnection connCourse = CourseDbHolder.getInstance().openDatabase();
            try {
                ArrayList<Integer> needDeleteIdList = CourseDao.getInstance().getIdsByStatus(connCourse, 0);
                CourseDao.getInstance().deleteByIds(connCourse, needDeleteIdList);
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                CourseDbHolder.getInstance().closeDatabase();
            }

        });

    }

    /**
     * The 2.19.0 setting is written synchronously, before its data task is queued.
     */
    public void upgradeFromVersion(String version) {
        AppVersion v = new AppVersion(version);

        if (v.isAtMost(new AppVersion("2.19.0"))) {
            AppSettings.setVersion219Stuff(1);
            upgradeV219Data();
        }

        if (v.isAtMost(new AppVersion("2.22.0"))) {
            upgradeV222Data();
        }

        if (v.isAtMost(new AppVersion("2.26.0"))) {
            upgradeV226Data();
        }

        if (v.isAtMost(new AppVersion("2.26.4"))) {
            LegacyCleanup.run();
        }
    }
}
