/*
 * Shows a fixed list of books as shelf cells and refreshes single cells as their download state
 * changes. The constructor wraps each book in a type-1 ShelfItem. onBindViewHolder records each
 * book id's adapter position through putPosition. The setBookState and setBookProgress methods
 * look that position up by id, check that the book found there still has that id, change its state
 * or progress, and refresh only that cell. A book that has not been bound yet has no recorded
 * position for these lookups.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.bookopen.DownloadStateChecker;
import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.recyclerview.adapter.base.BasePendingAdapter;
import com.bravano.vvportal.recyclerview.viewholder.BookViewHolderHost;

import java.util.ArrayList;

public class BookListAdapter extends BasePendingAdapter {
    private ArrayList<ShelfItem> items = new ArrayList<>();

    public BookListAdapter(Context context, Handler activityHandler, ArrayList<BookItem> books,
                           BookViewHolderHost.BookHolderListener listener
    ) {
        super(context, activityHandler, listener);
        for (BookItem item : books) {
            // Every book becomes a type-1 ShelfItem with the pending flag off, and the list keeps
            // the constructor's order.
            items.add(new ShelfItem(1, -1L, -1, item, false));
        }
    }

    @Override
    public void runAt(int position) {
        // A position past the end is ignored instead of throwing.
        ShelfItem item = position < items.size() ? items.get(position) : null;
        if (item != null) {
            item.pending = false;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The access argument is not read; any in-range position simply gets rebound.
     */
    public void refreshItem(int pos, AccessInfo access) {
        if (pos >= 0) {
            BookItem item = getBookAt(pos);
            if (item != null) {
                notifyItemChanged(pos);
            }
        }
    }

    public void setBookStateWaiting(int id) {
        int pos = getPosition(id);
        if (pos >= 0) {
            BookItem item = getBookAt(pos);
            // The id check skips the update when the recorded position now holds a different book.
            if (item != null && item.id == id) {
                item.state = 3;
                notifyItemChanged(pos);
            }
        }
    }

    public void setBookStateActive(int id) {
        int pos = getPosition(id);
        if (pos >= 0) {
            BookItem item = getBookAt(pos);
            if (item != null && item.id == id) {
                // A book starting at zero progress is given 3, so an active book never shows 0;
                // progress already at 40 stays at 40.
                if (item.progress == 0) {
                    item.progress = 3;
                }
                item.state = 1;
                notifyItemChanged(pos);
            }
        }
    }

    public void setBookStatePaused(int id) {
        int pos = getPosition(id);
        if (pos >= 0) {
            BookItem item = getBookAt(pos);
            if (item != null && item.id == id) {
                item.state = 2;
                notifyItemChanged(pos);
            }
        }
    }

    public void setBookStateFinished(int id) {
        int pos = getPosition(id);
        if (pos >= 0) {
            BookItem item = getBookAt(pos);
            if (item != null && item.id == id) {
                if (item.progress == 0) {
                    item.progress = 3;
                }
                item.state = 4;
                notifyItemChanged(pos);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ShelfItem item = items.get(position);
        // Records where this book sits so that later id-based updates can reach its cell.
        putPosition(((BookItem) item.content).id, position);
        ((BookViewHolderHost) holder).bind(item, position, 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.holder_book_shelf_book_item, parent, false);
        BookViewHolderHost holder = new BookViewHolderHost(v, this, handler, cellWidth, cellHeight, gapWidth, gapHeight);
        holder.setListener(listener);
        return holder;
    }

    public BookItem getBookAt(int pos) {
        // Returns null for any position at or past the end; the callers' pos >= 0 checks keep
        // negative positions out.
        return pos < items.size() ? (BookItem) items.get(pos).content : null;
    }

    public void setBookProgress(int id, int percent) {
        int pos = getPosition(id);
        if (pos >= 0) {
            BookItem item = getBookAt(pos);
            if (item != null && item.id == id) {
                // Progress reports for a book that DownloadStateChecker does not see as
                // downloading are dropped without touching its state.
                if (!DownloadStateChecker.isDownloadingBook(item)) {
                    return;
                }

                item.progress = percent;
                // A progress report also marks the book active (state 1), whatever state it had
                // before.
                if (item.state != 1) {
                    item.state = 1;
                }
                notifyItemChanged(pos);
            }
        }
    }
}
