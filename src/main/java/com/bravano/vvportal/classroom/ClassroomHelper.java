package com.bravano.vvportal.classroom;

import android.text.TextUtils;
import android.util.Pair;

import com.blankj.utilcode.util.CollectionUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.classroom.match.BookMatch;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.dao.ClassroomDataDao;
import com.bravano.vvportal.database.dao.PageRecordDao;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.ClassroomBook2;
import com.bravano.vvportal.model.ClassroomEntry;
import com.bravano.vvportal.model.ClassroomPageRecord;
import com.bravano.vvportal.model.ClassroomProgress;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.record.ReadingRecordUtils;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

/**
 * 教室辅助类
 *
 * <p>
 * 提供教室数据、书籍匹配、阅读进度等方面的工具方法。
 * </p>
 */
public class ClassroomHelper {

    /**
     * 保存当前页面的阅读进度到数据库
     *
     * @param chapterIndex 章节索引
     * @param childIndex   子索引
     * @param bookId       教材 ID
     */
    public static void saveProgress(int chapterIndex, int childIndex, int bookId) {
        // Stores progress for the current user; the user must be logged in, as getCurrentUser().id is
        // read directly.
        ClassroomDatabase db = ClassroomDatabase.getInstance(BaseApplication.instance);
        db.progressDao().insert(new ClassroomProgress(BaseApplication.instance.getCurrentUser().id, chapterIndex, childIndex, bookId));
    }

    /**
     * 给 URL 添加教室追踪参数（ci、tid、pid）
     *
     * @param url          原始 URL；为空则返回原字符串
     * @param ci           未带 tid、pid 时使用的 ci
     * @param tid          thirdTypeId
     * @param pid          thirdId
     * @param ci1          带 tid、pid 时使用的 ci
     * @return             拼接好的 URL；URL 为空时返回原字符串
     */
    public static String appendTrackingParams(String url, int ci, int tid, int pid, int ci1) {
        if (!TextUtils.isEmpty(url)) {
            // Picks "?" or "&" so ci is appended correctly whether the URL already has a query.
            String separator = url.contains("?") ? "&ci=" : "?ci=";

            // Both ids must be non-zero to use ci1 with pid and tid; otherwise only ci is
            // appended.
            if (tid != 0 && pid != 0) {
            url = url + separator + ci1 + "&pid=" + pid + "&tid=" + tid;
            } else {
                url = url + separator + ci;
            }
        }

        return url;
    }

    /**
     * 从候选列表中查找匹配当前页面的课本，并计算结果
     *
     * 规则：
     * - 没有匹配：retry 为 true 时从远程重新获取候选列表再匹配
     * - 仅一个匹配：立即保存进度并返回该课本
     * - 多个匹配：返回多个 BookMatch 供 UI 层让用户选择
     *
     * @param candidates         候选课本列表
     * @param retry              没有匹配时是否从远程重新获取
     * @param chapterIndex       目标页面章节索引
     * @param pageNumber         目标页面页码
     * @return 包含 BookId（>0 表示单本）或 BookMatch 列表（多候选）的 Pair
     */
    private static Pair<Integer, List<BookMatch>> matchCandidates(
            List<ClassroomBook2> candidates,boolean retry, int chapterIndex, int pageNumber) {
        List<BookMatch> matchedBooks = filterMatches(chapterIndex, pageNumber, candidates);

        Pair<Integer, List<BookMatch>> result;

        // With retry false an empty match yields (0, null) below, which also stops
        // fetchRemoteMatches from recursing again.
        if (matchedBooks.isEmpty()) {
            // 没有匹配
            result = retry ? fetchRemoteMatches(candidates, chapterIndex, pageNumber) : null;
        } else if (matchedBooks.size() == 1) {
            // 唯一匹配，保存进度后直接返回
            int bookId = matchedBooks.get(0).bookId;
            result = new Pair<>(bookId, null);
            // Progress is saved only for a single unambiguous match, so a later lookup returns
            // this book directly.
            saveProgress(chapterIndex, pageNumber, bookId);
        } else {
            // 多个匹配，需要 UI 进一步选择
            result = new Pair<>(0, matchedBooks);
        }

        // Guarantees a non-null Pair; a first value of 0 with null list means no book was found.
        if (result == null) result = new Pair<>(0, null);

        return result;
    }

