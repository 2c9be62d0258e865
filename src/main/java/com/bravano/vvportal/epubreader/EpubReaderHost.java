/*
 * Host contract that gives the presenter the total page count and the chapter of a page.
 */
package com.bravano.vvportal.epubreader;

import com.bravano.vvportal.BaseView;

public interface EpubReaderHost extends BaseView<EpubReaderView> {

    int getTotalPages();

    int getChapterIndex(int page);
}
