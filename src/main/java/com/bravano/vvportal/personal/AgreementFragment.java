package com.bravano.vvportal.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.prefs.AppSettings;

import org.greenrobot.eventbus.EventBus;

/**
 * A web page of the settings: type 1 the user agreement, 2 the privacy policy, 4 the user manual,
 * at the addresses the app info stored. Its return button posts a {@link CloseEvent}, on which the
 * "Me" page goes back.
 */
public class AgreementFragment extends BaseFragment2 {

    /** Posted when the agreement page is left. */
    public static class CloseEvent {
    }

    public static AgreementFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        AgreementFragment fragment = new AgreementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_agreement, container, false);
        // Throws when the fragment was built without newInstance's arguments.
        int type = requireArguments().getInt("type");
        PopupFragmentTitle pft = v.findViewById(R.id.pft_agreement);
        // The page does not pop itself. The "Me" page goes back when it receives the event.
        pft.setPTFReturnCallback(() -> EventBus.getDefault().post(new CloseEvent()));
        String url;
        if (type == 1) {
            pft.setTitle(R.string.agreement);
            url = AppSettings.getAgreementUrl();
        } else if (type == 2) {
            pft.setTitle(R.string.privacy);
            url = AppSettings.getPrivacyUrl();
        } else {
            pft.setTitle(R.string.dict_manual);
            url = AppSettings.getVipManualUrl();
        }
        WebView webView = v.findViewById(R.id.wv_agreement);
        // A null stored address leaves the web view blank.
        if (url != null) webView.loadUrl(url);
        // Consumes touches so they do not reach the page beneath.
        v.setOnTouchListener((view, event) -> true);
        return v;
    }
}
