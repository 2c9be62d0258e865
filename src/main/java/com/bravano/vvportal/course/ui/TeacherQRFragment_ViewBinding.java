/*
 * Wires a TeacherQRFragment to its inflated view: it finds the QR image view and attaches
 * debounced click listeners that call the fragment's close and save handlers. unbind clears these
 * references and listeners, and it may be called only once.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.touchv.aGM4nb2.R;

public class TeacherQRFragment_ViewBinding implements Unbinder {
    private TeacherQRFragment target;

    private View closeButton;
    private View saveButton;

    public TeacherQRFragment_ViewBinding(final TeacherQRFragment target, View source) {
        this.target = target;

        // Required lookups fail if the id is missing from the view, and the message names the
        // field or method.
        target.ivQR = Utils.findRequiredViewAsType(source, R.id.iv_teacher_qr, "field 'ivQR'", ImageView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.iv_teacher_close, "method 'onCloseClick'");
        closeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_teacher_qr_save, "method 'onTeacherSaveClick'");
        saveButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTeacherSaveClick();
            }
        });
    }

    @Override
    public void unbind() {
        TeacherQRFragment target = this.target;
        if (target == null) {
            // A second unbind call is rejected here, since the first call sets target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivQR = null;

        closeButton.setOnClickListener(null);
        closeButton = null;
        saveButton.setOnClickListener(null);
        saveButton = null;
    }
}
