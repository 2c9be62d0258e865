/*
 * Shows the children of one CategoryGroup as a list. Each row is inflated from
 * holder_category_child, gets the listener given to the constructor, and is bound with its
 * position and the child at that index. The adapter keeps the group itself rather than a copy, so
 * rows follow courseData.children as it stands whenever RecyclerView asks.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.CategoryGroup;
import com.bravano.vvportal.recyclerview.viewholder.CategoryChildHolder;

public class CategoryChildAdapter extends RecyclerView.Adapter<CategoryChildHolder> {
    private final LayoutInflater inflater;
    private final CategoryGroup courseData;
    private CategoryChildHolder.CategoryChildListener listener;

    public CategoryChildAdapter(Context context, CategoryGroup courseData, CategoryChildHolder.CategoryChildListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.courseData = courseData;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryChildHolder holder, int position) {
        holder.bind(position, courseData.children.get(position));
    }

    @NonNull
    @Override
    public CategoryChildHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_category_child, parent, false);
        return new CategoryChildHolder(view, listener);
    }

    @Override
    public int getItemCount() {
        // courseData and its children list must be non-null before the adapter is attached, since
        // both are dereferenced here.
        return courseData.children.size();
    }
}
