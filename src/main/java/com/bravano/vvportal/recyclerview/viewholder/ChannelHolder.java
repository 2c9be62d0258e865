package com.bravano.vvportal.recyclerview.viewholder;

/**
 * The channel rows' listener, which BookSetAdapter takes from its activity and hands to
 * AdapterLifecycle; no first-commit code calls a member of it, so it declares none.
 */
public final class ChannelHolder {

    /**
     * Never instantiated; the class only holds the Listener type.
     */
    private ChannelHolder() {
    }

    public interface Listener {
    }
}
