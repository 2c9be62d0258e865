/*
 * Immutable description of one item: id, type, size, an enabled switch and its book match, all
 * public final fields set once in the constructor.
 */
package com.bravano.vvportal.exam.events;

import com.bravano.vvportal.classroom.match.BookMatch;

public class ItemSpec {
    public final int id;
    public final int type;
    public final int size;
    public final boolean enabled;
    public final BookMatch resource;

    public ItemSpec(int id, int type, int size, boolean enabled, BookMatch resource) {
        this.id = id;
        this.type = type;
        this.size = size;
        this.enabled = enabled;
        this.resource = resource;
    }
}
