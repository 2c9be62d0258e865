/*
 * Sizes the cover to the given cell width and height and pads the cell by half of each gap on
 * every side, so two neighbouring cells together leave one full gap between covers. bind fills the
 * name, cover, download progress and pay button, then wires four touch paths. The row tap and the
 * cover tap reach the listener only while host.isChecked() is false. A long press marks the cell
 * on the host and opens a menu, and the pay button calls the listener whenever one is set.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.os.Handler;
import android.view.View;
import android.widget.PopupMenu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.bookopen.DownloadStateChecker;
import com.bravano.vvportal.callback.ToggleCallback;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.qr.BookPageHelper;

/**
 * A book or series cell of the shelf grid (mode 2) and the flat book list (mode 1): cover, name
 * and, while it downloads, the progress. A tap first lets the adapter
 * run its pending action (ToggleCallback.isChecked); only without one does it reach the listener.
 */
public class BookViewHolderHost extends RecyclerView.ViewHolder {

    public interface BookHolderListener {
        void onItemClick(View v, int position, ShelfItem shelfItem);

        void onItemPayClick(View v, int position, ShelfItem shelfItem);

        void onCoverClick(View v, int position, ShelfItem shelfItem);

        void onItemMenuClick(View v, int position, ShelfItem shelfItem, int menuId);
    }

    /**
     * Shared with the adapter: isChecked gates row and cover taps, and updateState records the
     * long-pressed cell.
     */
    private final ToggleCallback host;
    private final ImageView ivCover;
    private final TextView tvName;
    private final ProgressBar pbDownload;
    private final View btnPay;
    private BookHolderListener listener;

    public BookViewHolderHost(View itemView, ToggleCallback host, Handler handler, int cellWidth, int cellHeight, int gapWidth, int gapHeight) {
        super(itemView);
        this.host = host;
        ivCover = itemView.findViewById(R.id.iv_shelf_book_cover);
        tvName = itemView.findViewById(R.id.tv_shelf_book_name);
        pbDownload = itemView.findViewById(R.id.pb_shelf_book_download);
        btnPay = itemView.findViewById(R.id.btn_shelf_book_pay);
        ViewGroup.LayoutParams lp = ivCover.getLayoutParams();
        lp.width = cellWidth;
        lp.height = cellHeight;
        ivCover.setLayoutParams(lp);
        // For example, gaps of 20 and 12 give 10 on the left and right and 6 on the top and
        // bottom; an odd gap rounds down, so 15 gives 7 per side.
        itemView.setPadding(gapWidth / 2, gapHeight / 2, gapWidth / 2, gapHeight / 2);
    }

    public void setListener(BookHolderListener listener) {
        this.listener = listener;
    }

    public void bind(ShelfItem item, int position, int mode) {
        tvName.setText(item.content.name);
        ImageLoader2.loadCover(ivCover, ImageLoader2.getCoverUrl(item.content), item.content.type);
        // The bar shows only while DownloadStateChecker reports the item downloading, but its
        // progress is set on every bind, so a recycled cell never keeps another item's value.
        pbDownload.setVisibility(DownloadStateChecker.isDownloadingItem(item) ? View.VISIBLE : View.GONE);
        pbDownload.setProgress(item.content.progress);
        // a book not in hand (neither free nor bought) offers buying it
        btnPay.setVisibility(item.content instanceof BookItem
                && BookPageHelper.getOpenStatus((BookItem) item.content) != 2 ? View.VISIBLE : View.GONE);

        itemView.setOnClickListener(v -> {
            // A tap is swallowed while the host reports a pending action, and also when no
            // listener is set.
            if (!host.isChecked() && listener != null) {
                listener.onItemClick(v, position, item);
            }
        });
        ivCover.setOnClickListener(v -> {
            if (!host.isChecked() && listener != null) {
                listener.onCoverClick(v, position, item);
            }
        });
        // A long press opens the cell's menu: download or pause (4), details (3), delete (2).
        itemView.setOnLongClickListener(v -> {
            // the cell whose menu is open is the adapter's pending one
            host.updateState(true, position);
            PopupMenu menu = new PopupMenu(v.getContext(), v);
            menu.getMenu().add(0, 4, 0, R.string.shelf_menu_download);
            menu.getMenu().add(0, 3, 0, R.string.shelf_menu_detail);
            menu.getMenu().add(0, 2, 0, R.string.delete);
            menu.setOnMenuItemClickListener(menuItem -> {
                if (listener != null) {
                    // The menu item's id (4, 3 or 2) is passed through unchanged, and the listener
                    // decides what to do with it.
                    listener.onItemMenuClick(v, position, item, menuItem.getItemId());
                }
                return true;
            });
            menu.show();
            // Returning true consumes the long press, so the row's click listener does not fire as
            // well.
            return true;
        });
        // Unlike the row and cover taps, the pay tap does not check host.isChecked().
        btnPay.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemPayClick(v, position, item);
            }
        });
    }
}
