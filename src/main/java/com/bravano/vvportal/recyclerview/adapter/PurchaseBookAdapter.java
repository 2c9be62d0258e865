/*
 * Lists purchased PurchaseItem books, or a single NoPurchaseHolder row when the list is empty;
 * getItemCount then reports 1 and getItemViewType reports 0. With books present, every row is type
 * 1, a PurchaseHolder built with the book dimensions and the showPrice and showDiscount flags,
 * with purchaseListener set after construction. setBooks replaces the contents and sets hasData,
 * which the placeholder receives together with a fixed first argument of 0.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.PurchaseItem;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;
import com.bravano.vvportal.recyclerview.viewholder.PurchaseHolder;

import java.util.ArrayList;

public class PurchaseBookAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private PurchaseHolder.PurchaseListener purchaseListener;
    private NoPurchaseHolder.NoPurchaseListener noPurchaseListener;

    private ArrayList<PurchaseItem> books;
    private final int bookWidth;
    private final int bookHeight;
    private final boolean showPrice;
    private boolean hasData;
    private final boolean showDiscount;

    public PurchaseBookAdapter(Context context, PurchaseHolder.PurchaseListener purchaseListener, NoPurchaseHolder.NoPurchaseListener noPurchaseListener, boolean showPrice, boolean showDiscount) {
        this.showPrice = showPrice;
        this.showDiscount = showDiscount;
        this.inflater = LayoutInflater.from(context);
        this.purchaseListener = purchaseListener;
        this.noPurchaseListener = noPurchaseListener;
        this.books = new ArrayList<>();
        this.hasData = true; // 默认有数据
        Resources resources = context.getResources();
        bookWidth = resources.getDimensionPixelSize(R.dimen.purchase_book_width);
        bookHeight = resources.getDimensionPixelSize(R.dimen.purchase_book_height);
    }

    public void setBooks(ArrayList<PurchaseItem> booksList) {
        // 先重置数据状态
        hasData = false;
        books.clear();

        // For null or empty input, hasData stays false, so the placeholder is bound with false. It
        // is true only before the first setBooks call or after a non-empty one.
        if (booksList != null && !booksList.isEmpty()) {
            hasData = true;
            books.addAll(booksList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // 没有书籍时返回 1，用于显示 NoPurchaseHolder
        int count = books.size();
        return count == 0 ? 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // 没有书籍时使用 NoPurchaseHolder
        if (books.size() == 0) {
            return 0;
        }
        // Every book row has the same type, regardless of position.
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PurchaseHolder) {
            ((PurchaseHolder) holder).bind(books.get(position), position);
        } else if (holder instanceof NoPurchaseHolder) {
            ((NoPurchaseHolder) holder).bind(0, hasData);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Only type 1 builds a purchase row; type 0 and any other value build the placeholder.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.holder_purchase, parent, false);
            PurchaseHolder purchaseHolder = new PurchaseHolder(view, bookWidth, bookHeight, showPrice, showDiscount);
            holder = purchaseHolder;
            purchaseHolder.setListener(purchaseListener);
        } else {
            View view = inflater.inflate(R.layout.holder_no_purchase, parent, false);
            holder = new NoPurchaseHolder(view, noPurchaseListener);
        }

        return holder;
    }
}
