/*
 * Builds an alert dialog whose texts and flags are kept in its arguments Bundle, so onCreateView
 * and onStart rebuild it from there after recreation. The listener and the extra data are plain
 * fields and are not stored in that Bundle. Callers create the dialog with a factory, then set the
 * listener and optionally the confirm-only flag before the view is built. Every button tap runs
 * its callback first and then dismisses the dialog.
 */
package com.bravano.vvportal.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.touchv.aGM4nb2.R;

/**
 * The app's alert: a title, a message and up to three buttons. The right (and middle) button
 * reports {@link AlertListener#onDialogAction}, the left one {@link AlertListener#onDialogCancel},
 * each with the dialog's tag and the button tapped; the dialog closes after either. A button whose
 * text is null is not shown.
 */
public class AlertDialogFragment extends DialogFragment {

    public interface AlertListener {
        void onDialogAction(String tag, View v);

        void onDialogCancel(String tag, View v);
    }

    private static final String KEY_TAG = "tag";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_RIGHT = "right";
    private static final String KEY_MIDDLE = "middle";
    private static final String KEY_LEFT = "left";
    private static final String KEY_CANCELABLE = "cancelable";
    private static final String KEY_TOUCH_OUTSIDE = "touchOutside";
    private static final String KEY_CONFIRM_ONLY = "confirmOnly";

    /**
     * Not kept in the arguments, so after recreation it is null until set again; taps then only
     * close the dialog.
     */
    private AlertListener listener;
    /**
     * Public fields for the listener's page; the dialog itself never reads them.
     */
    public String objType;
    public String groupId;
    public int busId;
    public String access;

    public static AlertDialogFragment newInstance(String tag, String title, String message, String rightText,
                                                  String leftText, boolean cancelable, boolean cancelOnTouchOutside) {
        // The two-button form passes a null middle text, so bindButton hides the middle button.
        return newInstanceWithThreeButtons(tag, title, message, rightText, null, leftText, cancelable,
                cancelOnTouchOutside);
    }

    public static AlertDialogFragment newInstanceWithThreeButtons(String tag, String title, String message,
                                                                  String rightText, String middleText, String leftText,
                                                                  boolean cancelable, boolean cancelOnTouchOutside) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TAG, tag);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putString(KEY_RIGHT, rightText);
        args.putString(KEY_MIDDLE, middleText);
        args.putString(KEY_LEFT, leftText);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putBoolean(KEY_TOUCH_OUTSIDE, cancelOnTouchOutside);
        fragment.setArguments(args);
        // Cancelability is applied to the fragment here, while cancel-on-touch-outside waits for
        // onStart, because the Dialog object exists only from then.
        fragment.setCancelable(cancelable);
        return fragment;
    }

    public void setListener(AlertListener listener) {
        this.listener = listener;
    }

    /** Which object the confirmation belongs to, for the listener's page. */
    public void setExtraData(String objType, String groupId, int busId, String access) {
        this.objType = objType;
        this.groupId = groupId;
        this.busId = busId;
        this.access = access;
    }

    /** A confirm-only alert shows no left button. */
    public void setConfirmOnly(boolean confirmOnly) {
        // Writes into the existing arguments, so it must be called before onCreateView reads them
        // to take effect. requireArguments throws if the fragment has no arguments, which never
        // happens for one made by a factory.
        requireArguments().putBoolean(KEY_CONFIRM_ONLY, confirmOnly);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_alert, container, false);
        Bundle args = requireArguments();
        final String tag = args.getString(KEY_TAG);
        bindText(v.findViewById(R.id.tv_alert_title), args.getString(KEY_TITLE));
        bindText(v.findViewById(R.id.tv_alert_message), args.getString(KEY_MESSAGE));
        bindButton(v.findViewById(R.id.btn_alert_right), args.getString(KEY_RIGHT), b -> {
            if (listener != null) listener.onDialogAction(tag, b);
        });
        bindButton(v.findViewById(R.id.btn_alert_middle), args.getString(KEY_MIDDLE), b -> {
            if (listener != null) listener.onDialogAction(tag, b);
        });
        // The confirm-only flag turns any left text into null, which bindButton then hides.
        String left = args.getBoolean(KEY_CONFIRM_ONLY) ? null : args.getString(KEY_LEFT);
        bindButton(v.findViewById(R.id.btn_alert_left), left, b -> {
            if (listener != null) listener.onDialogCancel(tag, b);
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // getDialog() is null when the fragment is shown embedded rather than as a dialog, so
            // the setting is skipped then.
            getDialog().setCanceledOnTouchOutside(requireArguments().getBoolean(KEY_TOUCH_OUTSIDE));
        }
    }

    private static void bindText(TextView view, String text) {
        view.setText(text);
        // Title and message are hidden on null or empty text, whereas buttons are hidden only on
        // null.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void bindButton(Button button, String text, View.OnClickListener onClick) {
        // Only null hides the button; an empty string still shows a blank, clickable button.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        // The callback runs before the dismiss, and the dialog closes even with no listener.
        // dismissAllowingStateLoss keeps a tap that arrives after the state was saved from
        // throwing.
        button.setOnClickListener(b -> {
            onClick.onClick(b);
            dismissAllowingStateLoss();
        });
    }
}
