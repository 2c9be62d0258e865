/*
 * Builds the purchase sheet from its fragment arguments. newInstance packs the values into a
 * Bundle so they survive re-creation, and onCreateView reads back the name, description, price and
 * counts to fill the layout and decide which pay buttons show. Each pay button, wired by bindPay,
 * reports its pay type to the listener and then closes the sheet; the cancel button only closes
 * it. The listener is a plain field rather than an argument, so a re-created fragment has none
 * until setListener is called again.
 */
package com.bravano.vvportal.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.BuyInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;

import java.util.ArrayList;
import java.util.Locale;

import cn.touchv.aGM4nb2.R;

/**
 * The purchase sheet of a content: its name, the terms and the price to pay (the banner's price
 * when a valid banner offer came with it, else the access entry's amount), and a button per way
 * of paying that the content can be paid with. The chosen way goes to the {@link PaymentListener}.
 */
public class PaymentDialogFragment extends DialogFragment {

    /** Pay types as the order requests send them: 1 WeChat, 2 Alipay, 3 the coin wallet. */
    public static final int PAY_WECHAT = 1;
    public static final int PAY_ALIPAY = 2;
    public static final int PAY_WALLET = 3;

    public interface PaymentListener {
        void onPaymentSelected(int payType);
    }

    /**
     * This stays null until setListener is called. A click with no listener still closes the sheet
     * but reports nothing.
     */
    private PaymentListener listener;

    public static PaymentDialogFragment newInstance(int countPrice, int countVIP, int countVVCoin, int busType,
                                                    String contentId, String contentName, String busId,
                                                    String priceDescription, AccessInfo accessInfo, boolean hasBanner,
                                                    BuyInfo buyInfo, String barCode, String isbnCode,
                                                    ArrayList<MediaItem> mediaList, int contentPages,
                                                    boolean isNeedLogin, boolean isFree, boolean isLogActOpenBook) {
        PaymentDialogFragment fragment = new PaymentDialogFragment();
        Bundle args = new Bundle();
        args.putInt("countPrice", countPrice);
        args.putInt("countVIP", countVIP);
        args.putInt("countVVCoin", countVVCoin);
        args.putInt("busType", busType);
        args.putString("contentId", contentId);
        args.putString("contentName", contentName);
        args.putString("busId", busId);
        args.putString("priceDescription", priceDescription);
        args.putSerializable("accessInfo", accessInfo);
        args.putBoolean("hasBanner", hasBanner);
        args.putSerializable("buyInfo", buyInfo);
        args.putString("barCode", barCode);
        args.putString("isbnCode", isbnCode);
        args.putSerializable("mediaList", mediaList);
        args.putInt("contentPages", contentPages);
        args.putBoolean("isNeedLogin", isNeedLogin);
        args.putBoolean("isFree", isFree);
        args.putBoolean("isLogActOpenBook", isLogActOpenBook);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(PaymentListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_payment, container, false);
        // requireArguments throws if the fragment was built without arguments, so instances should
        // come from newInstance.
        Bundle args = requireArguments();
        ((TextView) v.findViewById(R.id.tv_pay_name)).setText(args.getString("contentName"));
        ((TextView) v.findViewById(R.id.tv_pay_description)).setText(args.getString("priceDescription"));
        AccessInfo accessInfo = (AccessInfo) args.getSerializable("accessInfo");
        BuyInfo buyInfo = (BuyInfo) args.getSerializable("buyInfo");
        // The banner price is used only when hasBanner is true and buyInfo is present; otherwise
        // the access amount is used, and 0 if that is missing too. Example: hasBanner true,
        // buyInfo null and amount 12.5 give 12.5, which Locale.ROOT formats as 12.50 with a dot in
        // every locale.
        double price = args.getBoolean("hasBanner") && buyInfo != null ? buyInfo.price
                : accessInfo != null ? accessInfo.amount : 0;
        ((TextView) v.findViewById(R.id.tv_pay_price))
                .setText(getString(R.string.pay_price, String.format(Locale.ROOT, "%.2f", price)));
        // A free content hides all three pay buttons. Otherwise the first two buttons need
        // countPrice above 0, and the wallet button needs countVVCoin above 0. Example: not free,
        // countPrice 0 and countVVCoin 30 show only the wallet button.
        boolean free = args.getBoolean("isFree");
        bindPay(v.findViewById(R.id.btn_pay_wechat), !free && args.getInt("countPrice") > 0, PAY_WECHAT);
        bindPay(v.findViewById(R.id.btn_pay_alipay), !free && args.getInt("countPrice") > 0, PAY_ALIPAY);
        bindPay(v.findViewById(R.id.btn_pay_wallet), !free && args.getInt("countVVCoin") > 0, PAY_WALLET);
        // Cancel closes the sheet without calling the listener.
        v.findViewById(R.id.btn_pay_cancel).setOnClickListener(b -> dismissAllowingStateLoss());
        return v;
    }

    /**
     * Sets visibility and the click handler together. A GONE button keeps its handler but cannot
     * be tapped.
     */
    private void bindPay(View button, boolean shown, int payType) {
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(b -> {
            // The choice is reported first, and the sheet is closed afterwards.
            if (listener != null) listener.onPaymentSelected(payType);
            dismissAllowingStateLoss();
        });
    }
}
