package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

/**
 * The empty row of the purchase (kind 0), message (kind 1) and service (kind 2) lists: it says
 * the list is empty once the data came back without items; a tap asks the host to reload.
 */
public class NoPurchaseHolder extends RecyclerView.ViewHolder {

    public interface NoPurchaseListener {
        void onNoPurchaseClick(int kind);
    }

    private static final int[] EMPTY_TEXTS = {R.string.no_purchase_empty, R.string.no_message_empty, R.string.no_service_empty};

    private final TextView tvEmpty;
    private final NoPurchaseListener listener;

    public NoPurchaseHolder(View itemView, NoPurchaseListener listener) {
        super(itemView);
        this.listener = listener;
        tvEmpty = itemView.findViewById(R.id.tv_no_purchase);
    }

    public void bind(int kind, boolean hasData) {
        // kind must be 0, 1 or 2, the indices of EMPTY_TEXTS; any other value throws
        // ArrayIndexOutOfBoundsException.
        tvEmpty.setText(EMPTY_TEXTS[kind]);
        // INVISIBLE keeps the row's space while the list has data.
        tvEmpty.setVisibility(hasData ? View.INVISIBLE : View.VISIBLE);
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNoPurchaseClick(kind);
            }
        });
    }
}
