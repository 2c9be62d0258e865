/*
 * Serves bookshelf, catalog, search and account data to other screens through named broadcasts,
 * and keeps screen state across activity recreation because the instance is retained.
 * ActionReceiver sends each incoming action to a handle method, which either answers from a field
 * held here or queues a load on the shared application executor. Each load opens the main database
 * holder, and the course holder where the query needs it, runs a repository or DAO query, and
 * closes what it opened in finally. Results go back as a reply broadcast, or as an EventBus post
 * for the shelf and for a single series. Some replies carry the list itself, while others carry
 * only flags and leave the data in a field here. The remaining accessors let screens park loaders,
 * helpers, caches and positions here so that they outlive their own views.
 */
package com.bravano.vvportal.fragment.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.core.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.dao2.BookShelfManager;
import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.shelf.model.ShelfBookHolder;
import com.bravano.vvportal.shelf.model.ShelfData;
import com.bravano.vvportal.helper.BookshelfLoader;
import com.bravano.vvportal.helper.DataLoader;
import com.bravano.vvportal.helper.PageLoader;
import com.bravano.vvportal.helper.SearchHelper;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.microlib.bean.GroupItem;
import com.bravano.vvportal.microlib.model.SearchResult;
import com.bravano.vvportal.model.BookEntry;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.CategoryGroup;
import com.bravano.vvportal.model.PurchaseItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.SeriesDetailData;
import com.bravano.vvportal.model.ServiceHolder;
import com.bravano.vvportal.model.ServiceItem;
import com.bravano.vvportal.model.ShelfItem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookshelfFragment extends BaseFragment2 {
    private ServiceHolder serviceHolder;
    //search
    private List<SearchResult> bookSetHolders = new ArrayList<>();
    private SearchHelper searchHelper;
    /**
     * Created in onCreate, so putKeywordPositions and getKeywordPositions need onCreate to have
     * run first. A keyword that was never stored reads back as null.
     */
    private HashMap<String, SparseIntArray> keywordPositions;//searchPos

    //pos
    private SparseIntArray pagerPositions;//pagerPositionsMap

    //bookset
    private ArrayList<CategoryChannel> bookSets;
    private List<GroupItem> bookSetItems;

    //cover
    private Bitmap coverBitmap;//cvBit

    private List<CategoryGroup> categories;
    private SeriesDetailData categoryTree;

    //page
    private Map<String, Map<String, List<GroupItem>>> pageCache = new HashMap<>();//pageCache
    /**
     * Created eagerly and cleared by clearCaches. If a caller sets it to null, getPageCounts
     * creates a fresh map on the next read.
     */
    private Map<String, Integer> pageCounts = new HashMap<>();//pageCounts
    /**
     * Follows the same lifecycle as pageCounts: an eager map, recreated by getPageFlags after a
     * null set, and emptied by clearCaches.
     */
    private Map<String, Boolean> pageFlags = new HashMap<>();//pageFlags
    /**
     * handleRecGet creates the inner array for an org before it queues any load. loadPage depends
     * on that when it writes the fetched page into the inner array without a null check.
     */
    private SparseArray<SparseArray<ArrayList<CategoryChannel>>> pageDataCache;//数据库缓存 orgId -> pageId -> data

    /**
     * Registered in onCreate and unregistered in onDestroy. For a retained instance each of those
     * runs once, not on every activity recreation.
     */
    private ActionReceiver actionReceiver;//action event

    private DataLoader dataLoader;
    private BookshelfLoader loader;
    private PageLoader pageLoader;

    private List<CategoryChannel> series;
    private ArrayList<BookItem> recommendList;
    private ArrayList<BookItem> channelList;

    @Override
    protected void onContextAttached(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageDataCache = new SparseArray<>();
        keywordPositions = new HashMap<>();

        // The retained instance keeps its caches and its receiver registration through host
        // recreation until the fragment is finally destroyed. onCreate does not run again for it,
        // so the maps above are not rebuilt.
        setRetainInstance(true);
        registerActions();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The filter decides which of the ten actions reach onReceive. An action missing here is never
     * delivered. An action added here without a matching switch case is received and then dropped.
     */
    private void registerActions() {
        final IntentFilter actionFilter = new IntentFilter();
        actionReceiver = new ActionReceiver();

        actionFilter.addAction("get_book_set_data");
        actionFilter.addAction("get_rec_data");
        actionFilter.addAction("get_category_data");
        actionFilter.addAction("get_service_data");

        actionFilter.addAction("BS_GET_DATA");
        actionFilter.addAction("BS_SERIES_GET_DATA");

        actionFilter.addAction("per_get_purchase");
        actionFilter.addAction("per_get_msg");

        actionFilter.addAction("search_get_keyword");
        actionFilter.addAction("search_get_record");

        BroadcastHelper.registerReceiver(actionReceiver, actionFilter);
    }

    /**
     * Inner, non-static class, so the handlers can reach this fragment's caches. It only
     * dispatches. All database work runs later in tasks on the application executor.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action is ignored. An action with no matching case falls
            // through the switch with no effect.
            if (action == null) {
                return;
            }

            switch (action) {
                case "get_book_set_data":
                    handleBookSetGet(intent);
                    break;

                case "get_rec_data":
                    handleRecGet(intent);
                    break;

                case "get_category_data":
                    handleCategoryGet(intent);
                    break;

                case "get_service_data":
                    handleServiceGet(intent);
                    break;

                case "per_get_purchase":
                    handlePurchaseGet(intent);
                    break;

                case "per_get_msg":
                    handleMsgGet(intent);
                    break;

                case "search_get_keyword":
                    handleKeywordGet();
                    break;

                case "search_get_record":
                    handleRecordGet();
                    break;

                case "BS_GET_DATA":
                    handleBsUpdate(intent);
                    break;

                case "BS_SERIES_GET_DATA":
                    handleSeriesGet(intent);
                    break;
            }
        }
    }

    private void handleBsUpdate(Intent intent) {
        // Defaults to false when the extra is absent. The flag is carried unchanged into the
        // ShelfData that loadBookshelf posts.
        boolean whetherUpdateFlag = intent.getBooleanExtra("KEY_BS_UPDATE_FLAG", false);
        loadBookshelf(whetherUpdateFlag);
    }

    private void handleSeriesGet(Intent intent) {
        // A missing extra yields -1, and the check below treats that as no series, so nothing is
        // loaded or posted.
        int seriesId = intent.getIntExtra("KEY_BOOKSHELF_SERIES_ID", -1);
        boolean payStatus = intent.getBooleanExtra("KEY_BOOKSHELF_SERIES_PAY_STATUS", false);

        if (seriesId != -1)
            loadSeriesData(seriesId, payStatus);
    }

    /**
     * On the executor, the identifier list from BookDao is read first because getSeries takes it
     * as an argument together with the id and pay status. The result is posted wrapped in
     * ShelfBookHolder over EventBus from the executor thread. On any exception the error is logged
     * and nothing is posted. Both holders are closed in finally either way.
     */
    private void loadSeriesData(int seriesId, boolean payStatus) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDbConnection = CourseDbHolder.getInstance().openDatabase();

            try {
                ArrayList<String> subTableNames = BookDao.getInstance().getIdentifierList(dbConnection);

                Series series = CourseCardRepository.getInstance().getSeries(dbConnection, courseDbConnection, seriesId, true, payStatus, subTableNames, true, -1);

                EventBus.getDefault().post(new ShelfBookHolder(series));
            } catch (Exception e) {
                AppLogger.log(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        });
    }

    private void handleKeywordGet() {
        // Keywords and search records have no in-memory copy, so every request for them goes to
        // the database.
        BaseApplication.instance.executor.execute(this::loadKeywords);
    }

    private void handleRecordGet() {
        BaseApplication.instance.executor.execute(this::loadRecords);
    }

    private void handlePurchaseGet(Intent intent) {
        // The scroll flag is not used for the load itself. It is only echoed back in the reply
        // broadcast.
        boolean scrollRecyclerView = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);

        BaseApplication.instance.executor.execute(() -> loadPurchases(scrollRecyclerView));
    }

    private void handleMsgGet(Intent intent) {
        // The current user is read on the thread that receives the broadcast. With no user, no
        // task is queued and no per_return_msg reply is sent. Both captured ints hold the same
        // current-user id.
        if (BaseApplication.instance.getCurrentUser() != null) {
            int userId = BaseApplication.instance.getCurrentUser().id;
            int accountId = BaseApplication.instance.getCurrentUser().id;

            boolean scrollRecyclerView = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);

            BaseApplication.instance.executor.execute(() -> loadMessages(userId, accountId, scrollRecyclerView));
        }
    }

    private void handleServiceGet(Intent intent) {
        boolean scrollRecyclerView = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);

        BaseApplication.instance.executor.execute(() -> loadServices(scrollRecyclerView));
    }

    private void handleRecGet(Intent intent) {
        // Defaults to true, so an intent without the extra always goes to the database.
        boolean whetherGetDbData = intent.getBooleanExtra("WHETHER_GET_DB_DATA", true);
        boolean whetherClearPagerPosition = intent.getBooleanExtra("WHETHER_CLEAR_PAGER_POSITION", false);
        boolean scrollRecyclerView = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        String pageVolleyTag = intent.getStringExtra("PAGE_DATA_PAGE_VOLLEY_TAG");
        int pageId = intent.getIntExtra("PAGE_DATA_ID", -1);
        int orgId = intent.getIntExtra("CHANNEL_ORG_ID", -1);
        int appId = intent.getIntExtra("CHANNEL_APP_ID", -1);
        boolean orgPage = intent.getBooleanExtra("CHANNEL_ORG_PAGE", false);

        // The org's inner array is created before the branch so that a later loadPage can store
        // into it. If CHANNEL_ORG_ID is missing, pages are filed under org -1.
        SparseArray<ArrayList<CategoryChannel>> sparseArray = pageDataCache.get(orgId);
        if (sparseArray == null) {
            sparseArray = new SparseArray<>();
            pageDataCache.put(orgId, sparseArray);
        }
        ArrayList<CategoryChannel> page = sparseArray.get(pageId);
        // The page is served from memory only when the caller allows it and the cached page is
        // non-empty. For example, WHETHER_GET_DB_DATA false with orgId 3, pageId 7 and four cached
        // channels replies at once. A forced reload, or an empty or absent page, queues loadPage
        // instead. If pageId is -1, nothing is loaded and no reply is sent.
        if (!whetherGetDbData && page != null && !page.isEmpty())
            returnPage(whetherClearPagerPosition, scrollRecyclerView, pageVolleyTag);
        else if (pageId != -1)
            BaseApplication.instance.executor.execute(() -> loadPage(pageId, appId, orgId, orgPage, whetherClearPagerPosition, scrollRecyclerView, pageVolleyTag));
    }

    /**
     * Page replies carry only flags, so the page list itself is read here. Returns null when the
     * org has no entry or the page was never stored.
     */
    public ArrayList<CategoryChannel> getPage(int pageId, int orgId) {
        SparseArray<ArrayList<CategoryChannel>> sparseArray = pageDataCache.get(orgId);
        return sparseArray == null ? null : sparseArray.get(pageId);
    }

    /**
     * Unlike handleMsgGet, this checks for a user on the executor thread. With no user the
     * database is opened and closed and no reply goes out.
     */
    private void loadServices(boolean scrollRecyclerView) {
        DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();

        try {
            if (BaseApplication.instance.getCurrentUser() != null) {
                int userId = BaseApplication.instance.getCurrentUser().id;
                ArrayList<ArrayList<ServiceItem>> serviceItems = CourseCardRepository.getInstance().getServices(dbConnection, userId);
                returnServices(serviceItems, scrollRecyclerView);
            }
        } catch (Exception e) {
            AppLogger.log(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * The fetched list replaces any older copy for this org and page before the reply is
     * broadcast, so getPage called after the reply returns the new list. If the query throws,
     * nothing is stored and no reply is sent.
     */
    private void loadPage(int pageId, int appId, int orgId, boolean orgPage, boolean whetherClearPagerPosition, boolean scrollRecyclerView, String pageVolleyTag) {
        DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
        CourseDbConnection courseDbConnection = CourseDbHolder.getInstance().openDatabase();

        try {
            ArrayList<CategoryChannel> page = CourseCardRepository.getInstance().getPageData(dbConnection, courseDbConnection, pageId, appId, orgId, orgPage);
            pageDataCache.get(orgId).put(pageId, page);
            returnPage(whetherClearPagerPosition, scrollRecyclerView, pageVolleyTag);
        } catch (Exception e) {
            AppLogger.log(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            CourseDbHolder.getInstance().closeDatabase();
        }
    }

    private void handleCategoryGet(Intent intent) {
        boolean whetherGetDbData = intent.getBooleanExtra("WHETHER_GET_DB_DATA", true);
        boolean scrollRecyclerView = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);

        // Reloads when the caller asks or when no non-empty list is held. Otherwise it replies at
        // once, and the reply carries only the scroll flag.
        if (whetherGetDbData || categories == null || categories.isEmpty())
            BaseApplication.instance.executor.execute(() -> loadCategories(scrollRecyclerView));
        else
            returnCategories(scrollRecyclerView);
    }

    private void loadCategories(boolean scrollRecyclerView) {
        DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();

        try {
            // Assigned before the reply. If the query throws, the previous list stays in place and
            // no reply goes out.
            categories = CourseCardRepository.getInstance().getCategories(dbConnection, -1);
            returnCategories(scrollRecyclerView);
        } catch (Exception e) {
            AppLogger.log(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private void loadBookSets(boolean whetherClearPagerPosition, boolean scrollRecyclerView) {
        DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
        CourseDbConnection courseDbConnection = CourseDbHolder.getInstance().openDatabase();

        try {
            // Replaces bookSets before replying. The reply carries only flags, and getBookSets
            // exposes the list itself.
            bookSets = CourseCardRepository.getInstance().getBookSets(dbConnection, courseDbConnection, 5);
            returnBookSets(whetherClearPagerPosition, scrollRecyclerView);
        } catch (Exception e) {
            AppLogger.log(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            CourseDbHolder.getInstance().closeDatabase();
        }
    }

    private void handleBookSetGet(Intent intent) {
        boolean whetherGetDbData = intent.getBooleanExtra("WHETHER_GET_DB_DATA", true);
        boolean whetherClearPagerPosition = intent.getBooleanExtra("WHETHER_CLEAR_PAGER_POSITION", false);
        boolean scrollRecyclerView = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);

        // For example, WHETHER_GET_DB_DATA false with twelve held book sets replies at once. The
        // same intent still queues loadBookSets when bookSets is null or empty.
        if (whetherGetDbData || bookSets == null || bookSets.isEmpty())
            BaseApplication.instance.executor.execute(() -> loadBookSets(whetherClearPagerPosition, scrollRecyclerView));
        else
            returnBookSets(whetherClearPagerPosition, scrollRecyclerView);
    }

    private void loadPurchases(boolean whetherScrollRv) {
        DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
        CourseDbConnection courseDbConnection = CourseDbHolder.getInstance().openDatabase();

        try {
            // Purchases are not kept in a field. The list travels only inside the
            // per_return_purchase reply.
            ArrayList<PurchaseItem> purchase = BookDao.getInstance().getPurchases(dbConnection, courseDbConnection);
            returnPurchases(purchase, whetherScrollRv);
        } catch (Exception e) {
            AppLogger.log(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            CourseDbHolder.getInstance().closeDatabase();
        }
    }

    private void loadMessages(int appId, int accountId, boolean whetherScrollRv) {
        DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
        CourseDbConnection courseDbConnection = CourseDbHolder.getInstance().openDatabase();

        try {
            // Messages are not cached either. Each request runs the query again and sends the
            // whole list in the reply.
            ArrayList<BookEntry> msgList = CourseCardRepository.getInstance().getMessages(dbConnection, courseDbConnection, appId, accountId);
            returnMessages(msgList, whetherScrollRv);
        } catch (Exception e) {
            AppLogger.log(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            CourseDbHolder.getInstance().closeDatabase();
        }
    }

    private void loadRecords() {
        DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();

        try {
            // Records go straight into the reply without being stored, and a failed query sends no
            // reply.
            ArrayList<String> records = CourseCardRepository.getInstance().getSearchRecords(dbConnection);
            returnRecords(records);
        } catch (Exception e) {
            AppLogger.log(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private void loadKeywords() {
        DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();

        try {
            ArrayList<String> keywords = CourseCardRepository.getInstance().getKeywords(dbConnection);
            returnKeywords(keywords);
        } catch (Exception e) {
            AppLogger.log(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    //返回
    private void returnKeywords(ArrayList<String> keywords) {
        Intent intent = new Intent("search_return_keyword");
        // An ArrayList matches putExtra(String, Serializable), so every list reply here is
        // attached as a Serializable extra under KEY_DATA_FRAG_DATA.
        intent.putExtra("KEY_DATA_FRAG_DATA", keywords);
        BroadcastHelper.sendBroadcast(intent);
    }

    private void returnMessages(ArrayList<BookEntry> msgList, boolean whetherScrollRv) {
        Intent intent = new Intent("per_return_msg");
        intent.putExtra("KEY_DATA_FRAG_DATA", msgList);
        intent.putExtra("WHETHER_SCROLL_RV", whetherScrollRv);
        BroadcastHelper.sendBroadcast(intent);
    }

    private void returnBookSets(boolean whetherClearPagerPosition, boolean scrollRecyclerView) {
        // Carries only the two flags. The book sets stay in bookSets.
        Intent intent = new Intent("return_book_set_data");
        intent.putExtra("WHETHER_CLEAR_PAGER_POSITION", whetherClearPagerPosition);
        intent.putExtra("WHETHER_SCROLL_RV", scrollRecyclerView);
        BroadcastHelper.sendBroadcast(intent);
    }

    private void returnCategories(boolean scrollRecyclerView) {
        // Carries only the scroll flag. The categories stay in this fragment's categories field.
        Intent intent = new Intent("return_category_data");
        intent.putExtra("WHETHER_SCROLL_RV", scrollRecyclerView);
        BroadcastHelper.sendBroadcast(intent);
    }

    private void returnPage(boolean whetherClearPagerPosition, boolean scrollRecyclerView, String pageVolleyTag) {
        // The tag is appended to the action, so only a receiver registered for that exact suffixed
        // action gets the reply. By Java string concatenation, a null tag makes the action end in
        // "null".
        Intent intent = new Intent("return_page_data" + pageVolleyTag);
        intent.putExtra("WHETHER_SCROLL_RV", scrollRecyclerView);
        intent.putExtra("WHETHER_CLEAR_PAGER_POSITION", whetherClearPagerPosition);
        BroadcastHelper.sendBroadcast(intent);
    }

    private void returnRecords(ArrayList<String> records) {
        Intent intent = new Intent("search_return_record");
        intent.putExtra("KEY_DATA_FRAG_DATA", records);
        BroadcastHelper.sendBroadcast(intent);
    }

    private void returnServices(ArrayList<ArrayList<ServiceItem>> serviceItems, boolean scrollRecyclerView) {
        // The services arrive as a list of lists and are passed on in that nested shape without
        // change.
        Intent intent = new Intent("return_service_data");
        intent.putExtra("KEY_DATA_FRAG_DATA", serviceItems);
        intent.putExtra("WHETHER_SCROLL_RV", scrollRecyclerView);
        BroadcastHelper.sendBroadcast(intent);
    }

    private void returnPurchases(ArrayList<PurchaseItem> purchases, boolean whetherScrollRv) {
        Intent intent = new Intent("per_return_purchase");
        intent.putExtra("KEY_DATA_FRAG_DATA", purchases);
        intent.putExtra("WHETHER_SCROLL_RV", whetherScrollRv);
        BroadcastHelper.sendBroadcast(intent);
    }

    private void loadBookshelf(boolean whetherUpdateFlag) {
        // The account is read on the calling thread and userId is captured before the task is
        // queued. With no account nothing is loaded and no event is posted.
        if (BaseApplication.instance.getCurrentUser() == null)
            return;
        final int userId = BaseApplication.instance.getCurrentUser().id;

        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDbConnection = CourseDbHolder.getInstance().openDatabase();

            ShelfData data;

            try {
                Pair<ArrayList<ShelfItem>, ArrayList<BookItem>> pair = BookShelfManager.getInstance().queryShelfPage(dbConnection, courseDbConnection, userId);
                ArrayList<ShelfItem> books = pair.first;

                // A null book list is passed on unsorted. ShelfData receives whatever queryShelfPage
                // returned.
                if (books != null) {
                    // descending by timestamp
                    Collections.sort(books, (o1, o2) -> Long.compare(o2.time, o1.time));
                }

                ArrayList<BookItem> series = pair.second;

                // Built and posted only when the query succeeds. An exception skips the post, so
                // subscribers get no ShelfData for that request.
                data = new ShelfData(whetherUpdateFlag, books, series);

                EventBus.getDefault().post(data);
            } catch (Exception e) {
                AppLogger.log(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDbHolder.getInstance().closeDatabase();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy. For a retained fragment this runs only on final
        // destruction, not when the activity is rotated.
        BroadcastHelper.unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    public List<CategoryChannel> getSeries() {
        return series;
    }

    public void setSeries(List<CategoryChannel> series) {
        this.series = series;
    }

    public List<GroupItem> getBookSetItems() {
        return bookSetItems;
    }

    public void setBookSetItems(List<GroupItem> bookSetItems) {
        this.bookSetItems = bookSetItems;
    }

    public SeriesDetailData getCategoryTree() {
        return categoryTree;
    }

    public void setCategoryTree(SeriesDetailData categoryTree) {
        this.categoryTree = categoryTree;
    }

    public Map<String, Boolean> getPageFlags() {
        // Recreated on demand, so callers never get null even after setPageFlags(null).
        if (pageFlags == null) {
            pageFlags = new HashMap<>();
        }
        return pageFlags;
    }

    public void setPageFlags(Map<String, Boolean> pageFlags) {
        this.pageFlags = pageFlags;
    }

    /**
     * On a miss, an empty map is stored under the key and then returned, so writes into it
     * persist. For example, getPageCache("a").put("1", list) followed by getPageCache("a") yields
     * a map that holds "1".
     */
    public Map<String, List<GroupItem>> getPageCache(String key) {
        Map<String, List<GroupItem>> orDefault = pageCache.get(key);
        if (orDefault == null) {
            orDefault = new HashMap<>();
            pageCache.put(key, orDefault);
        }
        return orDefault;
    }

    public void putPageCache(Map<String, List<GroupItem>> value, String key) {
        // Replaces the whole inner map for the key rather than merging entries into it.
        pageCache.put(key, value);
    }

    public Map<String, Integer> getPageCounts() {
        // Recreated on demand in the same way as getPageFlags.
        if (pageCounts == null) {
            pageCounts = new HashMap<>();
        }
        return pageCounts;
    }

    public void setPageCounts(Map<String, Integer> pageCounts) {
        this.pageCounts = pageCounts;
    }

    public List<SearchResult> getBookSetHolders() {
        return bookSetHolders;
    }

    public void setBookSetHolders(List<SearchResult> bookSetHolders) {
        this.bookSetHolders = bookSetHolders;
    }

    public void setCoverBitmap(Bitmap bitmap) {
        this.coverBitmap = bitmap;
    }

    public ArrayList<CategoryChannel> getBookSets() {
        return bookSets;
    }

    public void setPagerPositions(SparseIntArray sparseIntArray) {
        this.pagerPositions = sparseIntArray;
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    public void putKeywordPositions(String keyword, SparseIntArray sparseIntArray) {
        // A second call with the same keyword replaces the stored positions.
        keywordPositions.put(keyword, sparseIntArray);
    }

    public SparseIntArray getKeywordPositions(String keyword) {
        return keywordPositions.get(keyword);
    }

    public SearchHelper getSearchHelper() {
        return searchHelper;
    }

    public void setSearchHelper(SearchHelper searchHelper) {
        this.searchHelper = searchHelper;
    }

    public SparseIntArray getPagerPositions() {
        return pagerPositions;
    }

    public void clearCaches() {
        // Clears only the three String-keyed page maps. pageDataCache, keywordPositions, bookSets,
        // categories and the cover bitmap are left untouched.
        if (pageCache != null)
            pageCache.clear();
        if (pageCounts != null)
            pageCounts.clear();
        if (pageFlags != null)
            pageFlags.clear();
    }

    public ServiceHolder getServiceHolder() {
        return serviceHolder;
    }

    public void setServiceHolder(ServiceHolder serviceHolder) {
        this.serviceHolder = serviceHolder;
    }

    public void clearCover() {
        // Only drops this fragment's reference. The bitmap is not recycled here.
        this.coverBitmap = null;
    }

    public BookshelfLoader getLoader() {
        return loader;
    }

    public void setLoader(BookshelfLoader loader) {
        this.loader = loader;
    }

    public DataLoader getDataLoader() {
        return dataLoader;
    }

    public void setDataLoader(DataLoader dataLoader) {
        this.dataLoader = dataLoader;
    }

    public PageLoader getPageLoader() {
        return pageLoader;
    }

    public void setPageLoader(PageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    public ArrayList<BookItem> getRecommendList() {
        return recommendList;
    }

    public void setRecommendList(ArrayList<BookItem> recommendList) {
        this.recommendList = recommendList;
    }

    /** The detail page's book detail, kept here across the page's recreation. */
    private BookDetail bookDetail;

    public BookDetail getBookDetail() {
        return bookDetail;
    }

    public void setBookDetail(BookDetail bookDetail) {
        this.bookDetail = bookDetail;
    }

    public ArrayList<BookItem> getChannelList() {
        return channelList;
    }

    public void setChannelList(ArrayList<BookItem> channelList) {
        this.channelList = channelList;
    }
}
