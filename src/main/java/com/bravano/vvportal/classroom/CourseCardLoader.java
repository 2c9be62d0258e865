/*
 * Loads a course's card resource and item list, serves the decoded text of each card page, and
 * keeps per-page pen drawings and pen settings. Loading starts at loadCourse, which reads the
 * course and book rows and finds the linked card resource in the local database. It then lists
 * items either from the database or from a downloaded item list file, and a server sync on the
 * network executor stores the resource so a later local pass can find it. Page requests run under
 * one static lock, fetch or reuse the front, reverse and image files, and cut byte ranges out of
 * the image file. Results leave through LiveData posts and EventBus events, and setup must run
 * first because every path reads the fields it sets.
 */
package com.bravano.vvportal.classroom;

import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import androidx.collection.LruCache;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.course.datasource.local.PPTDatabase;
import com.bravano.vvportal.course.datasource.local.PageDrawingDao;
import com.bravano.vvportal.course.datasource.local.PPTPaint;
import com.bravano.vvportal.course.datasource.local.PaintDao;
import com.bravano.vvportal.course.datasource.local.CourseChapter;
import com.bravano.vvportal.course.datasource.local.ItemPositionDao;
import com.bravano.vvportal.course.datasource.local.ItemIndexEntry;
import com.bravano.vvportal.course.datasource.local.RelCourseItemGroupDao;
import com.bravano.vvportal.course.datasource.local.CardResource;
import com.bravano.vvportal.course.datasource.local.CardResourceDao;
import com.bravano.vvportal.course.datasource.local.CardLink;
import com.bravano.vvportal.course.datasource.local.RelCourseLessonGroupDao;
import com.bravano.vvportal.course.datasource.local.CourseItemCard;
import com.bravano.vvportal.course.datasource.local.CourseItemDao;
import com.bravano.vvportal.course.datasource.local.CourseDetail;
import com.bravano.vvportal.course.datasource.local.ResourceDao;
import com.bravano.vvportal.course.datasource.local.StrokeData;
import com.bravano.vvportal.course.datasource.local.StrokePageData;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.exam.events.PageMediaEvent;
import com.bravano.vvportal.classroom.events.PageContentEvent;
import com.bravano.vvportal.exam.events.PageDrawingEvent;
import com.bravano.vvportal.exam.events.FlagCourseHolder;
import com.bravano.vvportal.exam.events.CardLoadFailedEvent;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.bravano.vvportal.response2.download.FileDownloader;
import com.bravano.vvportal.BaseViewModel;
import com.bravano.vvportal.logs.AppLogger;
import com.blankj.utilcode.util.CollectionUtils;
import com.bravano.vvportal.util.CacheFileUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state for one course card screen: the loaded resource, file texts read into memory,
 * decoded page bytes and unsaved drawings. Work runs on RxJava io threads and on the application's
 * net and disk executors, so results are handed out only through postValue or EventBus posts.
 */
public class CourseCardLoader extends BaseViewModel {
    /**
     * Static, so every loader instance shares it: prepareCardSync and prepareItemPage hold it
     * while preparing a page, so two page preparations never run at the same time, even from
     * different loaders.
     */
    private static final Object lock = new Object();
    private String userToken;
    private int courseId;
    private MediaItem courseMeta;
    private boolean offlineMode;
    private boolean usesNewFormat;
    private CourseInfo courseInfo;
    private BookItem book;
    private CardResource currentCard;
    /**
     * Starts as null; toggleFlag and toggleDisplayMode do nothing until setDisplayMode has posted
     * a value and the main thread has applied it.
     */
    private MutableLiveData<Integer> displayMode = new MutableLiveData<>(null);
    private String resourceKey;
    private String cardIdText;

    private MutableLiveData<CourseInfo> courseInfoData = new MutableLiveData<>();
    private MutableLiveData<BookItem> bookData = new MutableLiveData<>();
    /**
     * Becomes true once loadCourseInfo has read both course and book; while it is false, or not
     * yet applied, loadCourseInfo reads them again.
     */
    private MutableLiveData<Boolean> loadingState = new MutableLiveData<>(false);
    private MutableLiveData<CardResource> currentCardData = new MutableLiveData<>();

    /**
     * Old-format items go here and new-format items to newItemCardsData; usesNewFormat decides
     * which list a load fills.
     */
    private MutableLiveData<List<CourseItemCard>> itemCardsData = new MutableLiveData<>();
    private MutableLiveData<List<CourseDetail>> newItemCardsData = new MutableLiveData<>();

    private MutableLiveData<PPTPaint> penData = new MutableLiveData<>();

    //已加载过的组cache
    private HashMap<Integer, StrokePageData> pageGroupCache = new HashMap<>();
    /**
     * Marks image files with a download in flight: true before FileDownloader starts and false in
     * its callback. A second request for the same file therefore starts no second download and
     * builds the page from the file as it stands.
     */
    private HashMap<File, Boolean> pendingFiles = new HashMap<>();

    /**
     * Maps a resource's front file name to the text read from that file; an empty or missing entry
     * is what makes prepareCardResources fetch the file again. This text is placed before each
     * decoded segment.
     */
    private HashMap<String, String> frontPathMap = new HashMap<>();
    /**
     * Same as frontPathMap for the reverse file; its text is placed after each decoded segment.
     */
    private HashMap<String, String> reversePathMap = new HashMap<>();

