package com.bravano.vvportal.entity;

import java.io.Serializable;

/**
 * The user's record of a message entry's course; the sync answer sets its status to 2 once the
 * server has accepted the entry.
 */
public class ItemRecord implements Serializable {
    /**
     * Part of the serialized record; renaming it changes the serialized form.
     */
    public int status;
}