    /**
     * 从本地数据库加载当前用户的课本
     *
     * @return List<ClassroomBook2>，若无则返回空列表
     */
    public static List<ClassroomBook2> loadUserBooks() {
        ClassroomDatabase db = ClassroomDatabase.getInstance(BaseApplication.instance);

        List<ClassroomEntry> usperEntryList = db.pageDao().getEntries(BaseApplication.instance.getCurrentUser().id);
        ClassroomDataDao dataDao = db.classroomDataDao();

        List<Integer> shelfIds = new ArrayList<>();

        // Collects shelf ids of every entry of the user; books on those shelves form the candidate
        // set.
        for (ClassroomEntry classroomEntry : usperEntryList) {
            shelfIds.add(classroomEntry.shelfId);
        }
        List<ClassroomBook2> userBooks = dataDao.findByIds(shelfIds);

        // Never returns null, so callers may iterate without a check.
        return userBooks == null ? new ArrayList<>() : userBooks;
    }

    /**
     * 从本地数据库按 bookId 查找课本信息
     *
     * @param bookId 课本 ID
     * @return ClassroomBook2 实例，找不到返回 null
     */
    public static ClassroomBook2 findBookById(int bookId) {
        ClassroomDatabase db = ClassroomDatabase.getInstance(BaseApplication.instance);
        return db.classroomDataDao().findById(bookId);
    }

    /**
     * 按章节索引和子索引查找当前用户的阅读进度记录
     *
     * @param chapterIndex 章节索引
     * @param childIndex   子索引
     * @return ClassroomProgress 或 null
     */
    public static ClassroomProgress findProgress(int chapterIndex, int childIndex) {
        ClassroomDatabase db = ClassroomDatabase.getInstance(BaseApplication.instance);
        return db.progressDao().find(BaseApplication.instance.getCurrentUser().id, chapterIndex, childIndex);
    }

    /**
     * 在 candidates 中找出含有指定页面记录的教材集合。
     *
     * @param bookId       目标书籍 ID
     * @param companyId    目标书籍的 companyId
     * @param candidates   候选教材集合
     * @return 包含命中教材的 BookMatch 列表
     */
    public static List<BookMatch> filterMatches(int bookId, int companyId, List<ClassroomBook2> candidates) {
        List<BookMatch> results = new ArrayList<>();
        ClassroomDatabase db = ClassroomDatabase.getInstance(BaseApplication.instance);
        PageRecordDao pageDao = db.pageRecordDao();

        for (ClassroomBook2 book : candidates) {
            List<ClassroomPageRecord> pages = pageDao.getPages(book.groupId);
            boolean exist = false;

            // 查找目标页面
            for (ClassroomPageRecord page : pages) {
                // A classroom counts only if one of its records has both the same book and
                // company, the two ids the grade list stores in each record.
                if (bookId == page.bookId && companyId == page.companyId) {
                    exist = true;
                    break;
                }
            }

            // Excluded books are dropped even when the page exists in them.
            if (exist && !book.isExpired()) {
                results.add(new BookMatch(book.groupId, book.groupName));
            }
        }

        return results;
    }

    /**
     * 获取已保存进度中的教材 ID，仅对 ItemTypes.isClassroomType 为 true 的类型有效。
     *
     * @param bookId       目标书籍 ID
     * @param companyId    目标书籍的 companyId
     * @param readerType   阅读器类型，不符合时直接返回 0
     * @return 已保存的教材 ID（>0）；否则返回 0
     */
    public static int getSavedClassroomId(int bookId, int companyId, int readerType) {
        int classroomId = 0;
        if(ItemTypes.isClassroomType(readerType)) {
            // Looked up in saveProgress's order (bookId, companyId).
            ClassroomProgress progress = findProgress(bookId, companyId);
            if (progress != null) {
                int result = progress.bookId;
                // Non-positive stored ids are treated as no saved progress and give 0.
                if (result > 0) classroomId = result;
            }
        }
        return classroomId;
    }