    /**
     * Decoded segment bytes keyed by image file path plus segment start, bounded at 2 MiB
     * (2,097,152) because sizeOf counts each entry by its array length. For example, eight
     * 300,000-byte pages total 2,400,000 bytes, so the least recently used ones are dropped.
     */
    private LruCache<String, byte[]> byteCache = new LruCache<String, byte[]>(1024 * 1024 * 2) {
        @Override
        protected int sizeOf(String key, byte[] bytes) {
            return bytes.length;
        }
    };

    /**
     * Runs syncWithServer on the network executor. With fromLocal true the fetched resource is
     * only stored; with false it is also linked to the lesson and the course is reloaded.
     */
    private void runLoadAsync(final boolean fromLocal) {
        BaseApplication.instance.netExecutor.execute(() -> syncWithServer(fromLocal));
    }

    /**
     * Cuts the page text out of the image file and posts it. New-format items carry two positions,
     * start and length, for one segment. Old-format items carry four: front start and length, then
     * reverse start and length, and each side is built only when the item has it. Missing or
     * wrongly sized positions give null texts, and the event is still posted so the page gets an
     * answer.
     */
    private void postPageImages(File imageFile, CardResource currentResource, CourseItemCard itemCard, CourseDetail itemDetail,
                                int imageIndex) {
        String imagePath = null;
        String backTextPath;

        try {
            String frontFilePath = getFrontPath(currentResource.frontFile);
            String backFilePath = getReversePath(currentResource.reverseFile);

            if (usesNewFormat) {
                int[] ranges = itemDetail.positions;
                if (ranges == null || ranges.length != 2) {
                    backTextPath = null;
                    imagePath = null;
                } else {
                    backTextPath = null;
                    imagePath = buildSegmentText(imageFile, currentResource, imageIndex, frontFilePath, backFilePath, ranges[0], ranges[1]);
                }
            } else {
                int[] ranges = itemCard.positions;
                if (ranges == null || ranges.length != 4) {
                    backTextPath = null;
                    imagePath = null;
                } else {
                    // Example: positions {0, 512, 512, 256} give a front segment from bytes 0 to
                    // 511 and a reverse segment from bytes 512 to 767, each wrapped in the same
                    // front and reverse text.
                    imagePath = itemCard.hasFront() ?
                            buildSegmentText(imageFile, currentResource, imageIndex, frontFilePath, backFilePath, ranges[0], ranges[1]) : null;
                    backTextPath = itemCard.hasReverse() ?
                            buildSegmentText(imageFile, currentResource, imageIndex, frontFilePath, backFilePath, ranges[2], ranges[3]) : null;
                }
            }
        } catch (Exception e) {
            // Any read or decode failure is printed and still ends in the post below, with the
            // reverse text cleared.
            e.printStackTrace();
            backTextPath = null;
        }

        // New-format screens get PageContentEvent with one text; old-format screens get
        // PageMediaEvent with front and reverse texts.
        if (usesNewFormat) {
            EventBus.getDefault().post(new PageContentEvent(imageIndex, imagePath));
        } else {
            EventBus.getDefault().post(new PageMediaEvent(imageIndex, imagePath, backTextPath));
        }
    }

    /**
     * Reads the whole downloaded file as text and stores it under the resource's front or reverse
     * file name, the key prepareCardResources checks before fetching again.
     */
    private void cacheFilePath(File cardFile, boolean isFront, CardResource currentResource) {
        String cachedPath = ExamFileUtils.readFileText(cardFile.getAbsolutePath());
        if (isFront) {
            putFrontPath(currentResource.frontFile, cachedPath);
        } else {
            putReversePath(currentResource.reverseFile, cachedPath);
        }
    }

    /**
     * Builds one item model from its JSON and adds it to the list for the current format. In the
     * new format, zip_url is an index into currentCard.zipUrls, and the func object supplies
     * paint, flower, audio and video. Audio and video are kept as JSON array text, and each is 0
     * or an empty string when absent. In the old format, zip_url is read as a string and the
     * listen fields are copied as read.
     */
    private void parseItemJson(List<CourseItemCard> itemCards, List<CourseDetail> itemDetails, JSONObject itemJson,
                               String positionText, int itemId) {
        Object itemModel;
        List cacheList;
        if (usesNewFormat) {
            String zipPath;
            try {
                // An index outside zipUrls, or zipUrls being null, throws here and leaves the zip
                // path empty instead of ending the parse.
                zipPath = currentCard.zipUrls.get(itemJson.optInt("zip_url"));
            } catch (Exception e) {
                e.printStackTrace();
                zipPath = "";
            }
            JSONObject extraFeatures = itemJson.optJSONObject("func");
            String thumbPath = itemJson.optString("thumb_img");
            int bookIndex = itemJson.optInt("sublib_id");

            int pointerCount = 0;
            int autoPlay = 0;
            String audioPath = "";
            String videoPath = "";

            if (extraFeatures != null) {
                pointerCount = extraFeatures.optInt("paint");
                autoPlay = extraFeatures.optInt("flower");
                JSONArray audioArray = extraFeatures.optJSONArray("audio");
                if (audioArray != null) {
                    audioPath = audioArray.toString();
                }
                JSONArray videoArray = extraFeatures.optJSONArray("video");
                videoPath = videoArray != null ? videoArray.toString() : "";
            }

            itemModel = new CourseDetail(
                    currentCard.groupId,
                    itemId,
                    itemJson.optString("item_name"),
                    itemJson.optString("item_identify"),
                    itemJson.optString("sign_idf"),
                    positionText,
                    zipPath,
                    currentCard.baseUrl,
                    thumbPath,
                    bookIndex,
                    pointerCount,
                    autoPlay,
                    audioPath,
                    videoPath
            );
            cacheList = itemDetails;
        } else {
            itemModel = new CourseItemCard(
                    currentCard.groupId,
                    itemId,
                    itemJson.optString("item_name"),
                    itemJson.optString("item_identify"),
                    itemJson.optString("sign_idf"),
                    positionText,
                    itemJson.optString("zip_url"),
                    itemJson.optInt("front_listen_status"),
                    itemJson.optInt("front_record_time"),
                    itemJson.optString("front_listen_file"),
                    itemJson.optInt("reverse_listen_status"),
                    itemJson.optInt("reverse_record_time"),
                    itemJson.optString("reverse_listen_file"),
                    itemJson.optInt("front"),
                    itemJson.optInt("reverse"),
                    currentCard.baseUrl
            );
            cacheList = itemCards;
        }
        // The list is raw so that one add serves both model types; the branch above picks which
        // list receives the item.
        cacheList.add(itemModel);
    }

