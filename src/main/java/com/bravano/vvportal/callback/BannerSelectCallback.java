/*
 * Receives either a selected CategoryChannel banner or a selected WebItem news entry.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.WebItem;

public interface BannerSelectCallback {
    void onBannerSelected(CategoryChannel ci);
    void onNewsSelected(WebItem ni);
}
