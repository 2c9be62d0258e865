/*
 * Shows a fixed array of province names, one ProvinceHolder per entry bound with the name and the
 * selectable flag, with every holder sharing one listener. The array is kept as passed, with no
 * copy or null check, so it must be non-null, and its length is the row count.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.recyclerview.viewholder.ProvinceHolder;

public class ProvinceAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    private final boolean selectable;
    private ProvinceHolder.ProvinceListener listener;
    private final String[] provinces;

    public ProvinceAdapter(Context context, String[] provinces, ProvinceHolder.ProvinceListener listener, boolean selectable) {
        this.inflater = LayoutInflater.from(context);
        this.provinces = provinces;
        this.listener = listener;
        this.selectable = selectable;
    }

    @Override
    public int getItemCount() {
        return provinces.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ProvinceHolder.
        ProvinceHolder provinceHolder = ((ProvinceHolder) holder);
        provinceHolder.bind(provinces[position], selectable);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_province, parent, false);
        return new ProvinceHolder(view, listener);
    }
}