    public static int parseSavedPage(String bookId, String companyId, String readerType){
        // Each string must parse as an int or NumberFormatException is thrown; values go to
        // getSavedClassroomId positionally.
        return getSavedClassroomId(Integer.parseInt(bookId), Integer.parseInt(companyId), Integer.parseInt(readerType));
    }

    public static Pair<Integer, List<BookMatch>> findMatches(int bookId, int companyId) {
        return resolveMatches(bookId, companyId);
    }

    /**
     * 解析给定页面对应的课本匹配结果
     *
     * @param bookId       目标书籍 ID
     * @param companyId    目标书籍的 companyId
     * @return 包含 BookId 或候选列表的 Pair
     */
    private static Pair<Integer, List<BookMatch>> resolveMatches(int bookId, int companyId) {
        // 检查本地保存的进度
        ClassroomProgress progress = findProgress(bookId, companyId);
        // A saved progress record short-circuits matching, returning its bookId even when it is 0.
        if (progress == null) {
            // 无进度记录
            List<ClassroomBook2> userBooks = loadUserBooks();
            // When the local list is empty, books are fetched remotely; the list
            // passed in is refilled there.
            if (CollectionUtils.isEmpty(userBooks)) {
                // 本地无教材记录，从远程获取后再匹配
                return fetchRemoteMatches(userBooks, bookId, companyId);
            } else {
                // 本地有记录，直接匹配
                return matchCandidates(userBooks,true, bookId,  companyId);
            }
        } else {
            // 有进度记录，直接返回
            return new Pair<>(progress.bookId, null);
        }
    }

    /**
     * 从远程获取课本列表，替换候选集后再匹配
     *
     * @param candidates   候选集，拿到远程结果时会被替换
     * @param bookId       目标书籍 ID
     * @param companyId    目标书籍的 companyId
     * @return 包含 BookId 或候选列表的 Pair
     */
    private static Pair<Integer, List<BookMatch>> fetchRemoteMatches(List<ClassroomBook2> candidates, int bookId, int companyId) {
        // AtomicReference lets the callbacks store the result; it is read right after the call,
        // which waits for the server's answer (the request is asynchronous, and its answer is
        // delivered on the main thread: callers run this off the main thread).
        AtomicReference<Pair<Integer, List<BookMatch>>> result = new AtomicReference<>();
        try {
            ApiRequests.getUserGradeAndCourse().toObservable()
                    .blockingSubscribe(response -> {
                        try {
                            Pair<List<ClassroomBook2>, Boolean> pair = ResponseParser.parseAndSaveGrades(response);

                            if (pair != null) {
                                List<ClassroomBook2> fresh = pair.first;

                                // A single reading group is saved only when the response flag is
                                // set and the fresh list is non-empty.
                                if (pair.second && CollectionUtils.isNotEmpty(fresh) && 1 == ReadingRecordUtils.getSaveState(fresh)) {
                                    ReadingRecordUtils.saveClassrooms(fresh);
                                }

                                if (fresh != null) {
                                    // Replaces contents in place, so the caller's list object also
                                    // holds the fresh books afterwards.
                                    candidates.clear();
                                    candidates.addAll(fresh);
                                }
                                // 成功回调中再次尝试匹配
                                result.set(matchCandidates(candidates,false, bookId, companyId));
                            }

                        } catch (JSONException e) {
                            // On a parse error result stays unset and the fallback below gives (0,
                            // null).
                            AppLogger.logError(e);
                        }
                    }, error -> {
                        AppLogger.logError(error);
                        // 请求失败时使用当前候选集匹配
                        result.set(matchCandidates(candidates,false, bookId, companyId));
                    });
        } catch (Exception e) {
            AppLogger.logError(e);
            // 异常时也需要使用当前候选集进行匹配
            result.set(matchCandidates(candidates, false, bookId, companyId));
        }

        // Covers a null parse result, a parse error or a callback not yet run, returning the
        // no-match Pair.
        if (result.get() == null) result.set(new Pair<>(0, null));

        return result.get();
    }

}
