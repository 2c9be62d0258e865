/*
 * Shows the purchase records for one member and item in a list, loading them from the local
 * database on a background thread. newInstance packs five values into the arguments, onCreate
 * unpacks them, and onCreateView binds the views and starts setupAndLoad. The query result arrives
 * in onRecordsLoaded on the io thread and is handed to showRecords on the UI thread, which sets
 * the title and background and attaches a new adapter. Depending on postRefreshOnBack, the back
 * button either posts a VIP refresh event or asks the host activity to close this screen.
 */
package com.bravano.vvportal.personal;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.PurchaseItem;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.qr.RoleChecker;
import com.bravano.vvportal.util.CollectionUtils;
import com.bravano.vvportal.vip.VipRefreshEvent;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PurchaseRecordFragment extends BaseFragment2 {

    @BindView(R.id.pft_purchase_record)
    PopupFragmentTitle pft;

    @BindView(R.id.rv_purchase_record)
    RecyclerView rv;

    @BindColor(R.color.c_f6)
    int vipColor;

    /**
     * Set in onContextAttached by casting the host, so this fragment must be hosted by a
     * HostActivity. It is used to post work to the UI thread and for the close and error
     * callbacks.
     */
    private HostActivity activity;

    private Unbinder unbinder;
    private int memberId;
    private int itemType;
    private int itemId;
    private int buyCompanyId;
    private boolean isVipRecord;
    private boolean postRefreshOnBack;
    /**
     * Written on the io thread in onRecordsLoaded and read in showRecords, which runs only after
     * runOnUiThread has posted it.
     */
    private List<PurchaseItem> purchaseRecords;
    private View rootView;
    /**
     * Holds the database subscription so that onDestroyView can dispose it.
     */
    private CompositeDisposable disposables;

    public static PurchaseRecordFragment newInstance(int memberId, int itemType, int itemId, int buyCompanyId, boolean postRefreshOnBack) {
        Bundle args = new Bundle();
        // Arguments are keyed by the strings "1" to "5"; reads in onCreate must use the same keys.
        args.putInt(Integer.toString(1), memberId);
        args.putInt(Integer.toString(2), itemType);
        args.putInt(Integer.toString(3), itemId);
        args.putInt(Integer.toString(4), buyCompanyId);
        args.putBoolean(Integer.toString(5), postRefreshOnBack);

        PurchaseRecordFragment fragment = new PurchaseRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onContextAttached(Context context) {
        activity = (HostActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps its fields across configuration changes and onCreate is not
        // called again for it, so the arguments are read only once.
        setRetainInstance(true);

        Bundle bundle = getArguments();
        // With no arguments, all ids stay 0 and both flags stay false.
        if (bundle != null) {
            memberId = bundle.getInt(Integer.toString(1));
            itemType = bundle.getInt(Integer.toString(2));
            itemId = bundle.getInt(Integer.toString(3));
            buyCompanyId = bundle.getInt(Integer.toString(4));
            postRefreshOnBack = bundle.getBoolean(Integer.toString(5));
        }

        // The vip flag comes from itemType and picks the title, background and
        // white header.
        isVipRecord = ItemTypes.isType20(itemType);
        disposables = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_record, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Consume touches so they do not reach views underneath
        view.setOnTouchListener((v, event) -> true);

        rootView = view;

        setupAndLoad();

        return view;
    }

    private void setupAndLoad() {
        // The title bar turns white for VIP records or when back should post a refresh event; in
        // other cases it keeps its layout colour.
        if (postRefreshOnBack || isVipRecord) {
            pft.setBackgroundColor(Color.WHITE);
        }

        pft.setPTFReturnCallback(this::onBackClick);

        // subscribeOn(io) runs the query off the main thread, and with no observeOn the callback
        // also runs on the io thread, which is why onRecordsLoaded posts to the UI itself.
        disposables.add(
                Single.<List<PurchaseItem>>create(emitter -> {
                    // The connection is opened inside the emitter, so the close in finally runs
                    // whether the query succeeds or throws.
                    DbConnection connection = DatabaseManager.getInstance().openDatabase();
                    try {
                        List<PurchaseItem> list = BookDao.getInstance().queryPurchaseRecords(connection, memberId, itemType, itemId, buyCompanyId);
                        emitter.onSuccess(list);
                    } catch (Exception e) {
                        emitter.onError(e);
                    } finally {
                        DatabaseManager.getInstance().closeDatabase();
                    }
                }).subscribeOn(Schedulers.io())
                        .subscribe(this::onRecordsLoaded));
    }

    /**
     * Receives either the list or the error, with the other one null.
     */
    private void onRecordsLoaded(List<PurchaseItem> list, Throwable throwable) {
        if (list != null) {
            purchaseRecords = list;
            // Only the field is set here; all view work is posted to the UI thread.
            activity.runOnUiThread(this::showRecords);
        } else if (throwable != null) {
            AppLogger.logError(throwable);
            // Errors are logged and reported through the host activity, and purchaseRecords is
            // left unchanged.
            activity.runOnUiThread(activity::showLoadError);
        }
    }

    private void showRecords() {
        // The posted call can run after onDestroyView has unbound the views, which leaves these
        // fields null; returning early avoids touching a destroyed layout.
        if (pft == null || rv == null) {
            return;
        }
        // VIP records always get the fixed title and the vipColor background. Other records change
        // the title and background only when the list is not empty.
        if (isVipRecord) {
            pft.setTitle(R.string.jiaoyijilu);
            rootView.setBackgroundColor(vipColor);
        } else if (!purchaseRecords.isEmpty()) {
            rootView.setBackgroundColor(Color.WHITE);
            PurchaseItem first = purchaseRecords.get(0);
            // The first record decides the title: the app name for the minimum role or a special
            // item. Otherwise the title becomes that record's vipName, but only if the whole list
            // is a single course, and in every other case it is left unchanged.
            if (RoleChecker.isRoleMinValue() || first.isSpecial()) {
                pft.setTitle(com.umeng.umzid.R.string.app_name);
            } else {
                if (CollectionUtils.isSingleCourse(purchaseRecords)) {
                    pft.setTitle(first.vipName);
                }
            }
        }

        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(activity));

        // A new adapter is built on every call with the loaded list.
        PurchaseRecordAdapter adapter = new PurchaseRecordAdapter(purchaseRecords);
        rv.setAdapter(adapter);
    }

    private void onBackClick() {
        // With postRefreshOnBack set, this method does not close the screen; it only posts
        // VipRefreshEvent.
        if (postRefreshOnBack) {
            EventBus.getDefault().post(new VipRefreshEvent());
        } else {
            activity.closePurchaseRecord();
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing first keeps the pending query from delivering, then unbinding nulls pft and
        // rv, which showRecords checks for.
        disposables.clear();
        unbinder.unbind();
        super.onDestroyView();
    }
}
