package com.bravano.vvportal.event;

import com.bravano.vvportal.model.CategoryChannel;

/**
 * EventBus event: the "more" button of a channel title was tapped.
 */
public class ChannelMoreClickEvent {
    public CategoryChannel channel;
    public boolean fromTitle;

    /**
     * Both values are stored as given and are not checked.
     */
    public ChannelMoreClickEvent(CategoryChannel channel, boolean fromTitle) {
        this.channel = channel;
        this.fromTitle = fromTitle;
    }
}
