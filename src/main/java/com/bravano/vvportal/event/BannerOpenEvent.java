package com.bravano.vvportal.event;

import com.bravano.vvportal.model.CategoryChannel;

/**
 * EventBus event: open a series block of a channel (the block's id, identifier, type and name, the
 * source and the channel).
 */
public class BannerOpenEvent {
    public int id;
    public String identifier;
    public int type;
    public String name;
    public int source;
    /**
     * channelId is stored separately from channel, and nothing keeps the two in agreement.
     */
    public int channelId;
    public CategoryChannel channel;

    public BannerOpenEvent(int id, String identifier, int type, String name, int source, int channelId, CategoryChannel channel) {
        this.id = id;
        this.identifier = identifier;
        this.type = type;
        this.name = name;
        this.source = source;
        this.channelId = channelId;
        this.channel = channel;
    }
}
