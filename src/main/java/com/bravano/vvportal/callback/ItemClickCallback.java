/*
 * One click call carrying action type, content and package identifiers, channel id, action string
 * and CategoryChannel.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.model.CategoryChannel;

public interface ItemClickCallback {
    void onItemClick(int actionType, String contentId, int contentType, String pkgId, int channelId, String action, CategoryChannel channel);
}
