/*
 * Binds each classroom of the given list to a ClassroomHolder built from the holder_classroom
 * layout. The count and the binding both read that same list.
 */
package com.bravano.vvportal.personal;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.ClassroomBook2;

import java.util.List;

/** The user's classrooms, one card (ClassroomHolder) each. */
public class ClassroomAdapter extends RecyclerView.Adapter<ClassroomHolder> {

    /**
     * The list passed in is kept, not copied. Changes made through getData show only after the
     * adapter is notified.
     */
    private final List<ClassroomBook2> data;

    public ClassroomAdapter(List<ClassroomBook2> data) {
        this.data = data;
    }

    /** The classrooms shown, whose course progress the page fills in. */
    public List<ClassroomBook2> getData() {
        return data;
    }

    @NonNull
    @Override
    public ClassroomHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ClassroomHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classroom, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ClassroomHolder holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid rather than an exception.
        return data == null ? 0 : data.size();
    }
}
