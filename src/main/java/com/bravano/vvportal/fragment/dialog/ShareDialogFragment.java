/*
 * Decides whether an object can be shared and shows its share sheet. canShare checks the caller's
 * values without building anything. newInstance packs the share values into the fragment
 * arguments. onCreateView shows the title and url with a copy button, which puts the url on the
 * clipboard, confirms with a toast and closes the sheet.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.touchv.aGM4nb2.R;

/**
 * The share sheet of a book or series: its title and page link, which the user can copy.
 */
public class ShareDialogFragment extends DialogFragment {

    /**
     * Something can be shared when it is a known object (an id, an identifier and a title); an
     * item the user made needs a share permission as well.
     */
    public static boolean canShare(boolean createByMyself, int permission, int assetGroupId, int assetId,
                                   String identifier, int objectType, int objectId, String title) {
        // A user-made item with a permission of 0 or below is refused before the other checks.
        // Example: createByMyself true with permission 0 gives false even when the id and title
        // are valid, while createByMyself false skips the permission check.
        if (createByMyself && permission <= 0) return false;
        // Both the type and the id must be positive, and the identifier and title must be
        // non-empty. TextUtils.isEmpty counts null as empty, so a null title also gives false.
        return objectType > 0 && objectId > 0 && !TextUtils.isEmpty(identifier) && !TextUtils.isEmpty(title);
    }

    public static ShareDialogFragment newInstance(boolean createByMyself, int permission, int assetGroupId, int assetId,
                                                  String identifier, int objectType, int objectId, String url,
                                                  String qrCodeUrl, String title, int startAt, long endAt, int gravity,
                                                  String screenWidth, int secret) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        // The values go into the Bundle so they survive re-creation of the fragment.
        Bundle args = new Bundle();
        args.putBoolean("createByMyself", createByMyself);
        args.putInt("permission", permission);
        args.putInt("assetGroupId", assetGroupId);
        args.putInt("assetId", assetId);
        args.putString("identifier", identifier);
        args.putInt("objectType", objectType);
        args.putInt("objectId", objectId);
        args.putString("url", url);
        args.putString("qrCodeUrl", qrCodeUrl);
        args.putString("title", title);
        args.putInt("startAt", startAt);
        args.putLong("endAt", endAt);
        args.putInt("gravity", gravity);
        args.putString("screenWidth", screenWidth);
        args.putInt("secret", secret);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_share, container, false);
        Bundle args = requireArguments();
        final String title = args.getString("title");
        final String url = args.getString("url");
        ((TextView) v.findViewById(R.id.tv_share_title)).setText(title);
        ((TextView) v.findViewById(R.id.tv_share_url)).setText(url);
        v.findViewById(R.id.btn_share_copy).setOnClickListener(b -> {
            // The context is fetched when the button is clicked, not at creation. requireContext
            // throws if the fragment is detached by then.
            ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The title becomes the clip's label and the url becomes its text.
            clipboard.setPrimaryClip(ClipData.newPlainText(title, url));
            Toast.makeText(requireContext(), R.string.share_link_copied, Toast.LENGTH_SHORT).show();
            // The sheet is dismissed after the toast is shown, while the context is still
            // attached.
            dismissAllowingStateLoss();
        });
        // Cancel closes the sheet without touching the clipboard.
        v.findViewById(R.id.btn_share_cancel).setOnClickListener(b -> dismissAllowingStateLoss());
        return v;
    }
}
