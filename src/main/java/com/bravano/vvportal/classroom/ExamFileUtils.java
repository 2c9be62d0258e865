/*
 * Static helpers for exam and course-card resources. One group reads local resources: it decrypts
 * files through StsFSCNativeClass, always passing the key joined to itself, extracts only the
 * first zip entry, and builds that key from a CardResource. Another group runs ApiRequests calls
 * on the io scheduler, writes parsed results to CourseCardDatabase, and reports the outcome as
 * EventBus events, posting a null payload on failure. The exam openers check network availability,
 * post ExamStartEvent, start CourseExamActivity, and show an error on the host activity when the
 * network or the URL is missing.
 */
package com.bravano.vvportal.classroom;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.SafetyFile.StsFSCNativeClass;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.exam.events.ResourceCount;
import com.bravano.vvportal.exam.events.ResourceList;
import com.bravano.vvportal.course.datasource.local.CardResource;
import com.bravano.vvportal.course.datasource.local.CardResourceDao;
import com.bravano.vvportal.course.datasource.local.CourseChapter;
import com.bravano.vvportal.course.datasource.local.CourseItemCard;
import com.bravano.vvportal.course.datasource.local.CourseLesson;
import com.bravano.vvportal.course.ui.CourseExamActivity;
import com.bravano.vvportal.database.BaseDatabase;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.events.ExamStartEvent;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.bravano.vvportal.statistic.ReadStatistics;
import com.bravano.vvportal.util.FileHashUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class ExamFileUtils {
    /**
     * 读取加密文件，返回解密后的字节流
     *
     * @param file   加密文件
     * @param MD5Key 解密密钥
     * @return 解密后的byte[]
     */
    public static byte[] readEncryptedFile(File file, String MD5Key) throws IOException {

        // Loads the whole file into memory one byte at a time before decrypting, so memory use
        // grows with file size.
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
            int aByte;
            // 将得到的编码转为字节流
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                while ((aByte = bis.read()) != -1) {
                    outputStream.write(aByte);
                }
                outputStream.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray below still
                // returns the collected bytes.
                outputStream.close();

                byte[] encryptedStringBytes = outputStream.toByteArray();

                // 调用解密
                return StsFSCNativeClass.getDeCryptData(encryptedStringBytes, encryptedStringBytes.length, MD5Key + MD5Key);
            }
        }
    }

    @SuppressLint("CheckResult")
    public static void fetchExamResult(int courseId, CourseChapter item, int position) throws UnsupportedEncodingException, JSONException {
        // The request runs on the io scheduler, so the database update and the event post both
        // happen off the main thread.
        ApiRequests.requestExamResult(courseId, item.resourceId)
                .subscribeOn(Schedulers.io())
                .subscribe((pair, throwable) -> {
                    try {
                        // Only a parsed code of 1 counts as success. A null pair (request error),
                        // any other code, or an exception posts a ResourceCount with a null item
                        // but the same position.
                        if (pair != null && ResponseParser.parseCode(pair) == 1) {
                            CourseCardDatabase.getInstance(BaseApplication.instance)
                                    .chapterDao()
                                    .updateState(item.resourceId, item.groupId, item.state);

                            EventBus.getDefault().post(new ResourceCount(item, position));
                        } else
                            EventBus.getDefault().post(new ResourceCount(null, position));
                    } catch (Exception e) {
                        EventBus.getDefault().post(new ResourceCount(null, position));
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Returns null when the input is null or an IOException occurs. It returns an empty array when
     * the decrypted archive has no entries.
     */
    public static byte[] decryptAndUnzip(CardResource resource, byte[] encryptedStringBytes) {
        byte[] resByteArray = null;
        if (encryptedStringBytes != null) {
            // 获取解密密钥
            String MD5KeyStr = buildCryptKey(resource);

            // 调用解密
            byte[] unzipBytesArray = StsFSCNativeClass.getDeCryptData(encryptedStringBytes, encryptedStringBytes.length, MD5KeyStr + MD5KeyStr);

            // 解压zip
            try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(unzipBytesArray))) {
                try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                    // Only the first entry is extracted, byte by byte; any later entries are
                    // ignored.
                    if (zipInputStream.getNextEntry() != null) {
                        int len;
                        while ((len = zipInputStream.read()) != -1) {
                            outputStream.write(len);
                        }
                    }
                    outputStream.flush();
                    resByteArray = outputStream.toByteArray();
                }
            } catch (IOException e) {
                AppLogger.log(e);
            }
        }

        return resByteArray;
    }

    /**
     * Copies only the first entry, in 4 KB chunks, and returns an empty string if the archive has
     * no entry.
     */
    private static String readZipEntry(ZipInputStream zipInputStream, ByteArrayOutputStream outputStream) throws IOException {
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        if (zipEntry != null) {
            final int DATA_MAX_LEN = 1024 * 4;
            byte[] data = new byte[DATA_MAX_LEN];
            int len;
            while ((len = zipInputStream.read(data, 0, DATA_MAX_LEN)) != -1) {
                // 写入ByteArrayOutputStream
                outputStream.write(data, 0, len);
            }
        }
        outputStream.flush();
        // The bytes are turned into text with the platform default charset.
        return outputStream.toString();
    }

    /**
     * Line breaks are dropped, because readLine strips them and the lines are appended directly
     * one after another.
     */
    public static String readFileText(String jsonPath) {
        StringBuilder jsonStr = null;

        try (BufferedReader reader = new BufferedReader(new FileReader(jsonPath))) {
            jsonStr = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonStr.append(line);
            }

        } catch (IOException e) {
            AppLogger.log(e);
        }
        // If the file cannot be opened, the builder is never created and an empty string is
        // returned. A failure partway through returns the lines read so far.
        return jsonStr == null ? "" : jsonStr.toString();
    }

    /**
     * The key is a fixed prefix followed by FileHashUtil's hash of courseId, name and version
     * joined together. It must match the key the file was encrypted with.
     */
    private static String buildCryptKey(CardResource resource) {
        String prefix = "northwindlabs";
        String suffix = resource.courseId + resource.name + resource.version;
        return prefix + FileHashUtil.hash(suffix);
    }

    /**
     * 读取zip
     */
    public static String readZipText(CardResource resource, File zipFile, boolean isEncrypt) {
        // The key is computed even for unencrypted files, where it is not used.
        String cryptKey = buildCryptKey(resource);
        String zipText = null;

        // 读取字节流
        ZipInputStream zipInputStream;

        // 判断文件是否加密
        if (isEncrypt) {
            byte[] encryptedZipFileBytes;

            // 读取加密文件 得到zipFile解密后的bytes
            try {
                encryptedZipFileBytes = readEncryptedFile(zipFile, cryptKey);
                zipInputStream = new ZipInputStream(new ByteArrayInputStream(encryptedZipFileBytes));
            } catch (IOException e) {
                AppLogger.log(e);
                // Any failure while reading or opening the file returns null rather than text.
                return zipText;
            }

        } else {
            //读取未加密的zip
            try {
                zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
            } catch (IOException e) {
                AppLogger.log(e);
                return zipText;
            }
        }

        // 读取解压后的文件
        try (ZipInputStream input = zipInputStream;
             ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            // Closing input here closes the underlying file stream in the unencrypted case.
            zipText = readZipEntry(input, outputStream);
        } catch (IOException e) {
            AppLogger.log(e);
        }
        return zipText;
    }

    public static void openExam(HostActivity activity, MediaItem courseItem, BookItem bookItem, int position, int chapterIndex, int sectionIndex) {
        // Passes offline as true and status as -1, so no lesson lookup happens and getExamUrl
        // receives an empty URL.
        openExamWithStatus(activity, courseItem, bookItem, position, chapterIndex, sectionIndex, true, -1);
    }

    public static void openExamWithStatus(HostActivity activity, MediaItem courseItem, BookItem bookItem, int position, int chapterIndex, int sectionIndex, boolean offline, int status) {
        // The lesson lookup runs on the io scheduler, and the result is handled on the main
        // thread. When offline is true, or no lesson matches bookItem.id, status and sectionIndex,
        // the emitted URL is empty.
        Single.<String>create((e) -> {
            String url = "";
            if (!offline) {
                CourseLesson item = BaseDatabase.getInstance(BaseApplication.instance)
                        .courseLessonDao()
                        .findLesson(bookItem.id, status, 1, sectionIndex);
                if (item != null) {
                    url = item.getUrl();
                }
            }
            e.onSuccess(url);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(url -> {
            // Network availability is checked after the lookup, including in offline mode.
            if (ApiRequests.isNetworkAvailable()) {
                String finalUrl = courseItem.getExamUrl(offline, url);
                if (!TextUtils.isEmpty(finalUrl)) {
                    EventBus.getDefault().post(new ExamStartEvent());
                    // The event is posted before the activity starts, and the exam-open statistic
                    // is recorded after it.
                    CourseExamActivity.startExam(activity, finalUrl, bookItem, courseItem, true, position, chapterIndex, sectionIndex, status);
                    ReadStatistics.recordExamOpen(courseItem, bookItem);
                } else {
                    activity.showLoadError();
                }
            } else {
                activity.showNetworkError();
            }
        }, AppLogger::log);
    }

    public static void openExamByUrl(HostActivity activity, String url, int sectionPosition) {
        if (ApiRequests.isNetworkAvailable()) {
            if (!TextUtils.isEmpty(url)) {
                EventBus.getDefault().post(new ExamStartEvent());
                CourseExamActivity.startExamByUrl(activity, url, sectionPosition);
            } else {
                activity.showLoadError();
            }
        } else {
            activity.showNetworkError();
        }
    }

    @SuppressLint("CheckResult")
    public static void loadCourseCards(int source, CourseItemCard course, CardResource card, int bookId, int type, boolean isOnline) throws UnsupportedEncodingException, JSONException {
        // When online and no card was supplied, the card is looked up by the chapter's resourceId
        // and groupId on the calling thread.
        if (isOnline && card == null && course.chapter != null) {
            CardResourceDao dao = CourseCardDatabase.getInstance(BaseApplication.instance).cardResourceDao();
            CourseChapter chapter = course.chapter;
            card = dao.find(chapter.resourceId, chapter.groupId);
        }

        CardResource finalCard = card;
        // If no card is found, nothing is requested and no ResourceList event is posted.
        if (finalCard != null) {
            ApiRequests.requestChapters(source, finalCard.courseId, course.itemId, finalCard.id, course.groupId)
                    .subscribeOn(Schedulers.io())
                    .subscribe((pair, throwable) -> {
                        try {
                            if (pair != null) {
                                // Parsed chapters are stored with insertAll before the event is
                                // posted, so listeners can read them from the database.
                                List<CourseChapter> list = ResponseParser.parseChapters(pair, course, finalCard, source, bookId);
                                //更新数据库
                                CourseCardDatabase.getInstance(BaseApplication.instance)
                                        .chapterDao()
                                        .insertAll(list);

                                EventBus.getDefault().post(new ResourceList(list, type));
                            } else
                                EventBus.getDefault().post(new ResourceList(null, type));
                        } catch (Exception e) {
                            // Parse and database failures are reported as a null list with the
                            // same type.
                            EventBus.getDefault().post(new ResourceList(null, type));
                        }
                    });
        }
    }
}
