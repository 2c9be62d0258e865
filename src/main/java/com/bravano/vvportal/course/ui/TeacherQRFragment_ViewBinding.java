package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.c.b_2;
import butterknife.c.c_2;

import cn.touchv.aGM4nb2.R;

/**
 * Wires the QR image view and the close and save click handlers to the fragment. a() undoes this.
 */
public class TeacherQRFragment_ViewBinding implements Unbinder {
    private TeacherQRFragment target;

    private View closeButton;
    private View saveButton;

    public TeacherQRFragment_ViewBinding(final TeacherQRFragment target, View source) {
        this.target = target;

        target.ivQR = c_2.d(source, R.id.iv_teacher_qr, "field 'ivQR'", ImageView.class);

        View view;
        view = c_2.c(source, R.id.iv_teacher_close, "method 'onCloseClick'");
        closeButton = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View p0) {
                target.onCloseClick();
            }
        });
        view = c_2.c(source, R.id.btn_teacher_qr_save, "method 'onTeacherSaveClick'");
        saveButton = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View p0) {
                target.onTeacherSaveClick();
            }
        });
    }

    @Override
    public void a() {
        TeacherQRFragment target = this.target;
        // a() may run only once. A second call throws, because target has already been cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivQR = null;

        // Listeners are cleared so the views no longer hold references to the fragment.
        closeButton.setOnClickListener(null);
        closeButton = null;
        saveButton.setOnClickListener(null);
        saveButton = null;
    }
}
