/*
 * Binds the books of a package to PackageContentViewHolder cells of a fixed size. The item size,
 * display series and page callback given to the constructor are handed to every holder the adapter
 * creates. Each bind passes the position along with its book.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.callback.CoursePageCallback;
import com.bravano.vvportal.recyclerview.viewholder.PackageContentViewHolder;

import java.util.ArrayList;

public class PackageContentAdapter extends RecyclerView.Adapter<PackageContentViewHolder> {

    private Activity activity;
    private final LayoutInflater inflater;
    private ArrayList<BookItem> items;
    private final float itemWidth;
    private final float itemHeight;
    private CoursePageCallback listener;
    private final Series displayConfig;

    public PackageContentAdapter(Activity activity, ArrayList<BookItem> items, float itemWidth, float itemHeight, Series displayConfig, CoursePageCallback listener) {
        this.activity = activity;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.displayConfig = displayConfig;
        this.listener = listener;
        inflater = LayoutInflater.from(activity);
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing. A
        // non-null list is kept by reference, so the caller's later changes show once the adapter
        // is notified.
        if (items == null) {
            this.items = new ArrayList<BookItem>();
        }
        else {
            this.items = items;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PackageContentViewHolder holder, int position) {
        holder.bind(position, items.get(position));
    }

    @NonNull
    @Override
    public PackageContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_package_content_book, parent, false);
        // The holder takes the height before the width, the reverse of this adapter's constructor.
        return new PackageContentViewHolder(v, activity, itemHeight, itemWidth, displayConfig, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
