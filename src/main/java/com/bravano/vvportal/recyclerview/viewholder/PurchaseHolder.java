/*
 * Binds one purchase row. The constructor fixes the cover size and stores the two display flags
 * for every row this holder serves, and setListener attaches the tap target separately. Each bind
 * writes the item's vipName, author and price, loads its cover and wires the tap with the row
 * position.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.PurchaseItem;

/** One bought item of PurchaseBookAdapter: cover, name and author, with its price when shown. */
public class PurchaseHolder extends RecyclerView.ViewHolder {

    public interface PurchaseListener {
        void onPurchaseClick(PurchaseItem item, int position);
    }

    private final ImageView ivCover;
    private final TextView tvName;
    private final TextView tvAuthor;
    private final TextView tvPrice;
    private final boolean showPrice;
    /**
     * Decides which price field is printed; showPrice alone decides whether the price line shows.
     */
    private final boolean showDiscount;
    /**
     * Not final, so it can be attached after construction; it is read when tapped, and while it is
     * null, taps are dropped.
     */
    private PurchaseListener listener;

    public PurchaseHolder(View itemView, int bookWidth, int bookHeight, boolean showPrice, boolean showDiscount) {
        super(itemView);
        this.showPrice = showPrice;
        this.showDiscount = showDiscount;
        ivCover = itemView.findViewById(R.id.iv_purchase_cover);
        tvName = itemView.findViewById(R.id.tv_purchase_name);
        tvAuthor = itemView.findViewById(R.id.tv_purchase_author);
        tvPrice = itemView.findViewById(R.id.tv_purchase_price);
        ViewGroup.LayoutParams lp = ivCover.getLayoutParams();
        lp.width = bookWidth;
        lp.height = bookHeight;
        ivCover.setLayoutParams(lp);
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    public void bind(PurchaseItem item, int position) {
        tvName.setText(item.vipName);
        tvAuthor.setText(item.author);
        tvPrice.setVisibility(showPrice ? View.VISIBLE : View.GONE);
        // with the discount shown, the price paid; otherwise the list price
        tvPrice.setText(String.valueOf(showDiscount ? item.price : item.listPrice));
        ImageLoader2.loadImage(ivCover, ivCover, item.cover);
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                // Reports the position passed to bind, not the holder's current adapter position.
                listener.onPurchaseClick(item, position);
            }
        });
    }
}
