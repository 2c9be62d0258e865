/*
 * Extends MediaCallback with a notice naming the BookItem and MediaItem being played, and a stop
 * notice.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.MediaItem;

public interface MediaPlayCallback extends MediaCallback{
    void onMediaPlayed(BookItem book, MediaItem item);
    void onMediaStopped();
}
