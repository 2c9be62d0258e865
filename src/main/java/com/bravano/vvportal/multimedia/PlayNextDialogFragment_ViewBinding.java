/*
 * Wires five views of the play-next layout to the fragment's click methods: two views call doNext,
 * two call doReplay and one calls onClose. Each view is looked up as required and given a
 * DebouncingOnClickListener that calls the target method, and the view is kept in a field so
 * unbind can detach its listener.
 */
package com.bravano.vvportal.multimedia;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

public class PlayNextDialogFragment_ViewBinding implements Unbinder {
    private PlayNextDialogFragment target;

    private View nextTextView;

    private View nextButton;

    private View replayTextView;

    private View replayButton;

    private View closeButton;

    public PlayNextDialogFragment_ViewBinding(final PlayNextDialogFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent from the layout; the description string
        // names the binding in that error.
        view = Utils.findRequiredView(source, R.id.tv_play_next_next, "method 'doNext'");
        nextTextView = view;
        // The debouncing listener drops repeat clicks arriving in quick succession, so one tap
        // does not post two events.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doNext();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_play_next_next, "method 'doNext'");
        nextButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doNext();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_play_next_replay, "method 'doReplay'");
        replayTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doReplay();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_play_next_replay, "method 'doReplay'");
        replayButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doReplay();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_play_next_close, "method 'onClose'");
        closeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClose();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws instead of reaching the listener calls on views that were already
        // nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Each listener is removed before its field is nulled, so the views no longer hold a
        // listener that refers back to the fragment.
        nextTextView.setOnClickListener(null);
        nextTextView = null;
        nextButton.setOnClickListener(null);
        nextButton = null;
        replayTextView.setOnClickListener(null);
        replayTextView = null;
        replayButton.setOnClickListener(null);
        replayButton = null;
        closeButton.setOnClickListener(null);
        closeButton = null;
    }
}
