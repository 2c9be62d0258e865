package com.bravano.vvportal.event;

import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.Series;

/**
 * EventBus event: a banner cell (a series) of a channel was tapped, with its position in the
 * channel.
 */
public class BannerItemClickEvent {
    public Series item;
    public int position;
    /**
     * The channel is carried so a subscriber can tell which channel's banner the position refers
     * to.
     */
    public CategoryChannel channel;

    public BannerItemClickEvent(Series item, int position, CategoryChannel channel) {
        this.item = item;
        this.position = position;
        this.channel = channel;
    }
}
