/*
 * Shows the app name and a version line as the two rows of a text list, under the about title.
 */
package com.bravano.vvportal.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.prefs.AppSettings;

import java.util.Arrays;

/** About the app: its name and version. */
public class AboutUsFragment extends PersonalPage {

    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call builds the view whose title bar (pft) and list (rv) are filled below.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        pft.setTitle(R.string.dict_about);
        TextRowAdapter adapter = new TextRowAdapter();
        rv.setAdapter(adapter);
        String version = AppSettings.getCurVersion();
        // A null version is shown as an empty string inside the version label.
        adapter.setRows(Arrays.asList(getString(R.string.app_name),
                getString(R.string.version_label, version == null ? "" : version)));
        return v;
    }
}
