/*
 * Holds the category channel's selection and paging state and turns it into three LiveData lists:
 * groups, the chosen group's child tags, and books. initData, selectParent and selectChild write
 * selected flags straight into the channel's model objects and copy the query fields into
 * CategoryPageState. loadBooks then requests that page on an io thread, and onBooksLoaded parses
 * the answer against two local databases. A posted null book list means a reset or an empty or
 * failed page, and the fragment tells which by isLoadMore. initData must run first, since it
 * creates pageState, which every other method except the getters reads.
 */
package com.bravano.vvportal.channel.category;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseViewModel;
import com.bravano.vvportal.database.dao.UserSession;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookMeta;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.CategoryGroup;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CategoryChannelViewModel extends BaseViewModel {

    // 页面相关信息
    public static CategoryChannel pendingChannel;

    /**
     * Its groups and children carry the selected flags, and the adapters render these same
     * objects.
     */
    private CategoryChannel channel;
    /**
     * Null until initData sees a channel with groups.
     */
    private CategoryPageState pageState;
    private final MutableLiveData<List<CategoryGroup>> parentLiveData;
    private final MutableLiveData<List<BookMeta>> childLiveData;
    private final MutableLiveData<List<BookItem>> bookLiveData;
    private Disposable bookDisposable;


    public CategoryChannelViewModel() {
        super();
        parentLiveData = new MutableLiveData<>();
        childLiveData = new MutableLiveData<>();
        bookLiveData = new MutableLiveData<>();
        if (pendingChannel != null) {
            channel = pendingChannel;
        }
        pendingChannel = null;
    }

    /**
     * The page and query fields are read from pageState, so callers set them before calling.
     */
    private void loadBooks() {
        int page = pageState.getPage();
        int categoryId = pageState.getCategoryId();
        int orderType = pageState.getOrderType();
        String keyword = pageState.getKeyword();
        boolean isCategory = pageState.isCategory();
        int categoryType = pageState.getCategoryType();

        // On a first page, the previous request is dropped from disposables and null is posted so
        // the fragment clears the list at once.
        if (page == 0) {
            if (bookDisposable != null) {
                disposables.remove(bookDisposable);
            }
            bookLiveData.postValue(null);
        }

        // The BiConsumer gets either a result pair or an error; onBooksLoaded handles both.
        try {
            disposables.add(bookDisposable = ApiRequests.getCategoryBooks(categoryType,
                    categoryId,
                    orderType,
                    keyword,
                    page,
                    isCategory)
                    .subscribeOn(Schedulers.io())
                    // the answer is parsed off the main thread (the parser reads the databases)
                    .observeOn(Schedulers.io())
                    .subscribe((pair, e1) -> onBooksLoaded(pair, e1)));
        } catch (Exception e) {
            // Covers failures thrown while building the request, before any subscription.
            bookLiveData.postValue(null);
            AppLogger.logError(e);
        }
    }

    /**
     * pair.first holds the raw response text; both databases are opened for the parser and closed
     * in finally, even when parsing throws.
     */
    private void onBooksLoaded(Pair pair, Throwable e) {

        if (pair != null) {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            CourseDbConnection courseDbConnection = CourseDbHolder.getInstance().openDatabase();

            try {
                ArrayList<BookItem> books = ResponseParser.parseBooks(dbConnection, courseDbConnection, (String) pair.first);
                // An empty page is posted as null, which the fragment treats as the end of the
                // data.
                if (books.size() != 0) {
                    bookLiveData.postValue(books);
                } else {
                    bookLiveData.postValue(null);
                }
            } catch (Exception e1) {
                bookLiveData.postValue(null);
                AppLogger.logError(e1);
            } finally {
                CourseDbHolder.getInstance().closeDatabase();
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        if (e != null) {
            bookLiveData.postValue(null);
            AppLogger.logError(e);
        }
    }

    /**
     * 点击child
     */
    public void selectChild(int position) {
        // The flags of the old child are cleared through the stored indices before the new child
        // is marked.
        int parentPosition = pageState.getParentPosition();
        int originalPosition = pageState.getChildPosition();
        CategoryGroup group = channel.groupList.get(parentPosition);
        group.children.get(originalPosition).selected = false;

        BookMeta meta = group.children.get(position);
        meta.selected = true;
        // Position 0 takes the group's own query fields with isCategory false, and any other
        // position takes the child's fields with isCategory true; for example, tapping child 2
        // uses children[2].categoryId, sets isCategory true and restarts at page 0.
        if (position == 0) {
            pageState.setCategoryId(group.categoryId);
            pageState.setOrderType(group.orderType);
            pageState.setKeyword(group.keyword);
        } else {
            pageState.setCategoryId(meta.categoryId);
            pageState.setOrderType(meta.orderType);
            pageState.setKeyword(meta.keyword);
        }
        pageState.setChildPosition(position);
        pageState.setPage(0);
        if (position != 0) {
            pageState.setIsCategory(true);
        } else {
            pageState.setIsCategory(false);
        }
        loadBooks();
    }

    /**
     * 点击category
     */
    public void selectParent(int position) {
        // Returns early for a missing or empty channel, so nothing is loaded.
        if (channel == null || !com.blankj.utilcode.util.CollectionUtils.isNotEmpty(channel.groupList)) {
            return;
        }

        int originalIndex = pageState.getParentPosition();
        int originalChildPosition = pageState.getChildPosition();
        // The old group and its selected child are unmarked before the new group gets child 0.
        CategoryGroup originalGroup = channel.groupList.get(originalIndex);
        originalGroup.selected = false;
        originalGroup.children.get(originalChildPosition).selected = false;


        CategoryGroup group = channel.groupList.get(position);
        pageState.setParentPosition(position);
        pageState.setChildPosition(0);
        pageState.setCategoryId(group.categoryId);
        pageState.setOrderType(group.orderType);
        pageState.setKeyword(group.keyword);
        pageState.setPage(0);
        pageState.setIsCategory(false);

        group.selected = true;
        group.children.get(0).selected = true;
        // A new child list is posted so the tags row switches to the new group's children.
        childLiveData.postValue(group.children);
        loadBooks();
    }

    public MutableLiveData<List<BookItem>> getBookList() {
        return bookLiveData;
    }

    public MutableLiveData<List<BookMeta>> getChildList() {
        return childLiveData;
    }

    public MutableLiveData<List<CategoryGroup>> getParentList() {
        return parentLiveData;
    }

    /**
     * Page 0 means a fresh list, so the fragment replaces rather than appends.
     */
    public boolean isLoadMore() {
        return pageState.getPage() != 0;
    }

    public void loadMore() {
        // The page is raised before the request, so loadBooks and isLoadMore both see the new
        // page.
        pageState.setPage(pageState.getPage() + 1);
        loadBooks();
    }

    /**
     * Passing true resets the selection to group 0, child 0 for the new channel.
     */
    public void setChannel(CategoryChannel category) {
        channel = category;
        initData(true);
    }

    /**
     * On the first call or a first launch, state starts at group 0, child 0. Later calls keep the stored positions
     * and reapply selection flags and query fields from the stored indices.
     */
    public void initData(boolean firstLaunch) {
        List<CategoryGroup> list;
        // With no groups, null is posted for the parents, which the fragment ignores, and no books
        // are requested.
        if (channel == null || channel.groupList == null || channel.groupList.isEmpty()) {
            parentLiveData.postValue(null);
            return;
        }

        if (pageState == null || firstLaunch) {
            list = channel.groupList;
            CategoryGroup group = list.get(0);
            // Starts at group 0, child 0 with the first group's query fields and the
            // app-configured category type; the loop below then reapplies page and isCategory from
            // the selected child.
            pageState = new CategoryPageState(0, 0, BaseApplication.instance.appConfig.categoryType, group.categoryId, group.orderType, group.keyword, 0, true);
        } else {
            list = channel.groupList;
        }

        int size = list.size();
        for (int i = 0; i < size; ++i) {
            CategoryGroup group = list.get(i);
            if (i != pageState.getParentPosition()) {
                group.selected = false;
            } else {
                group.selected = true;
                ArrayList<BookMeta> metas = group.children;
                int metaListSize = metas.size();
                for (int m = 0; m < metaListSize; ++m) {
                    BookMeta meta = metas.get(m);
                    if (m == pageState.getChildPosition()) {
                        meta.selected = true;
                        // Every pass through initData restarts paging at page 0.
                        pageState.setPage(0);
                        if (m != 0) {
                            pageState.setIsCategory(true);
                            pageState.setCategoryId(meta.categoryId);
                            pageState.setOrderType(meta.orderType);
                            pageState.setKeyword(meta.keyword);
                        } else {
                            pageState.setIsCategory(false);
                            pageState.setCategoryId(group.categoryId);
                            pageState.setOrderType(group.orderType);
                            pageState.setKeyword(group.keyword);
                        }
                    } else {
                        meta.selected = false;
                    }
                    // This is posted once per child, but postValue keeps only the latest value
                    // until the main thread runs, so the observer gets the final list.
                    childLiveData.postValue(metas);
                }
            }
        }

        parentLiveData.postValue(list);
        loadBooks();
    }

    public void recordBookCount(int position) {
        final int categoryId = pageState.getCategoryId();
        // The stored type is 2 when the first group is selected and 1 otherwise, keyed by the
        // current category id.
        int type = pageState.getParentPosition() == 0 ? 2 : 1;
        // Runs on the app executor because it writes to the database, which is closed in finally
        // even if the save throws.
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            try {
                UserSession.saveCategoryBookCount(dbConnection, categoryId, type, position);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }
}
