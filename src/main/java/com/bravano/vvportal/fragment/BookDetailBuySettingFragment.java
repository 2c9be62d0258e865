/*
 * Shows a dialog fragment listing up to six purchase channels as image buttons and opens the
 * tapped channel's shop page in the host activity. The static show and newInstance methods pass
 * the channel list in through the arguments bundle, and onCreate reads it back. onCreateView binds
 * the views, fills the buttons from that list and slides the content panel up into place. A tap
 * outside the content panel removes the fragment through the static dismiss method.
 */
package com.bravano.vvportal.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.touchv.app.R;

import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.shop.BuyChannel;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.util.BuyTracker;
import com.bravano.vvportal.util.FragmentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BookDetailBuySettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the channel list and onCreate reads it back.
     */
    private static final String PK_CHANNEL = "1";

    /**
     * Tag used both to add the fragment and to find it again, so show and dismiss act on the same
     * instance.
     */
    private static final String FRAG_BUY_SETTING = "FRAG_BUY_SETTING";

    @BindView(R.id.container_content)
    View containerContent;

    @BindView(R.id.buy_channel_1)
    ImageView btn1;

    @BindView(R.id.buy_channel_2)
    ImageView btn2;

    @BindView(R.id.buy_channel_3)
    ImageView btn3;

    @BindView(R.id.buy_channel_4)
    ImageView btn4;

    @BindView(R.id.buy_channel_5)
    ImageView btn5;

    @BindView(R.id.buy_channel_6)
    ImageView btn6;

    private Unbinder unbinder;

    /**
     * Stays null when the fragment has no arguments; bindChannelButtons checks for this before
     * using it.
     */
    private List<BuyChannel> channels;

    @Override
    protected void onAttachContext(Context context) {}

    public static void show(FragmentManager fragmentManager, ArrayList<BuyChannel> channels) {
        // If a fragment with this tag already exists, nothing is added, so repeated calls never
        // stack dialogs and the new channel list is ignored.
        BookDetailBuySettingFragment fragment = (BookDetailBuySettingFragment) fragmentManager
                .findFragmentByTag(FRAG_BUY_SETTING);
        if (fragment == null) {
            fragment = newInstance(channels);
            fragment.show(fragmentManager, FRAG_BUY_SETTING);
        }
    }

    public static void dismiss(FragmentManager fragmentManager) {
        BookDetailBuySettingFragment fragment = (BookDetailBuySettingFragment) fragmentManager
                .findFragmentByTag(FRAG_BUY_SETTING);
        // Removing with commitAllowingStateLoss lets this run even after the activity has saved
        // its state, where a plain commit would throw.
        if (fragment != null) {
            FragmentTransaction transaction = FragmentUtil.beginTransaction(fragmentManager);
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public static BookDetailBuySettingFragment newInstance(ArrayList<BuyChannel> channels) {
        Bundle args = new Bundle();
        // The list is stored as a Serializable, which is why the parameter is an ArrayList rather
        // than a List.
        args.putSerializable(PK_CHANNEL, channels);
        BookDetailBuySettingFragment fragment = new BookDetailBuySettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);

        Bundle args = getArguments();
        if (args != null) {
            channels = (List<BuyChannel>) args.getSerializable(PK_CHANNEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_book_detail_real_book, container, false);
        // Binding must come before bindChannelButtons, because the button and container fields are
        // null until ButterKnife fills them.
        unbinder = ButterKnife.bind(this, root);
        com.blankj.utilcode.util.CollectionUtils.isNotEmpty(channels);
        bindChannelButtons();
        // Posting delays the animation until after layout, when getHeight returns the measured
        // height instead of zero.
        containerContent.post(this::animateContentIn);
        root.setOnClickListener(v -> dismissOnRootClick(v));
        return root;
    }

    /**
     * Giving the content panel its own click handler means taps inside it are consumed there and
     * do not reach the root listener that dismisses the dialog.
     */
    @OnClick(R.id.container_content)
    public void onContainerClick() {

    }

    private void dismissOnRootClick(View v) {
        // If the fragment is detached, getActivity returns null, and requireNonNull throws; the
        // exception is caught and printed, so the tap does nothing.
        try {
            dismiss(Objects.requireNonNull(getActivity()).getSupportFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void animateContentIn() {
        // The panel starts shifted down by its own height and moves to its laid-out position over
        // half a second.
        ObjectAnimator anim = ObjectAnimator.ofFloat(containerContent, "translationY", containerContent.getHeight(), 0);
        anim.setDuration(500);
        anim.start();
    }

    private void bindChannelButtons() {
        ImageView[] btns = new ImageView[6];
        btns[0] = btn1;
        btns[1] = btn2;
        btns[2] = btn3;
        btns[3] = btn4;
        btns[4] = btn5;
        btns[5] = btn6;

        boolean hasChannels = com.blankj.utilcode.util.CollectionUtils.isNotEmpty(channels);
        if (hasChannels) {
            // Extra channels are ignored: with 8 channels only the first 6 are shown, and with 3,
            // slots 0 to 2 are filled and slot 3 is hidden.
            int numberInRange = Math.min(6, channels.size());
            containerContent.setVisibility(View.VISIBLE);
            // with an odd count, the slot right after the last channel keeps its space but stays hidden
            if (numberInRange == 1) {
                btns[1].setVisibility(View.INVISIBLE);
            } else if (numberInRange == 3) {
                btns[3].setVisibility(View.INVISIBLE);
            } else if (numberInRange == 5) {
                btns[5].setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < numberInRange; i++) {
                BuyChannel channel = channels.get(i);
                ImageView btn = btns[i];
                ImageLoader2.loadImage(this, btn, channel.getImageUrl());
                // The channel is stored as the view tag so that onClick can get it back from the
                // tapped view alone.
                btn.setTag(channel);
                btn.setOnClickListener(this);
                btn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only buttons filled by bindChannelButtons carry a channel tag, so taps on views with no
        // tag do nothing.
        BuyChannel channel = (BuyChannel) v.getTag();
        if (channel != null) {
            FragmentActivity activity = getActivity();
            // The shop URL is opened only when the host is a HostActivity; in any other activity
            // the tap has no effect.
            if (activity instanceof HostActivity){
                ((HostActivity)activity).openShopUrl(channel.getShopUrl());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        BuyTracker.setupDialogWindow(getDialog());
    }

    @Override
    public void onDestroyView() {
        // Clears the bound view fields before the view is destroyed; calling unbind a second time
        // throws.
        unbinder.unbind();
        super.onDestroyView();
    }
}
