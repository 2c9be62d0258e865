package com.bravano.vvportal.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.pay.PayHelper;
import com.bravano.vvportal.personal.TextRowAdapter;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP centre over the whole screen: the user's VIP term and the VIP cards the server sells.
 * It reads the current user each time it opens, so refreshAvatar needs nothing more of it.
 */
public class VIPFragment extends DialogFragment {

    private static final String TAG = "FRAG_VIP";

    private final CompositeDisposable disposables = new CompositeDisposable();
    private TextRowAdapter adapter;
    private List<VipCard> cards;

    public static void show(FragmentManager fm) {
        show(fm, false);
    }

    public static void show(FragmentManager fm, boolean refreshAvatar) {
        if (fm.findFragmentByTag(TAG) != null) return;
        VIPFragment fragment = new VIPFragment();
        fragment.show(fm, TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_page, container, false);
        PopupFragmentTitle pft = v.findViewById(R.id.pft_personal_page);
        pft.setTitle(R.string.vip_center);
        pft.setPTFReturnCallback(this::dismissAllowingStateLoss);
        RecyclerView rv = v.findViewById(R.id.rv_personal_page);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TextRowAdapter();
        // a card's row (after the term's) starts the card's payment
        adapter.setListener(position -> {
            AccessInfo goods = position > 0 ? PayHelper.findPendingItem(cards.get(position - 1).goodsList) : null;
            if (goods != null) {
                PayHelper.showPayment(getParentFragmentManager(), goods.type, goods.itemId, cards.get(position - 1).name,
                        BaseApplication.instance.appInfo.companyId, goods);
            }
        });
        rv.setAdapter(adapter);
        showCards(new ArrayList<>());
        loadCards();
        return v;
    }

    private void loadCards() {
        try {
            disposables.add(ApiRequests.getVipCardGoods()
                    .subscribeOn(Schedulers.io())
                    .map(ResponseParser::parseVipCards)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showCards, AppLogger::logError));
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /** The first row tells the user's VIP term (or that there is none), then one row per card. */
    private void showCards(List<VipCard> cards) {
        this.cards = cards;
        List<String> rows = new ArrayList<>();
        UserInfo user = BaseApplication.instance.getCurrentUser();
        rows.add(user != null && user.isActive() ? user.getExpireText() : getString(R.string.vip_label_join));
        for (VipCard card : cards) {
            rows.add(card.name + (card.subtitle == null || card.subtitle.isEmpty() ? "" : "\n" + card.subtitle));
        }
        adapter.setRows(rows);
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

}
