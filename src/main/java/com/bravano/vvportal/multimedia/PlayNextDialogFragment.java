/*
 * Puts a next-or-replay overlay into a caller's container under the tag FRAG_PLAY_NEXT and reports
 * the choice as a NextEvent on EventBus's default bus: true for next, false for replay. Once its
 * view exists, a handler calls doNext after 5300 ms unless a button is clicked first, and the
 * close button also goes to doNext. Each choice cancels that timer, removes the fragment by its
 * tag, then posts the event.
 */
package com.bravano.vvportal.multimedia;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.multimedia.events.NextEvent;
import com.bravano.vvportal.util.FragmentUtil;

/**
 * 自动播放下一课的对话框
 */
public class PlayNextDialogFragment extends BaseFragment2 {

    private Unbinder unbinder;
    private Handler mHandler;

    public PlayNextDialogFragment() {
    }

    /**
     * commitAllowingStateLoss lets the removal run even after the activity has saved its state, at
     * the cost that the removal may be lost if that state is restored.
     */
    public static void removeExisting(FragmentManager fm) {
        PlayNextDialogFragment f = (PlayNextDialogFragment) fm.findFragmentByTag("FRAG_PLAY_NEXT");
        if (f != null) {
            FragmentTransaction transaction = FragmentUtil.beginTransaction(fm);
            transaction.remove(f);
            transaction.commitAllowingStateLoss();
        }
    }

    public static PlayNextDialogFragment newInstance() {
        Bundle args = new Bundle();
        PlayNextDialogFragment fragment = new PlayNextDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(FragmentManager fm, int layoutContainer) {
        PlayNextDialogFragment f = (PlayNextDialogFragment) fm.findFragmentByTag("FRAG_PLAY_NEXT");
        // Only adds when no fragment holds the tag, so repeated calls never stack a second
        // overlay.
        if (f == null) {
            f = PlayNextDialogFragment.newInstance();
            FragmentTransaction transaction = FragmentUtil.beginTransaction(fm);
            transaction.add(layoutContainer, f, "FRAG_PLAY_NEXT");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onContextAttached(Context context) {

    }

    @OnClick
    void doNext() {
        // Cancelling first keeps the pending timed doNext from posting a second NextEvent after
        // this click.
        mHandler.removeCallbacksAndMessages(null);
        removeExisting(getActivity().getSupportFragmentManager());
        org.greenrobot.eventbus.EventBus.getDefault().post(new NextEvent(true));
    }

    @OnClick
    void doReplay() {
        mHandler.removeCallbacksAndMessages(null);
        removeExisting(getActivity().getSupportFragmentManager());
        org.greenrobot.eventbus.EventBus.getDefault().post(new NextEvent(false));
    }

    @OnClick
    void onClose() {
        doNext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_play_next_dialog, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        mHandler = new Handler();
        mHandler.postDelayed(this::doNext, 5300);
        // Returning true consumes touches that reach the root, so taps on the overlay do not fall
        // through to views beneath it.
        rootView.setOnTouchListener((view, motionEvent) -> true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing pending callbacks here stops the timer from calling doNext once the view is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        unbinder.unbind();
        super.onDestroyView();
    }
}
