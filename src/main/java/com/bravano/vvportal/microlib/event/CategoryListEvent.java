package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.MicroGroup;
import java.util.List;

/**
 * EventBus event: the micro-library categories were loaded (null on failure).
 */
public class CategoryListEvent {
    /**
     * Null means the load failed, so check it before iterating.
     */
    public List<MicroGroup> groups;

    public CategoryListEvent(List<MicroGroup> groups) {
        this.groups = groups;
    }
}
