/*
 * Page events: a refresh request, a BookItem click, a Series click with its channel, use2 flag and
 * screen mode, and a banner link click with its URL.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.Series;

public interface CoursePageCallback {

    void onRefresh();

    void onCourseClick(BookItem book);

    void onCourseItemClick(CategoryChannel channel, Series item, boolean use2, int screenMode);

    void onLinkClick(BannerItem info, String url);
}