    /**
     * Parses an item list file into models, stores them and posts them; each entry also yields an
     * index row tying the item to the group and the card. A JSONException ends the loop early, but
     * items gathered before it are still saved and posted. An empty result writes and posts
     * nothing, so observers keep their last list.
     */
    private void loadItemsFromFile(File itemFile) {
        String fileContent = ExamFileUtils.readZipText(currentCard, itemFile, true);
        List<CourseItemCard> itemCards = new ArrayList<>();
        List<CourseDetail> itemDetails = new ArrayList<>();
        List<ItemIndexEntry> indexEntries = new ArrayList<>();

        try {
            JSONArray itemArray = new JSONArray(fileContent);
            for (int i = 0, len = itemArray.length(); i < len; i++) {
                JSONObject itemJson = itemArray.optJSONObject(i);
                JSONObject positionJson = itemJson.optJSONObject("position");
                JSONObject frontJson = positionJson.optJSONObject("front");

                // The empty string is the result when the position parts are absent, so such items
                // are stored with no range.
                String positionText = buildPositionRange(positionJson, frontJson, "");
                int itemId = itemJson.optInt("item_id");

                parseItemJson(itemCards, itemDetails, itemJson, positionText, itemId);
                indexEntries.add(new ItemIndexEntry(currentCard.groupId, currentCard.id, itemId));
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        // Only the list for the current format is written, and saveItemIndex replaces this card's
        // index rows before the list is posted.
        CourseCardDatabase database = CourseCardDatabase.getInstance(BaseApplication.instance);
        if (usesNewFormat) {
            if (CollectionUtils.isNotEmpty(itemDetails)) {
                database.resourceDao().insertAll(itemDetails);
                saveItemIndex(indexEntries, database);
                newItemCardsData.postValue(itemDetails);
            }
        } else {
            if (CollectionUtils.isNotEmpty(itemCards)) {
                database.courseItemDao().insertAll(itemCards);
                saveItemIndex(indexEntries, database);
                itemCardsData.postValue(itemCards);
            }
        }
    }

    /**
     * Makes sure a front or reverse file is on disk and its text is in memory. An existing file is
     * read at once. A missing file is downloaded when the network is up and read in
     * onFrontFileDownloaded, so its text arrives after this returns. Offline, a
     * CardLoadFailedEvent is posted.
     */
    private void ensureCardFile(String downloadPath, File targetFile, boolean isFront, CardResource resource) {
        if (!targetFile.exists()) {
            if (ApiRequests.isNetworkAvailable()) {
                disposables.add(FileDownloader.download(downloadPath, targetFile.getAbsolutePath()).subscribe((result, throwable) ->
                        onFrontFileDownloaded(targetFile, isFront, resource, result, throwable)));
            } else {
                postLoadError();
            }
        } else {
            cacheFilePath(targetFile, isFront, resource);
        }
    }

    /**
     * Reads the course and book rows, posts them, then marks loading done. The read is skipped
     * only when both are held and loadingState already reads true. Both connections are closed in
     * finally, so each open here is matched even when a query fails.
     */
    private void loadCourseInfo() {
        Boolean finished = loadingState.getValue();
        if (courseInfo == null || book == null || finished == null || !finished) {
            CourseDbConnection courseDb = CourseDbHolder.getInstance().openDatabase();
            DbConnection libraryDb = DatabaseManager.getInstance().openDatabase();

            try {
                // cardIdText must hold a decimal integer; anything else throws
                // NumberFormatException, which the catch below prints, leaving courseInfo and book
                // as they were.
                courseInfo = CourseDao.getInstance().queryBook(courseDb, courseId, 10, false, false,
                        Integer.parseInt(cardIdText));
                book = CourseCardRepository.getInstance().getBookItem(libraryDb, courseDb, courseId);

                courseInfoData.postValue(courseInfo);
                bookData.postValue(book);
                loadingState.postValue(true);
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                CourseDbHolder.getInstance().closeDatabase();
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

        /**
         * Like ensureCardFile, but for the item list file: an existing file is parsed at once, a
         * missing one is downloaded and parsed in onItemFileDownloaded, and offline a
         * CardLoadFailedEvent is posted.
         */
        private void ensureItemFile(String downloadPath, File targetFile) {
        if (!targetFile.exists()) {
            if (ApiRequests.isNetworkAvailable()) {
                disposables.add(FileDownloader.download(downloadPath, targetFile.getAbsolutePath()).subscribe((result, throwable) ->
                        onItemFileDownloaded(targetFile, result, throwable)));
            } else {
                postLoadError();
            }
        } else {
            loadItemsFromFile(targetFile);
        }
    }

    /**
     * Prepares an old-format page on an io thread under the shared lock; errors are passed to
     * AppLogger.
     */
    public void requestCardResources(CourseItemCard item, int position) {
        disposables.add(Completable.create(emitter -> prepareCardSync(item, position, emitter))
                .subscribeOn(Schedulers.io()).subscribe(() -> {
                }, AppLogger::log));
    }

    /**
     * Fetches the front file, then the reverse file, then the image file for one page, and builds
     * the page text from the image file. In offline mode the resource comes from the database
     * through the item's chapter instead of from currentCard. With no resource, nothing is fetched
     * or posted.
     */
    private void prepareCardResources(CourseItemCard item, CourseDetail detail, int position) {
        CardResource resource = currentCard;
        // Offline mode needs the chapter that loadLocalItems attached; without it currentCard is
        // used, which loadCardFromDatabase never sets in offline mode.
        if (offlineMode && item != null && item.chapter != null) {
            CardResourceDao resourceDao = CourseCardDatabase.getInstance(BaseApplication.instance).cardResourceDao();
            resource = resourceDao.find(item.chapter.resourceId, item.chapter.groupId);
        }

        if (resource != null) {
            String frontKey = resource.baseUrl + resource.frontFile;
            File frontFile = CacheFileUtils.getCourseFile(courseId, frontKey, "h");
            // The front and reverse files are fetched only when their text is not already held in
            // memory. The image step below then reads whatever text is present at that moment,
            // which is still null when a download failed.
            if (TextUtils.isEmpty(getFrontPath(resource.frontFile))) {
                ensureCardFile(frontKey, frontFile, true, resource);
            }

            String reverseKey = resource.baseUrl + resource.reverseFile;
            File reverseFile = CacheFileUtils.getCourseFile(courseId, reverseKey, "f");
            if (TextUtils.isEmpty(getReversePath(resource.reverseFile))) {
                ensureCardFile(reverseKey, reverseFile, false, resource);
            }

            // New-format pages take the zip name from detail and old-format pages from item, so
            // the caller must pass the one that matches usesNewFormat.
            String imageKey = resource.baseUrl + (usesNewFormat ? detail.zipFile : item.zipFile);
            File imageFile = CacheFileUtils.getCourseFile(courseId, imageKey, "d");
            if (!imageFile.exists()) {
                if (ApiRequests.isNetworkAvailable()) {
                    downloadItemImage(imageFile, imageKey, resource, item, detail, position);
                } else {
                    postLoadError();
                }
            } else {
                postPageImages(imageFile, resource, item, detail, position);
            }
        }
    }

        /**
         * Replaces this card's index rows by deleting them by card id and group and then inserting
         * the new ones, so parsing the file again does not add rows on top of old ones.
         */
        private void saveItemIndex(List<ItemIndexEntry> itemDetails, CourseCardDatabase database) {
        RelCourseItemGroupDao groupDao = database.relCourseItemGroupDao();
        groupDao.deleteByGroupAndLibrary(currentCard.id, currentCard.groupId);
        groupDao.insertAll(itemDetails);
    }

    /**
     * Answers with a page's drawing from memory first, then from the database. Strokes are
     * deserialized before caching, so later edits work on the stroke list. The event is posted
     * even when no drawing exists, with null data. This method keys the map by pagePosition while
     * cachePageGroup keys it by pptId, so callers must pass matching values for both to reach the
     * same entry.
     */
    private void loadPageGroup(int pagePosition, int bookIndex, int pptId) {
        StrokePageData cachedData = pageGroupCache.get(pagePosition);
        if (cachedData == null) {
            PageDrawingDao drawingDao = PPTDatabase.getInstance(BaseApplication.instance).pageDrawingDao();
            cachedData = drawingDao.findDrawing(bookIndex, pptId, pagePosition);
            if (cachedData != null) {
                cachedData.deserializeStrokes();
                pageGroupCache.put(pagePosition, cachedData);
            }
        }
        EventBus.getDefault().post(new PageDrawingEvent(cachedData, pagePosition));
    }

    private void putCachedBytes(String key, byte[] data) {
        byteCache.put(key, data);
    }

    /**
     * Attaches the user's saved chapter position for this card, or null when none is found. The
     * emitter reports true either way, so a missing chapter shows only as card.chapter being null.
     */
    private void fetchCardResource(CourseItemCard card, SingleEmitter<Boolean> emitter) {
        card.chapter = CourseCardDatabase.getInstance(BaseApplication.instance).itemPositionDao().find(courseId,
                BaseApplication.instance.getCurrentUser().id, card.groupId, card.itemId);
        emitter.onSuccess(true);
    }

    private void putReversePath(String cardPath, String value) {
        reversePathMap.put(cardPath, value);
    }

    private void putFrontPath(String cardPath, String value) {
        frontPathMap.put(cardPath, value);
    }

    /**
     * Order matters here: loadCardFromDatabase reads courseInfo.courseId, so course info is loaded
     * first. Without course info the emitter never completes, so no online sync follows. With a
     * card, or in offline mode, items are listed and the emitter completes.
     */
    private void loadCourseAndNotify(boolean fromLocal, CompletableEmitter emitter) {
        loadCourseInfo();
        loadCardFromDatabase();
        if (courseInfo != null) {
            if (currentCard != null || offlineMode) {
                loadCardsForMode();
            } else {
                if (fromLocal) {
                    // No card is linked yet, so the server is asked for one; this pass returns
                    // without completing, and the sync reloads with fromLocal false.
                    runLoadAsync(false);
                    return;
                }
                // A pass with fromLocal false that still finds no card reports failure instead of
                // syncing again, which ends the cycle.
                postLoadError();
            }
            // Completing makes loadCourse call reloadOnlineIfNeeded, which refreshes the resource
            // row from the server without relinking it.
            emitter.onComplete();
        }
    }

    /**
     * Starts at most one download per image file. When a download is already in flight, or the
     * file now exists, the page text is built from the file as it is.
     */
    private void downloadItemImage(File imageFile, String downloadPath, CardResource currentResource, CourseItemCard itemCard,
                                   CourseDetail itemDetail, int imageIndex) {
        Boolean pending = pendingFiles.get(imageFile);
        if ((pending == null || !pending) && !imageFile.exists()) {
            pendingFiles.put(imageFile, true);
            Disposable downloadDisposable = FileDownloader.download(downloadPath, imageFile.getAbsolutePath())
                    .subscribe((result, throwable) -> onItemImageDownloaded(imageFile, currentResource, itemCard, itemDetail, imageIndex, result, throwable));
            disposables.add(downloadDisposable);
        } else {
            postPageImages(imageFile, currentResource, itemCard, itemDetail, imageIndex);
        }
    }

    /**
     * In online mode, syncs with fromLocal true, which stores the resource but does not reload, so
     * the load and sync cycle stops here.
     */
    private void reloadOnlineIfNeeded() {
        if (!offlineMode) {
            runLoadAsync(true);
        }
    }

    /**
     * Fetches the user's saved item positions for the course, stores them, then lists local items.
     * With no network, or when building the request throws, it goes straight to the local listing.
     */
    private void fetchRemoteCards() {
        if (ApiRequests.isNetworkAvailable()) {
            try {
                disposables.add(ApiRequests.requestCardPositions(courseId)
                        .subscribeOn(Schedulers.io())
                        .subscribe((cardResponse, throwable) -> saveCardsFromResponse(cardResponse, throwable)));
                return;
            } catch (Exception e1) {
                AppLogger.log(e1);
            }
        }
        loadLocalItems(false);
    }

    /**
     * Only a sync started with fromLocal false reloads the course; the reload's own follow-up sync
     * uses true, so the cycle stops.
     */
    private void loadLocalFallback(boolean fromLocal) {
        if (!fromLocal) {
            loadCourse(false);
        }
    }

    /**
     * Requests this lesson's card resource and hands the reply to handleCardResponse. It needs the
     * network and courseMeta, and it reads courseInfo for the course id. Without the network or
     * courseMeta, or when building the request throws and is logged, it goes to loadLocalFallback.
     */
    private void syncWithServer(boolean fromLocal) {
        if (ApiRequests.isNetworkAvailable() && courseMeta != null) {
            try {
                disposables.add(ApiRequests.requestCardResource(String.valueOf(courseMeta.parentId), String.valueOf(courseInfo.courseId), userToken,
                        String.valueOf(courseMeta.audioType), cardIdText, resourceKey).subscribe((resourceResponse, throwable) -> handleCardResponse(fromLocal, resourceResponse, throwable)));
                return;
            } catch (Exception e1) {
                AppLogger.log(e1);
            }
        }
        loadLocalFallback(fromLocal);
    }

    /**
     * Runs on the disk executor from reloadPen; the posted pen is the object that the pen setters
     * later change in place.
     */
    private void loadOrCreatePen() {
        // the saved pen; the default one (saved) when none was
        PaintDao paintDao = PPTDatabase.getInstance(BaseApplication.instance).paintDao();
        PPTPaint defaultState = paintDao.find();
        if (defaultState == null) {
            defaultState = new PPTPaint(PPTPaint.DEFAULT_SIZE_PX, PPTPaint.PALETTE[0], 0, false, false);
            paintDao.insert(defaultState);
        }
        penData.postValue(defaultState);
    }

    /**
     * Replaces all saved positions for this course and user with the server's, then lists local
     * items. A null response (the throwable is not read) or a parse error skips the replacement
     * but still lists the stored items.
     */
    private void saveCardsFromResponse(Pair cardResponse, Throwable throwable) {
        try {
            if (cardResponse != null) {
                List<CourseChapter> positions = ResponseParser.parseCollects(cardResponse, courseId);
                ItemPositionDao positionDao = CourseCardDatabase.getInstance(BaseApplication.instance).itemPositionDao();
                positionDao.deleteByCourse(courseId, BaseApplication.instance.getCurrentUser().id);
                positionDao.insertAll(positions);
            }
            loadLocalItems(false);
        } catch (JSONException e2) {
            loadLocalItems(false);
            e2.printStackTrace();
        }
    }

    /**
     * Parses the server resource and stores it. With fromLocal false, saveResource also relinks
     * the lesson to it; with true, only the resource row is inserted and the link is left as it
     * is. Failures are logged, and loadLocalFallback runs in every case.
     */
    private void handleCardResponse(boolean fromLocal, Pair resourceResponse, Throwable throwable) {
        try {
            if (resourceResponse != null) {
                CardResource resource = ResponseParser.parseCardResource(resourceResponse);
                if (resource != null) {
                    if (!fromLocal) {
                        saveResource(resource);
                    } else {
                        CourseCardDatabase.getInstance(BaseApplication.instance).cardResourceDao().insert(resource);
                    }
                }
            }
            if (throwable != null) {
                AppLogger.log(throwable);
            }
        } catch (Exception ignored) {
            AppLogger.log(ignored);
        }
        loadLocalFallback(fromLocal);
    }

    private void prepareCardSync(CourseItemCard item, int position, CompletableEmitter completable) {
        synchronized (lock) {
            prepareCardResources(item, null, position);
        }
    }

    private void postLoadError() {
        EventBus.getDefault().post(new CardLoadFailedEvent());
    }

    /**
     * FileDownloader reports success with the string OK; any other result, including null when the
     * download errored, posts a failure.
     */
    private void onFrontFileDownloaded(File targetFile, boolean isFront, CardResource resource, String response, Throwable throwable) {
        if (response != null && response.equals("OK")) {
            cacheFilePath(targetFile, isFront, resource);
        } else {
            postLoadError();
        }
    }

    /**
     * Finds the card resource linked to this course and lesson, only in online mode and only while
     * no card is held. A resource refreshed later by a sync therefore does not replace the one
     * already in memory.
     */
    private void loadCardFromDatabase() {
        if (currentCard == null && !offlineMode && courseMeta != null) {
            CourseCardDatabase database = CourseCardDatabase.getInstance(BaseApplication.instance);
            List<CardLink> cardLinks = database.relCourseLessonGroupDao().findLessonGroups(courseInfo.courseId, courseMeta.id);
            if (CollectionUtils.isNotEmpty(cardLinks)) {
                // When several links exist, the first one returned is used.
                CardLink cardLink = cardLinks.get(0);
                currentCard = database.cardResourceDao().find(cardLink.groupId, cardLink.libraryId);
                currentCardData.postValue(currentCard);
            }
        }
    }

        private byte[] getCachedBytes(String key) {
        return byteCache.get(key);
    }

    private void onItemFileDownloaded(File targetFile, String response, Throwable throwable) {
        if (response != null && response.equals("OK")) {
            loadItemsFromFile(targetFile);
        } else {
            postLoadError();
        }
    }

    private void prepareItemPage(CourseDetail itemDetail, int position, int bookIndex, int pptId, CompletableEmitter completable) {
        synchronized (lock) {
            // without an item (an old-format card, whose page requestCardResources serves) only the drawing is loaded
            if (itemDetail != null) prepareCardResources(null, itemDetail, position);
            loadPageGroup(position, bookIndex, pptId);
        }
    }

    /**
     * Reads length bytes from offset in the image file and passes them, with the resource, to
     * decryptAndUnzip. For example, offset 512 and length 256 read bytes 512 to 767. An offset of
     * -1 or a length of 0 skips the read and passes null. Read errors are logged, and the file is
     * closed by try-with-resources.
     */
    private byte[] readBytesFromFile(File imageFile, CardResource currentResource, int offset, int length) {
        byte[] buffer = null;
        if (offset != -1 && length != 0) {
            try (RandomAccessFile imageReader = new RandomAccessFile(imageFile, "r")) {
                buffer = new byte[length];
                imageReader.seek(offset);
                imageReader.readFully(buffer);
            } catch (IOException e) {
                AppLogger.log(e);
            }
        }
        return ExamFileUtils.decryptAndUnzip(currentResource, buffer);
    }

    /**
     * With fromRemote true, positions are first refreshed from the server through
     * fetchRemoteCards, which ends by calling this again with false. With false, it lists the
     * user's items for the course and pairs each one with the position whose group and item ids
     * match. Items without a match are posted as loaded.
     */
    private void loadLocalItems(boolean fromRemote) {
        if (fromRemote) {
            loadCardsAsync();
        } else {
            CourseCardDatabase database = CourseCardDatabase.getInstance(BaseApplication.instance);
            List<CourseItemCard> itemCards = database.courseItemDao().findByCourse(courseId, BaseApplication.instance.getCurrentUser().id);
            List<CourseChapter> chapters = database.itemPositionDao().findByCourse(courseId, BaseApplication.instance.getCurrentUser().id);

            for (CourseItemCard item : itemCards) {
                for (CourseChapter chapter : chapters) {
                    if (item.groupId == chapter.groupId && item.itemId == chapter.itemId) {
                        item.chapter = chapter;
                        break;
                    }
                }
                if (item.chapter != null) {
                    // Removing the matched position means each position attaches to at most one
                    // item, and later searches get shorter.
                    chapters.remove(item.chapter);
                }
            }
            itemCardsData.postValue(itemCards);
        }
    }

    /**
     * Download callback for a page image: on success the page text is built and posted, otherwise
     * a failure is posted.
     */
    private void onItemImageDownloaded(File imageFile, CardResource currentResource, CourseItemCard itemCard,
                                       CourseDetail itemDetail, int imageIndex, String response, Throwable throwable) {
        if (response != null && response.equals("OK")) {
            postPageImages(imageFile, currentResource, itemCard, itemDetail, imageIndex);
        } else {
            postLoadError();
        }
        // Cleared after the post whatever the outcome, so a later request can start a new download
        // after a failure.
        pendingFiles.put(imageFile, false);
    }

        private String getReversePath(String cardPath) {
        return reversePathMap.get(cardPath);
    }

    private String getFrontPath(String cardPath) {
        return frontPathMap.get(cardPath);
    }

    /**
     * Returns the front text, then the decoded segment, then the reverse text, or null when no
     * bytes came back. The bytes are decoded with the platform charset, which is UTF-8 on Android.
     * The cache key is the file path plus the start and leaves out the length, so a file at /x/p.d
     * with start 512 uses key /x/p.d/512 and always reuses the first result stored under it.
     */
    private String buildSegmentText(File imageFile, CardResource currentResource, int imageIndex, String prefixText, String suffixText,
                                    int segmentStart, int segmentLength) {
        String cacheKey = imageFile.getAbsolutePath() + "/" + segmentStart;
        byte[] cachedBytes = getCachedBytes(cacheKey);
        if (cachedBytes == null) {
            cachedBytes = readBytesFromFile(imageFile, currentResource, segmentStart, segmentLength);
            if (cachedBytes != null) {
                putCachedBytes(cacheKey, cachedBytes);
            }
        }
        return cachedBytes != null ? prefixText + new String(cachedBytes) + suffixText : null;
    }

    /**
     * Lists the current card's items from the database when the item list file is already on disk
     * and rows exist for this card. A missing file, or a file with no stored rows, goes to
     * ensureItemFile, which downloads or parses it. This file's location uses courseInfo.courseId,
     * while page files use courseId.
     */
    private void loadCardsFromFile() {
        String cardListKey = currentCard.baseUrl + currentCard.itemListFile;
        File cardListFile = CacheFileUtils.getCourseFile(courseInfo.courseId, cardListKey, "i");
        if (cardListFile.exists()) {
            CourseCardDatabase database = CourseCardDatabase.getInstance(BaseApplication.instance);
            List cardList;
            if (usesNewFormat) {
                ResourceDao resourceDao = database.resourceDao();
                cardList = resourceDao.findByResource(currentCard.groupId, currentCard.id);
            } else {
                CourseItemDao itemDao = database.courseItemDao();
                cardList = itemDao.findByResource(currentCard.groupId, currentCard.id);
            }

            if (CollectionUtils.isNotEmpty(cardList)) {
                if (usesNewFormat) {
                    newItemCardsData.postValue(cardList);
                } else {
                    itemCardsData.postValue(cardList);
                }
                return;
            }
        }
        ensureItemFile(cardListKey, cardListFile);
    }

        /**
         * Offline mode builds the list from stored items and server positions; online mode uses
         * the card's item list file.
         */
        private void loadCardsForMode() {
        if (offlineMode) {
            loadLocalItems(true);
        } else {
            loadCardsFromFile();
        }
    }

    /**
     * Turns a position object into stored text. In the new format it gives start,length, so
     * {start:1024,length:300} becomes "1024,300". In the old format it gives the front range, a
     * semicolon, then the reverse range, such as "0,512;512,256". When needed parts are missing,
     * currentText is returned unchanged; in the old format positionJson must not be null.
     */
    private String buildPositionRange(JSONObject positionJson, JSONObject frontJson, String currentText) {
        String positionText = currentText;
        if (usesNewFormat) {
            if (positionJson != null) {
                positionText = positionJson.optLong("start") + "," + positionJson.optLong("length");
            }
        } else {
            JSONObject reverseJson = positionJson.optJSONObject("reverse");
            if (frontJson != null && reverseJson != null) {
                positionText = frontJson.optLong("start") + "," + frontJson.optLong("length") + ";" +
                        reverseJson.optLong("start") + "," + reverseJson.optLong("length");
            }
        }
        return positionText;
    }

    /**
     * Stores the resource and makes it the only one linked to this course and lesson: existing
     * links are deleted before the new CardLink is inserted, and loadCardFromDatabase reads that
     * link on the next pass.
     */
    private void saveResource(CardResource resource) {
        CourseCardDatabase database = CourseCardDatabase.getInstance(BaseApplication.instance);
        database.cardResourceDao().insert(resource);
        RelCourseLessonGroupDao groupDao = database.relCourseLessonGroupDao();
        groupDao.deleteByBookAndLesson(courseInfo.courseId, courseMeta.id);
        groupDao.insertAll(new CardLink(courseInfo.courseId, courseMeta.id, resource.id, resource.groupId));
    }

    /**
     * Must run before any load, because every path reads these fields; it only stores them and
     * starts no work.
     */
    public void setup(int courseId, String userToken, String cardIdText, String resourceKey, MediaItem courseMeta,
                      boolean offlineMode, boolean usesNewFormat) {
        this.courseId = courseId;
        this.userToken = userToken;
        this.cardIdText = cardIdText;
        this.resourceKey = resourceKey;
        this.courseMeta = courseMeta;
        this.offlineMode = offlineMode;
        this.usesNewFormat = usesNewFormat;
    }

    public void setDisplayMode(int mode) {
        displayMode.postValue(mode);
    }

    public MutableLiveData<Integer> getDisplayMode() {
        return displayMode;
    }

    public MutableLiveData<CourseInfo> getCourseInfoData() {
        return courseInfoData;
    }

    public MutableLiveData<BookItem> getBookData() {
        return bookData;
    }

    public MutableLiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public MutableLiveData<List<CourseItemCard>> getItemCardsData() {
        return itemCardsData;
    }

    public MutableLiveData<List<CourseDetail>> getNewItemCardsData() {
        return newItemCardsData;
    }

    public MutableLiveData<PPTPaint> getPenData() {
        return penData;
    }

    public MutableLiveData<CardResource> getCurrentCardData() {
        return currentCardData;
    }

    public void reloadPen() {
        BaseApplication.instance.diskExecutor.execute(() -> loadOrCreatePen());
    }

    /**
     * Switches between 0 and 1, and any value other than 0 becomes 0. getValue reflects postValue
     * only after the main thread applies it, so two quick calls can read the same old mode.
     */
    public void toggleFlag() {
        Integer mode = displayMode.getValue();
        if (mode == null) {
            return;
        }
        setDisplayMode(mode == 0 ? 1 : 0);
    }

    /**
     * Writes every cached page drawing for this book and lesson, replacing what was stored. The
     * values are copied into a list on the calling thread, so later map changes do not alter what
     * the disk executor writes. Strokes are serialized there just before the delete and insert.
     */
    public void savePageGroups() {
        if (pageGroupCache == null || pageGroupCache.size() <= 0) {
            return;
        }

        // These need course metadata and the book to be loaded, or this line throws.
        int lessonId = courseMeta.id;
        int bookId = book.id;
        Collection<StrokePageData> pageGroupValues = pageGroupCache.values();
        ArrayList<StrokePageData> pageGroupList = new ArrayList<>(pageGroupValues);

        BaseApplication.instance.diskExecutor.execute(() -> {
            for (StrokePageData pageData : pageGroupList) {
                pageData.serializeStrokes();
            }
            PageDrawingDao drawingDao = PPTDatabase.getInstance(BaseApplication.instance).pageDrawingDao();
            drawingDao.deleteByBookAndLesson(bookId, lessonId);
            drawingDao.insertAll(pageGroupList);
        });
    }

    /**
     * Looks up the card's chapter on an io thread and posts FlagCourseHolder on the main thread;
     * linked is true after the lookup and null when it throws.
     */
    public void fetchCardLink(CourseItemCard card) {
        disposables.add(Single.<Boolean>create(emitter -> fetchCardResource(card, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((linked, throwable) -> EventBus.getDefault().post(new FlagCourseHolder(linked, card))));
    }

    /**
     * The argument must be the pptId that cachePageGroup used as the key.
     */
    public void removePageGroup(int courseIndex) {
        pageGroupCache.remove(courseIndex);
    }

    public boolean hasPageGroups() {
        return pageGroupCache.size() > 0;
    }

    /**
     * Empties memory at once, then deletes the stored drawings for this book and lesson on the
     * disk executor; courseMeta and book must already be loaded.
     */
    public void clearPageGroups() {
        pageGroupCache.clear();
        int lessonId = courseMeta.id;
        int bookId = book.id;
        BaseApplication.instance.diskExecutor.execute(() -> PPTDatabase.getInstance(BaseApplication.instance).pageDrawingDao().deleteByBookAndLesson(bookId, lessonId));
    }

    public void clearPageCache() {
        clearPageGroups();
    }

    /**
     * The key is pptId; bookIndex and courseIndex are used only when a new page entry is created.
     */
    public void cachePageGroup(List<StrokeData> strokeList, int bookIndex, int courseIndex, int pptId) {
        StrokePageData pageData = pageGroupCache.get(pptId);
        // An empty stroke list adds no page. An existing cached page takes the new strokes, none
        // when all were erased.
        if (strokeList.isEmpty() && pageData == null) {
            return;
        }

        if (pageData != null) {
            pageData.setStrokes(strokeList);
        } else {
            pageData = new StrokePageData(bookIndex, courseIndex, pptId, null);
            pageData.setStrokes(strokeList);
            pageGroupCache.put(pptId, pageData);
        }
    }

    /**
     * Runs loadCourseAndNotify on an io thread, and when it completes, syncs with the server in
     * online mode. syncWithServer calls this again with false after linking a new resource.
     */
    public void loadCourse(boolean fromLocal) {
        disposables.add(Completable.create(emitter -> loadCourseAndNotify(fromLocal, emitter))
                .subscribeOn(Schedulers.io()).subscribe(this::reloadOnlineIfNeeded, AppLogger::log));
    }

    /**
     * Runs fetchRemoteCards on the network executor; offline loading uses this to refresh
     * positions before listing items.
     */
    public void loadCardsAsync() {
        BaseApplication.instance.netExecutor.execute(() -> fetchRemoteCards());
    }

    /**
     * Each pen setter changes the held pen in place, posts it again and stores it on the disk
     * executor, so the stored pen follows every change.
     */
    public void setPenMode(int mode) {
        PPTPaint pen = penData.getValue();
        if (pen != null) {
            pen.setMode(mode);
        }
        penData.postValue(pen);
        BaseApplication.instance.diskExecutor.execute(() -> PPTDatabase.getInstance(BaseApplication.instance).paintDao().insert(pen));
    }

    public void setPenUndoRedo(boolean canUndo, boolean canRedo) {
        PPTPaint pen = penData.getValue();
        if (pen != null) {
            pen.setCanUndo(canUndo);
            pen.setCanRedo(canRedo);
        }
        penData.postValue(pen);
        BaseApplication.instance.diskExecutor.execute(() -> PPTDatabase.getInstance(BaseApplication.instance).paintDao().insert(pen));
    }

    public void setPenSize(int size) {
        PPTPaint pen = penData.getValue();
        if (pen != null) {
            pen.setSize(size);
        }
        penData.postValue(pen);
        BaseApplication.instance.diskExecutor.execute(() -> PPTDatabase.getInstance(BaseApplication.instance).paintDao().insert(pen));
    }

    public void setPenColor(int color) {
        PPTPaint pen = penData.getValue();
        if (pen != null) {
            pen.setColor(color);
        }
        penData.postValue(pen);
        BaseApplication.instance.diskExecutor.execute(() -> PPTDatabase.getInstance(BaseApplication.instance).paintDao().insert(pen));
    }

    /**
     * Prepares a new-format page's text and its drawing on an io thread; errors are passed to
     * AppLogger.
     */
    public void requestItemPage(final CourseDetail itemDetail, final int position, final int bookIndex, final int pptId) {
        disposables.add(Completable.create(emitter -> prepareItemPage(itemDetail, position, bookIndex, pptId, emitter))
                .subscribeOn(Schedulers.io()).subscribe(() -> {
                }, AppLogger::log));
    }

    /**
     * Flips between 1 and 2; any other mode, 0 included, is left unchanged.
     */
    public void toggleDisplayMode() {
        Integer mode = displayMode.getValue();
        if (mode == null) {
            return;
        }
        switch (mode) {
            case 1:
                setDisplayMode(2);
                break;
            case 2:
                setDisplayMode(1);
                break;
        }
    }
}
