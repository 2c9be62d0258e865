package com.bravano.vvportal.recyclerview.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.callback.ToggleCallback;
import com.bravano.vvportal.qr.BookPageHelper;
import com.bravano.vvportal.recyclerview.viewholder.BookViewHolderHost;

/**
 * Holds one deferred action by adapter position and runs it when isChecked is queried. Subclasses
 * implement runAt.
 */
public abstract class BasePendingAdapter extends RecyclerView.Adapter implements ToggleCallback {
    protected final Handler handler;
    protected final LayoutInflater inflater;
    protected final BookViewHolderHost.BookHolderListener listener;

    protected int cellWidth;
    protected int cellHeight;
    protected int gapWidth;
    protected int gapHeight;

    private int pendingPosition;
    private boolean pending;

    protected SparseIntArray positions;

    public BasePendingAdapter(Context context, Handler handler, BookViewHolderHost.BookHolderListener listener) {
        // Load metrics
        loadMetrics();

        // Inflater
        inflater = LayoutInflater.from(context);

        // Position map
        positions = new SparseIntArray();

        // Set handler
        this.handler = handler;

        // Set listener
        this.listener = listener;
    }

    /**
     * Run the pending task if one is pending
     *
     * @return True if it was pending
     */
    @Override
    public boolean isChecked() {
        // Querying this has a side effect: if an action is pending, it runs before returning true.
        if (isEnabled()) {
            runPending();
            updateState(false, -1);
            return true;
        }

        return false;
    }

    /**
     * Get pending state
     *
     * @return True if pending
     */
    @Override
    public synchronized boolean isEnabled() {
        // Reads and writes are synchronized so the flag and position are set together across
        // threads.
        return pending;
    }

    /**
     * Update pending state and position
     *
     * @param pending  Pending
     * @param position Position
     */
    @Override
    public synchronized void updateState(boolean pending, int position) {
        this.pending = pending;
        pendingPosition = position;
    }

    /**
     * Get position
     *
     * @param index index
     * @return Position, or -1 if absent
     */
    protected int getPosition(int index) {
        // Defaults to -1 when the index has no stored position.
        return positions.get(index, -1);
    }

    /**
     * Add position
     *
     * @param index    index
     * @param position position
     */
    protected void putPosition(int index, int position) {
        positions.put(index, position);
    }

    /**
     * Remove position
     *
     * @param index index
     */
    protected void removePosition(int index) {
        positions.delete(index);
    }

    /**
     * Clear positions
     */
    protected void clearPositions() {
        positions.clear();
    }

    /**
     * Run the pending action at position; the item change is notified by the caller
     *
     * @param position position
     */
    public abstract void runAt(int position);

    /**
     * Run pending
     */
    public void runPending() {
        // -1 means no target position, so nothing runs.
        if (pendingPosition != -1) {
            runAt(pendingPosition);
            // runAt does not notify by itself, so the row is refreshed here after the action.
            notifyItemChanged(pendingPosition);
        }
    }

    /**
     * Load metrics
     */
    protected void loadMetrics() {
        // Reads the cell size from indexes 0 and 1 and the gaps from 4 and 5. Indexes 2 and 3 are
        // not used here.
        int[] metrics = BookPageHelper.getMetrics();
        cellWidth = metrics[0];
        cellHeight = metrics[1];
        gapWidth = metrics[4];
        gapHeight = metrics[5];
    }
}
