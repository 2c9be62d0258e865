/*
 * Holds one CategoryChannel in a final field, fixed once the constructor sets it.
 */
package com.bravano.vvportal.microlib.model;

import com.bravano.vvportal.model.CategoryChannel;

public class ChannelHolder {

    public final CategoryChannel channel;

    public ChannelHolder(CategoryChannel channel) {
        this.channel = channel;
    }
}
