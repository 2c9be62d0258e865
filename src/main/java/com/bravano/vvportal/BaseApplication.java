package com.bravano.vvportal;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.util.Utils;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.customview.RefreshSpinnerHeader;
import com.bravano.vvportal.datasource.bean.OrgBean;
import com.bravano.vvportal.dict.main.data.bean.ServerTimeOffset;
import com.bravano.vvportal.event.OrgSelectEvent;
import com.bravano.vvportal.link.LinkAction;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.AppConfig;
import com.bravano.vvportal.model.AppInfo;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Session;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.promo.entity.CouponInfo;
import com.bravano.vvportal.promo.entity.DistributorInfo;
import com.bravano.vvportal.qr.NotificationHelper;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.bravano.vvportal.splash.WelcomeActivity;
import com.bravano.vvportal.statistic.i.ApiRecord;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application object. {@link #instance} is set first in {@link #onCreate()}: the settings
 * classes and ServerUrls read it in their static initialisers.
 */
public class BaseApplication extends Application {

    /**
     * Null until onCreate runs; anything that reads it from a static initialiser must load after
     * that.
     */
    public static BaseApplication instance;

    /** General background work. */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /** Server requests made off the Volley queue. */
    public final ExecutorService netExecutor = Executors.newFixedThreadPool(3);
    /** Database work, one task at a time. */
    public final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
    /** File work, one task at a time. */
    public final ExecutorService diskExecutor = Executors.newSingleThreadExecutor();
    /** Downloads, one task at a time. */
    public final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Runs its tasks one at a time, in the order they were submitted.
     */
    public final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
    /** Learning and statistics records, one task at a time. */
    public final ExecutorService recordExecutor = Executors.newSingleThreadExecutor();

    public final AppConfig appConfig = new AppConfig();
    /**
     * Field initialisers run before onCreate, so appInfo exists when onCreate loads the stored
     * settings into it.
     */
    public final AppInfo appInfo = new AppInfo();
    public final ThemeInfo themeInfo = new ThemeInfo();
    /** Whether API requests go over https; read at each request. */
    public boolean useHttps;

    /** Server time (s) of the last response, and the server clock against the device clock as last read. */
    public long serverTime;
    /**
     * Null until a response has given it; TimeManager then falls back to the device clock.
     */
    public ServerTimeOffset serverTimeOffset;
    public final TimeManager timeManager = new TimeManager();
    /** Names the shelf and bookshelf pages show in their titles. */
    public String shelfName;
    public String bookshelfName;
    /** Titles and contents of the push messages shown since the user last dismissed them. */
    public ArrayList<String> titles = new ArrayList<>();
    /**
     * Index for index with titles: onPushNotified adds to both lists together, so keep them the
     * same length.
     */
    public ArrayList<String> subtitles = new ArrayList<>();
    /** The download in progress, or 0. */
    public int currentDownloadId;
    /** The book open in a viewer: whether one is open, its id, and the book. */
    public boolean bookOpened;
    public int openedBookId;
    public BookItem currentBook;
    public boolean viewerLoginRequested;
    public boolean viewerLoginDone;
    public boolean isRefreshing;
    public boolean isPaying;
    /** Set while the user picks a picture or video in another app. */
    public boolean pickingMedia;
    /** The coupon and distributor a scanned code handed over last (also saved in PromoDatabase). */
    public CouponInfo savedCoupon;
    public DistributorInfo savedDistributor;
    /** A link tapped on the start-up ad, followed once the ad has closed. */
    public LinkAction linkAction;
    /** Whether the user turned the learning page on. */
    public boolean learnSwitch = true;

    /** The visitor (device) member, kept beside a logged-in member. */
    public UserInfo visitorUser;

    private UserInfo currentUser;
    private OrgBean currentOrg;
    private final MutableLiveData<List<OrgBean>> orgList = new MutableLiveData<>();
    private RequestQueue requestQueue;
    private ImageLoader networkImageLoader;
    /** The signed-in session the requests carry (member id, token, how long its cached data holds). */
    public Session session;
    /** The user's baby information as the baby requests last returned it. */
    public BabyInfo babyInfo;
    /** The statistics server's configuration as last sent and stored. */
    public ApiRecord statisticConfig;
    /** Set when a news record marks a change the screens must notice. */
    public boolean dataChanged;
    /** The learning page (setting 014) and bookshelf page (setting 015) switches, as AppSettings keeps them. */
    public boolean setting014;
    public boolean setting015;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate and every other call here, so any settings class first
        // touched below already finds it.
        instance = this;
        super.onCreate();
        // utilcode (SPUtils, FileUtils…) is set up on the main thread, as its own provider does in a merged manifest
        Utils.init(this);
        // Read once at start; a later change to the setting reaches requests only when this field
        // is set again.
        useHttps = AppSettings.isRequestSsl();
        try {
            // If the package lookup fails, the stored current version is left unchanged.
            AppSettings.setCurVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        AppConfig.reload();
        appInfo.loadStoredSettings();
        // the pages' pull-to-refresh spinner
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(
                (context, layout) -> new RefreshSpinnerHeader(context));
        // Created at start so a notification posted later on any of the three channels finds its
        // channel.
        NotificationHelper.createMediaChannel();
        NotificationHelper.createCommonChannel();
        NotificationHelper.createPushChannel();
    }

    /** Points an intent at the app's start, as a tap on a notification opens the app. */
    public void configureLaunchIntent(Intent intent) {
        intent.setClass(this, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** Keeps each push message shown, so the next one sums them up until they are dismissed. */
    public void onPushNotified(String title, String content, Notification notification) {
        titles.add(title);
        subtitles.add(content);
    }

    /** The member using the app: the logged-in one, else the visitor. */
    public BookItem getCurrentBook() {
        return currentBook;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserInfo user) {
        currentUser = user;
        // the requests carry the user's id and token; its data keeps the poll's five minutes
        session = user == null ? null : new Session(String.valueOf(user.id), user.loginToken);
        if (session != null) session.cacheSeconds = 300;
    }

    /** The organisation the member works in, or null. */
    public OrgBean getCurrentOrg() {
        return currentOrg;
    }

    public void setCurrentOrg(OrgBean org) {
        currentOrg = org;
    }

    /**
     * The organisations the member belongs to (OrgInfoFragment lists them); asked of the server
     * the first time a page watches it and no list is held yet.
     */
    public MutableLiveData<List<OrgBean>> getOrgList() {
        // Asks only while no list is held: a null parse or an error leaves the value null, so the
        // next call asks again, and calls made before the answer arrives each send their own
        // request.
        if (orgList.getValue() == null && ApiRequests.isNetworkAvailable()) {
            try {
                ApiRequests.getEnterpriseByUser().subscribeOn(Schedulers.io()).subscribe(pair -> {
                    List<OrgBean> list = ResponseParser.parseOrgList(pair);
                    if (list != null) {
                        // postValue, not setValue: the answer arrives on an io thread.
                        orgList.postValue(list);
                    }
                }, AppLogger::logError);
            } catch (Exception e) {
                // A request that cannot be built is logged; the caller still gets the live data,
                // still without a value.
                AppLogger.logError(e);
            }
        }
        return orgList;
    }

    /** Tells the pages that the member changed organisation. */
    public void onOrgChanged() {
        EventBus.getDefault().post(new OrgSelectEvent(currentOrg));
    }

    private RequestQueue requestQueue() {
        if (requestQueue == null) {
            // Made on first use, so no queue exists until a request is added or images are loaded.
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue().add(request);
    }

    /** Volley's loader of the NetworkImageViews' images, over the request queue, with a small cache. */
    public ImageLoader getNetworkImageLoader() {
        if (networkImageLoader == null) {
            // Without a sizeOf override LruCache counts entries, so this keeps the 32 most
            // recently used bitmaps whatever their size.
            LruCache<String, Bitmap> cache = new LruCache<>(32);
            networkImageLoader = new ImageLoader(requestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return networkImageLoader;
    }

    public void cancelRequests(Object tag) {
        // When nothing has ever been queued there is nothing to cancel, and the queue is not
        // created for it.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public Session getLoginSession() {
        return session;
    }
}
