/*
 * Drives the bookshelf screen. Adapter position 0 is a header showing the book pool, and each
 * later position n shows shelfItems[n - 1], which is either a single book (type 1) or a series
 * (type 2). Positions are recorded as cells are bound: books through the base class's putPosition,
 * series in positionByBookId. The id-based methods look up their cell there, reject position 0 and
 * check the id before changing anything. A book's download-state change also queues a background
 * pass that recomputes every series containing it and posts changed positions to mainHandler.
 * Removal, deletion from storage and reconciliation with new shelf data run partly on
 * BaseApplication's executor.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookopen.BookLauncher;
import com.bravano.vvportal.bookopen.DownloadStateChecker;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.HLSDatabase;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.dao.UserSession;
import com.bravano.vvportal.download.DownloadDispatcher;
import com.bravano.vvportal.download.cache.DownloadTaskQueue;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.qr.BookPageHelper;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.recyclerview.adapter.base.BasePendingAdapter;
import com.bravano.vvportal.recyclerview.viewholder.BookViewHolderHost;
import com.bravano.vvportal.recyclerview.viewholder.HeaderViewHolder;
import com.bravano.vvportal.response2.ApiRequests;

import java.util.ArrayList;

public class ShelfAdapter extends BasePendingAdapter {
    private ArrayList<BookItem> bookList;
    private ArrayList<ShelfItem> shelfItems;
    private HeaderViewHolder headerHolder;

    /**
     * Holds the adapter position of each series cell, keyed by series id and filled in
     * onBindViewHolder. SparseIntArray.get returns 0 for an id that was never stored, and the
     * callers treat 0 as the header slot and skip it.
     */
    private SparseIntArray positionByBookId;

    /**
     * Receives message 0, with an adapter position as obj, whenever the background pass changes a
     * series' state or progress.
     */
    private final Handler mainHandler;
    private HeaderViewHolder.HeaderListener headerListener;

    public ShelfAdapter(Context context, Handler activityHandler, Handler mainHandler, BookViewHolderHost.BookHolderListener listener, HeaderViewHolder.HeaderListener headerListener) {
        super(context, activityHandler, listener);
        this.headerListener = headerListener;
        this.mainHandler = mainHandler;
        positionByBookId = new SparseIntArray();
        shelfItems = new ArrayList<>();
        bookList = new ArrayList<>();
    }

    @Override
    public void runAt(int position) {
        ShelfItem item = getItemAt(position);
        if (item != null) {
            item.pending = false;
        }
    }

    /**
     * Starts the background deletion before the item leaves the list. The position record for the
     * item's type is then dropped, and a removal broadcast for a book or a series is sent.
     */
    private void removeItem(ShelfItem item) {
        deleteBookAsync(item);
        shelfItems.remove(item);
        if (ItemTypes.isType1(item.type)) {
            removePosition(item.content.id);
            BroadcastHelper.sendBookRemoved(item.content.id);
        }
        else if (ItemTypes.isType2(item.type)) {
            positionByBookId.delete(item.content.id);
            BroadcastHelper.sendSeriesRemoved(item.content.id);
        }
    }

    /**
     * Runs on the executor, so any exception from the sync is printed instead of escaping the
     * background thread.
     */
    private void syncBooksSafely(ArrayList<ShelfItem> remoteItems, ArrayList<ShelfItem> localItems) {
        try {
            syncBooks(remoteItems, localItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a background thread. For each available series whose bookIds list holds this book id
     * as a string, BookPageHelper works out the series' new state and progress; a null result
     * leaves the series unchanged.
     */
    private void updatePageLayout(int bookId, int state) {
        try {
            for (int i = 0; i < shelfItems.size(); i++) {
                ShelfItem item = shelfItems.get(i);

                // Single books and series whose content is not available are skipped.
                if (!ItemTypes.isType2(item.type) || !item.content.isAvailable())
                    continue;

                Series series = (Series) item.content;
                if (!series.bookIds.contains(String.valueOf(bookId))) {
                    continue;
                }

                int[] seriesState = BookPageHelper.computeSeriesState(series, bookId, state, item.content.state);
                if (seriesState != null) {
                    int oldState = item.content.state;
                    int oldProgress = item.content.progress;
                    item.content.state = seriesState[0];
                    item.content.progress = seriesState[1];

                    // The series' fields are updated even when it has no bound cell; only the
                    // redraw message is skipped when the position is 0.
                    int position = positionOfBook(item.content.id);
                    if (position <= 0)
                        continue;

                    // A message is posted only when state or progress actually changed, for
                    // example state 2 becoming 1 with progress unchanged.
                    if (oldState != seriesState[0] || oldProgress != seriesState[1]) {
                        if (mainHandler != null) {
                            Message msg = mainHandler.obtainMessage(0, position);
                            mainHandler.sendMessage(msg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * For a series, any of its child books that also sit on the shelf as single items are removed
     * too. The returned list is the header's book pool, which this method does not change.
     */
    private ArrayList<BookItem> removeBookAndList(ShelfItem item) {
        if (item.type != 1) {
            ArrayList<String> childBookIds = ((Series) item.content).bookIds;
            if (!childBookIds.isEmpty()) {
                removeBooksById(childBookIds);
            }
        }
        BroadcastHelper.sendShelfChanged();
        return bookList;
    }

    private void updatePageLayoutAsync(int bookId, int state) {
        BaseApplication.instance.executor.execute(() -> updatePageLayout(bookId, state));
    }

    private void refreshChangedItem(ShelfItem oldItem, ShelfItem newItem) {
        // Single books are compared by downloadMode, while a series always counts as mode 3.
        int newType = ItemTypes.isType1(newItem.type) ? ((BookItem) newItem.content).downloadMode : 3;
        int oldType = ItemTypes.isType1(oldItem.type) ? ((BookItem) oldItem.content).downloadMode : 3;

        // Only a change of mode can lead to a save; an item whose mode stayed the same is left
        // alone.
        if (newType != oldType) {
            // For example, a book in mode 1 that comes back as an unavailable series (mode 3) is
            // saved. A change to mode 2 is saved only when ApiRequests reports network type 2, and
            // any other new mode is not saved.
            boolean shouldResume = newType == 3
                    ? !newItem.content.isAvailable()
                    : newType == 2
                    && ApiRequests.getNetworkType() == 2;

            if (shouldResume) {
                setStateAndSave(newItem);
            }
        }
    }

    private void setStateAndSave(ShelfItem item) {
        // An item in state 3 keeps that state and is not saved; any other state becomes 2 and the
        // download selection is stored.
        if (item.content.state != 3) {
            item.content.state = 2;
            DownloadDispatcher.saveDownloadSelection(item);
        }
    }

    /**
     * Compares the old shelf with the new one. Each old item matched by type and id goes through
     * refreshChangedItem, with the old item passed first. Each old item with no match has its
     * download selection saved.
     */
    private void syncBooks(ArrayList<ShelfItem> remoteItems, ArrayList<ShelfItem> localItems) {
        if (remoteItems == null || remoteItems.isEmpty()) {
            return;
        }

        // Starts as a copy of every old item and loses each one that finds a match, so after the
        // loop it holds only the old items missing from the new data.
        ArrayList<ShelfItem> pendingRemoval = new ArrayList<>(localItems);

        for (int i = 0; i < localItems.size(); i++) {
            ShelfItem localItem = localItems.get(i);
            for (ShelfItem remoteItem : remoteItems) {
                if (remoteItem.type != localItem.type || remoteItem.content.id != localItem.content.id) {
                    continue;
                }
                refreshChangedItem(localItem, remoteItem);
                pendingRemoval.remove(localItem);
                // Stops at the first match, so a duplicate entry in the new data is never
                // compared.
                break;
            }
        }

        for (ShelfItem remaining : pendingRemoval) {
            DownloadDispatcher.saveDownloadSelection(remaining);
        }
    }

    private void removeBooksById(ArrayList<String> idsToRemove) {
        // Matches are gathered first and removed afterwards, because removeItem edits shelfItems
        // and changing the list inside the for-each would throw ConcurrentModificationException.
        ArrayList<ShelfItem> toRemove = new ArrayList<>();

        for (ShelfItem item : shelfItems) {
            // Only single-book items are removed; a series whose id appears in the list stays.
            if (!ItemTypes.isType1(item.type)) {
                continue;
            }

            if (idsToRemove.contains(String.valueOf(item.content.id))) {
                toRemove.add(item);
            }
        }

        // The session store drops all matches in one call, and then each one is removed from the
        // adapter and from storage.
        UserSession.deleteItems(toRemove);

        for (ShelfItem item : toRemove) {
            removeItem(item);
        }
    }

    private void deleteBookAsync(ShelfItem item) {
        // The database connection is closed in the finally block even when a step throws. The flag
        // returned when the item is released from the download queue decides how deleteFiles
        // handles its files.
        BaseApplication.instance.executor.execute(() -> {
            CourseDbConnection db = CourseDbHolder.getInstance().openDatabase();
            try {
                boolean realPlay = DownloadTaskQueue.getInstance().release(item);

                DownloadDispatcher.saveDownloadSelection(item);
                BookLauncher.getInstance().removeFromShelf(item);
                BookLauncher.getInstance().deleteRecords(db, item);
                BookLauncher.getInstance().deleteFiles(item, realPlay);
                HLSDatabase.cleanUp();

                BroadcastHelper.sendDeleteFinished();
            }
            finally {
                CourseDbHolder.getInstance().closeDatabase();
            }
        });
    }

    // adapter position 0 is the header, so items start at index position - 1
    private ShelfItem getItemAt(int position) {
        int index = position - 1;
        return index < shelfItems.size() ? shelfItems.get(index) : null;
    }

    /**
     * Returns -1 for a type that is neither a single book nor a series.
     */
    private int findPosition(int id, int type) {
        if (ItemTypes.isType1(type)) {
            return getPosition(id);
        }
        return ItemTypes.isType2(type) ? positionOfBook(id) : -1;
    }

    private int positionOfBook(int id) {
        return positionByBookId.get(id);
    }

    /**
     * Synchronized with the other list-changing methods. A null bookPool keeps the header's
     * current books and a null shelfData keeps the current shelf, but the adapter is still told to
     * redraw.
     */
    public synchronized void setData(ArrayList<ShelfItem> shelfData, ArrayList<BookItem> bookPool) {
        if (bookPool != null) {
            bookList.clear();
            bookList.addAll(bookPool);
        }

        if (shelfData != null) {
            if (!shelfData.isEmpty()) {
                // Takes the snapshot before the list is cleared, so the background sync compares
                // the old shelf against shelfData. An empty shelfData clears the shelf without any
                // sync.
                final ArrayList<ShelfItem> localSnapshot = new ArrayList<>(shelfItems);
                BaseApplication.instance.executor.execute(() -> syncBooksSafely(shelfData, localSnapshot));
            }
            // Recorded positions are cleared because they belong to the old list; they are filled
            // in again as cells are bound.
            clearPositions();
            shelfItems.clear();
            positionByBookId.clear();
            shelfItems.addAll(shelfData);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the header's book pool after a removal, or null when no matching cell is found. The
     * whole list is redrawn either way, because a removal shifts every later position.
     */
    public synchronized ArrayList<BookItem> removeBookById(int id, int type) {
        ArrayList<BookItem> response = null;
        int pos = findPosition(id, type);

        if (pos > 0) {
            ShelfItem item = getItemAt(pos);
            // The id check and the book-or-series check keep a stale position from removing a
            // different item, for example a series that shares its id with the requested book.
            if (item != null && item.content.id == id && ItemTypes.isType1(item.type) == ItemTypes.isType1(type)) {
                removeItem(item);
                response = removeBookAndList(item);
            }
        }
        notifyDataSetChanged();
        return response;
    }

    /** The item was bought (worker 72): its cell shows it in hand; the header's books come back for the cover. */
    public synchronized ArrayList<BookItem> updateBoughtItem(int id, int type) {
        int pos = findPosition(id, type);
        // Position 0 and unknown ids yield no item, and the header's book pool is returned in
        // every case.
        ShelfItem item = pos > 0 ? getItemAt(pos) : null;
        if (item != null && item.content instanceof BookItem) {
            ((BookItem) item.content).chargeState = 1;
            notifyItemChanged(pos);
        }
        return bookList;
    }

    public void clearBookFlag(int id) {
        // Looks the id up as a series (type 2).
        int pos = findPosition(id, 2);
        if (pos > 0) {
            ShelfItem item = getItemAt(pos);
            if (item != null && item.content instanceof Series && item.content.id == id) {
                ((Series) item.content).newFlag = 0;
                notifyItemChanged(pos);
            }
        }
        // The session flag is cleared even when the series has no bound cell.
        UserSession.clearSeriesFlag(id);
    }

    public void setBookProgressState(int id, int percent) {
        // Code 0 goes to the series pass before any check, so series holding this book are
        // recomputed even when the book has no cell of its own.
        updatePageLayoutAsync(id, 0);
        int pos = getPosition(id);
        if (pos <= 0) {
            return;
        }

        ShelfItem item = getItemAt(pos);
        // Progress is applied only while DownloadStateChecker sees the item as downloading, and a
        // report also sets state 1.
        if (item == null || item.content.id != id || !DownloadStateChecker.isDownloadingItem(item)) {
            return;
        }

        item.content.progress = percent;
        if (item.content.state != 1) {
            item.content.state = 1;
        }
        notifyItemChanged(pos);
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header: three shelf items give four positions.
        return shelfItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public void refreshBookItem(int id, int type, AccessInfo access) {
        int pos = findPosition(id, type);
        if (pos > 0 && getItemAt(pos) != null) {
            notifyItemChanged(pos);
        }
    }

    /**
     * Returns the live list, so changes made by callers alter what the adapter shows without
     * notifying it.
     */
    public ArrayList<ShelfItem> getItems() {
        return shelfItems;
    }

    /**
     * Does nothing until the header has been bound, since headerHolder is set in onBindViewHolder.
     */
    public void setHeaderCover(Bitmap bmp, boolean hideCoverView) {
        if (headerHolder != null) {
            headerHolder.setCover(bmp, hideCoverView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder h = (HeaderViewHolder) holder;
            h.bind(bookList);
            // Kept so that setHeaderCover can reach the header later.
            headerHolder = h;
        }
        else if (holder instanceof BookViewHolderHost) {
            // Shifts by one for the header: position 1 shows shelfItems[0].
            ShelfItem item = shelfItems.get(position - 1);
            if (ItemTypes.isType1(item.type)) {
                putPosition(item.content.id, position);
            }
            else if (ItemTypes.isType2(item.type)) {
                positionByBookId.put(item.content.id, position);
            }
            ((BookViewHolderHost) holder).bind(item, position, 2);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.holder_book_shelf_header, parent, false);
            HeaderViewHolder holder = new HeaderViewHolder(v, this);
            holder.setListener(headerListener);
            return holder;
        }
        else {
            View v = inflater.inflate(R.layout.holder_book_shelf_book_item, parent, false);
            BookViewHolderHost holder = new BookViewHolderHost(v, this, handler, cellWidth, cellHeight, gapWidth, gapHeight);
            holder.setListener(listener);
            return holder;
        }
    }

    /**
     * Also empties the header's book pool, unlike setData with a null pool.
     */
    public void clearAll() {
        clearPositions();
        shelfItems.clear();
        bookList.clear();
        positionByBookId.clear();
        notifyDataSetChanged();
    }

    public void setBookStateWaiting(int id) {
        // Each state setter first queues the series pass with the state code it writes to the book
        // (3 here, 1 for active, 2 for paused, 4 for finished), then updates the book's own cell
        // if it has one.
        updatePageLayoutAsync(id, 3);
        int pos = getPosition(id);
        if (pos <= 0) {
            return;
        }

        ShelfItem item = getItemAt(pos);
        if (item == null || item.content.id != id) {
            return;
        }

        item.content.state = 3;
        notifyItemChanged(pos);
    }

    public void setBookStateActive(int id) {
        updatePageLayoutAsync(id, 1);
        int pos = getPosition(id);
        if (pos <= 0) {
            return;
        }

        ShelfItem item = getItemAt(pos);
        if (item != null && item.content.id == id) {
            // Progress 0 is raised to 3 before the state is set to 1, as in BookListAdapter.
            if (item.content.progress == 0) {
                item.content.progress = 3;
            }
            item.content.state = 1;
        }
        notifyItemChanged(pos);
    }

    public void setBookStatePaused(int id) {
        updatePageLayoutAsync(id, 2);
        int pos = getPosition(id);
        if (pos <= 0) {
            return;
        }

        ShelfItem item = getItemAt(pos);
        if (item == null || item.content.id != id) {
            return;
        }

        item.content.state = 2;
        notifyItemChanged(pos);
    }

    public void setBookStateFinished(int id) {
        updatePageLayoutAsync(id, 4);
        int pos = getPosition(id);
        if (pos <= 0) {
            return;
        }

        ShelfItem item = getItemAt(pos);
        if (item == null || item.content.id != id) {
            return;
        }

        if (item.content.progress == 0) {
            item.content.progress = 3;
        }
        item.content.state = 4;
        notifyItemChanged(pos);
    }
}
