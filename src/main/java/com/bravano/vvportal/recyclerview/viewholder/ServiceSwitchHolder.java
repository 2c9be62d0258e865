package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

/**
 * The switch row above ServiceListAdapter's services: two buttons for the primary list (mode -1)
 * and the secondary list (any other mode); the current one is selected, a tap on the other
 * hands its mode on.
 */
public class ServiceSwitchHolder extends RecyclerView.ViewHolder {

    public interface Listener {
        void onModeSwitch(int mode);
    }

    private final TextView btnPrimary;
    private final TextView btnSecondary;
    private final Listener listener;

    public ServiceSwitchHolder(View itemView, int mode, Listener listener) {
        super(itemView);
        this.listener = listener;
        btnPrimary = itemView.findViewById(R.id.btn_service_switch_primary);
        btnSecondary = itemView.findViewById(R.id.btn_service_switch_secondary);
        // The secondary button always passes 1; bind treats every mode other than -1 as the
        // secondary list, so any such value selects it.
        btnPrimary.setOnClickListener(v -> switchTo(-1));
        btnSecondary.setOnClickListener(v -> switchTo(1));
        // Marks the current mode at once, so the buttons are right before the adapter's first
        // bind.
        bind(mode);
    }

    private void switchTo(int mode) {
        // With no listener a tap does nothing, and neither button changes its selection here.
        if (listener != null) {
            listener.onModeSwitch(mode);
        }
    }

    /**
     * Exactly one button ends up selected: -1 selects the primary one, any other value the
     * secondary one.
     */
    public void bind(int mode) {
        btnPrimary.setSelected(mode == -1);
        btnSecondary.setSelected(mode != -1);
    }
}
