package com.bravano.vvportal.image;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.screen.ScreenHelper;

/**
 * Server image addresses, and loads into image views. Each load is tied to a host (a view or a
 * fragment) so that Glide stops it with the host's lifecycle.
 */
public final class ImageLoader2 {

    private ImageLoader2() {
    }

    /** An absolute address as it is; a relative one under the resource server. */
    public static String resolveUrl(String url) {
        // Null or empty input comes back as it is. For example, "a/b.png" becomes the base plus
        // "/a/b.png".
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return BaseApplication.instance.appConfig.resourceBaseUrl + "/" + url;
    }

    /** A start-up ad's image for this screen: the second size on a pad, the first on a phone. */
    public static String buildUrl(AppInfoRespBean.AppAdInfo adInfo) {
        // t2 is the pad size and t1 the phone size. Neither is resolved here.
        return ScreenHelper.isPad() ? adInfo.imageUrls.t2 : adInfo.imageUrls.t1;
    }

    /** A book cover kept on the resource server: company / book / cover file. */
    public static String buildCoverUrl(String companyIdentifier, String bookIdentifier, String coverName) {
        // For example, ("c1", "b9", "cover.jpg") gives the base plus "/c1/b9/cover.jpg".
        return resolveUrl(companyIdentifier + "/" + bookIdentifier + "/" + coverName);
    }

    /** The same path under a given cover server. */
    public static String buildCoverUrl(String coverDomain, String companyIdentifier, String bookIdentifier, String coverName) {
        // coverDomain is used as given, not resolved, so it should carry no trailing slash.
        return coverDomain + "/" + companyIdentifier + "/" + bookIdentifier + "/" + coverName;
    }

    public static void loadImage(View host, ImageView view, String url) {
        // Glide.with(View) follows the fragment or activity that holds the view.
        load(Glide.with(host), view, url, 0);
    }

    public static void loadImage(Fragment host, ImageView view, String url) {
        load(Glide.with(host), view, url, 0);
    }

    /**
     * A cover. type is the item's type; the default covers per type are not among the resources,
     * so no placeholder is set for it.
     */
    public static void loadCover(View host, ImageView view, String url, int type) {
        if (view instanceof NetworkImageView) {
            // it shows only the image of its own address (a layout pass clears any other), so Volley loads that
            ((NetworkImageView) view).setImageUrl(resolveUrl(url), BaseApplication.instance.getNetworkImageLoader());
        } else {
            load(Glide.with(host), view, url, 0);
        }
    }

    public static void loadCover(ImageView view, String url, int type) {
        loadCover(view, view, url, type);
    }

    /** A logo, with defaultRes shown while loading and when there is none. */
    public static void loadLogo(int defaultRes, View host, ImageView view, String url) {
        load(Glide.with(host), view, url, defaultRes);
    }

    /** A book's or series' cover address, as the parser keeps it (resolved when loaded). */
    public static String getCoverUrl(BannerItem item) {
        return item.coverUrl;
    }

    /** A channel's banner picture of a series, kept on the resource server under the channel's site. */
    public static String getBannerUrl(int companyId, String siteCode, String seriesIdentifier, String imageName) {
        // siteCode takes the company segment, so ("s1", "x2", "b.jpg") gives the base plus
        // "/s1/x2/b.jpg".
        return buildCoverUrl(siteCode, seriesIdentifier, imageName);
    }

    /** A ranking channel's background picture of a series, kept the same way under the series id. */
    public static String getSeriesBgUrl(int companyId, String siteCode, int seriesId, String imageName) {
        // The series id, in decimal, takes the book segment.
        return buildCoverUrl(siteCode, String.valueOf(seriesId), imageName);
    }

    /** The current member's avatar. */
    public static String getAvatarUrl() {
        return BaseApplication.instance.getCurrentUser().logoUrl;
    }

    /** An avatar, with defaultRes shown while loading and when there is none. */
    public static void loadUserAvatar(int defaultRes, Fragment host, ImageView view, String url) {
        load(Glide.with(host), view, url, defaultRes);
    }

    private static void load(RequestManager manager, ImageView view, String url, int defaultRes) {
        // 0 means no default, since 0 is never a valid resource id.
        if (defaultRes != 0) {
            // A null or failing address ends on defaultRes as well.
            manager.load(resolveUrl(url)).placeholder(defaultRes).error(defaultRes).into(view);
        } else {
            // into(view) cancels any earlier load on the same view, so a recycled row never shows
            // the previous address's image.
            manager.load(resolveUrl(url)).into(view);
        }
    }
}
