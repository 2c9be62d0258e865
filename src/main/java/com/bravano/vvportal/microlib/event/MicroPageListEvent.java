/*
 * Carries the result of loading micro-library pages to EventBus subscribers: a success flag and,
 * when the second constructor builds it, the page list.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.bean.MicroPage;
import java.util.List;

/**
 * EventBus event: the micro-library pages were loaded.
 */
public class MicroPageListEvent {
    public boolean success;
    public List<MicroPage> pages;

    /**
     * This constructor leaves pages null, so subscribers get no list from a failed load.
     */
    public MicroPageListEvent(boolean success) {
        this.success = success;
    }

    public MicroPageListEvent(boolean success, List<MicroPage> pages) {
        this.success = success;
        this.pages = pages;
    }
}
